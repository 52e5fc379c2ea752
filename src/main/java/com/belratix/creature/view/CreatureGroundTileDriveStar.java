/*
 * Fades a ground-tile star out while the citizen details activity is current, and back in
 * otherwise, by setting the alpha multiplier on the texture model group found by its texture key.
 * The constructor sets refresh frequency 3 and seeds the last multiplier at -1. Because the
 * multiplier is only ever 0 or 1, the first selfRefresh call always applies a value.
 */
package com.belratix.creature.view;

import com.belratix.app.activity.CitizenDetailsActivity;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.TextureModelGroup;
import com.belratix.dolphin.drive.TextureModelGroupManager;
import com.belratix.dolphin.view.GroundTileDriveStar;

import java.util.ArrayList;

public class CreatureGroundTileDriveStar extends GroundTileDriveStar {
    private int lastAlphaMultiplier;

    public CreatureGroundTileDriveStar(DriveModel model) {
        super(model);

        setRefreshFrequency(3);
        this.lastAlphaMultiplier = -1;
    }

    public void selfRefresh() {
        boolean hide = AppBase.instance().currentActivity() instanceof CitizenDetailsActivity;
        int alphaMultiplier = hide ? 0 : 1;
        // Work happens only when the multiplier changes, so repeated refreshes in the same state
        // leave the texture group untouched.
        if (alphaMultiplier != this.lastAlphaMultiplier) {
            @SuppressWarnings("unchecked")
            ArrayList<String> textures = (ArrayList<String>) itemView().get("textures");
            if (textures != null && textures.size() > 0) {
                // The first texture from the item view is set before the texture key is read, so
                // the group lookup uses that texture's key.
                modelPrimitive().setTextureFile(textures.get(0));
            }
            TextureModelGroup modelGroup = TextureModelGroupManager.instance().modelGroupForTexKey(modelPrimitive().getTexKey());
            modelGroup.setAlphaMultiplier(alphaMultiplier);
            this.lastAlphaMultiplier = alphaMultiplier;
        }
    }
}
