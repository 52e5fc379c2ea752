/*
 * Animates a visitor by refreshing one lazily made billboard each time update() runs, from
 * refresh(), selfRefresh() or forceAvatarUpdate(). Each pass follows the avatar's position and
 * either advances a frame or restarts at frame 0 when the avatar hands over a different texture
 * list.
 */
package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.model.AvatarBase;

import java.util.List;

/**
 * The view of a walking visitor: one billboard at the avatar's grid point that cycles through
 * the frame textures of its current state and orientation, hidden while the avatar hides.
 */
public class AvatarDriveStarBase extends SelfRefreshDriveStar {
    protected BillboardPrimitive billboard;
    protected int frame;
    private List<String> shownTextures;

    public AvatarDriveStarBase(AvatarBase avatar) {
        super(avatar, 8);
    }

    public AvatarBase avatar() {
        return getModel() instanceof AvatarBase ? (AvatarBase) getModel() : null;
    }

    public BillboardPrimitive billboard() {
        if (billboard == null) {
            billboard = BillboardFactory.newBillboardWithOwner(this);
            billboard.setWidth(1.0f);
            billboard.setHeight(1.0f);
            billboard.setLayer(100);
            // Starts hidden so nothing shows before update() has placed it and given it a texture.
            billboard.setHidden(true);
        }
        return billboard;
    }

    /** Applies the avatar's state, textures and place now instead of at the next refresh. */
    public void forceAvatarUpdate() {
        // Clearing the remembered list makes the next update start the animation at frame 0.
        shownTextures = null;
        frame = 0;
        update();
    }

    protected void update() {
        AvatarBase avatar = avatar();
        if (avatar == null) {
            return;
        }
        BillboardPrimitive b = billboard();
        boolean hidden = avatar.hide() || !avatar.isActive();
        b.setHidden(hidden);
        // While hidden the position and frame stay as they were.
        if (hidden) {
            return;
        }
        setPosition(avatar.x, 0, avatar.z);
        b.setPosition(avatar.x, 0, avatar.z);
        List<String> textures = avatar.getTextures();
        if (textures == null || textures.isEmpty()) {
            return;
        }
        // Compared by identity: a new list object restarts at frame 0 even with equal contents,
        // and the same list advances one frame per update, so four textures give frames 0, 1, 2,
        // 3, 0.
        if (textures != shownTextures) {
            shownTextures = textures;
            frame = 0;
        } else {
            frame = (frame + 1) % textures.size();
        }
        b.setTextureFile(textures.get(Math.min(frame, textures.size() - 1)));
    }

    @Override
    public void refresh() {
        update();
        super.refresh();
    }

    @Override
    protected void selfRefresh() {
        update();
    }

    @Override
    public int billboardList(BillboardPrimitive[] billboards) {
        return appendShown(billboards, super.billboardList(billboards), billboard);
    }

    @Override
    public void dealloc() {
        release(billboard);
        billboard = null;
        super.dealloc();
    }
}
