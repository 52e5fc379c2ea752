package com.belratix.dolphin.model;

import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.List;
import java.util.Random;

/**
 * A visitor walking the board: grid position, facing, behaviour state and the path it follows.
 * Subclasses give the behaviour (act) and textures.
 */
public class AvatarBase extends DriveModel {
    public enum AvatarState { Fresh, Out, Walking, WalkingOut, VisitingAttraction, Ponder, Kneel, TakingPicture, Leaving }

    /** A walk: grid points to pass, in order. */
    public static class Path {
        public List<Vertex> points;
    }

    public static Random random = new Random();

    public AvatarState state = AvatarState.Fresh;
    /** Grid position. */
    public float x, z;
    /** 0..3, indexes Item.ROTATION_STRINGS. */
    public int avatarOrientation;
    public boolean reachedDestination;
    /** Progress along the current step of the path. */
    public float stepProgress;
    /** Avatar type id. */
    public int itemId;
    /** Current action name, e.g. "Walk". */
    public String action;
    public Path path = new Path();
    protected boolean hidden;

    public AvatarBase() {
    }

    /** Back to a fresh avatar with no path. */
    public void reset() {
        state = AvatarState.Fresh;
        path.points = null;
        reachedDestination = false;
        stepProgress = 0;
        action = null;
    }

    public int avatarOrientation() {
        return avatarOrientation;
    }

    public boolean walking() {
        return state == AvatarState.Walking || state == AvatarState.WalkingOut;
    }

    public boolean isActive() {
        return state != AvatarState.Out;
    }

    public boolean hide() {
        return hidden;
    }

    public void setHide(boolean hide) {
        hidden = hide;
    }

    /** One behaviour tick; true when the state changed. */
    public boolean act() {
        return false;
    }

    /** Plays the current action's animation; true when one plays. */
    public boolean processActionAnimation() {
        return false;
    }

    /** Frame textures for the current state and orientation; none here. */
    public List<String> getTextures() {
        return null;
    }

    public boolean isTappable() {
        return false;
    }

    public void tapped() {
    }

    /** Opens the door the avatar walks through; boards without doors have nothing to open. */
    public void openDoorToEnter(boolean toEnter) {
    }

    public boolean isPromoter() {
        return false;
    }

    /** Asks pf for a walk from one grid point to another; false, keeping the old path, if none. */
    public boolean setPath(Vertex from, Vertex to, PathFinder pf) {
        List<Vertex> points = pf == null ? null : pf.findPath(from, to);
        if (points == null) {
            return false;
        }
        path.points = points;
        stepProgress = 0;
        return true;
    }

    /**
     * Moves a walking avatar along its path, one grid point per second of game time; sets
     * reachedDestination at the last point.
     */
    public void walk(double seconds) {
        if (!walking() || reachedDestination) {
            return;
        }
        List<Vertex> points = path.points;
        for (stepProgress += seconds; points != null && !points.isEmpty() && stepProgress >= 1; stepProgress -= 1) {
            Vertex next = points.remove(0);
            x = next.x;
            z = next.z;
        }
        reachedDestination = points == null || points.isEmpty();
    }

    /** Faces the centre of the cell's footprint: 0 +z, 1 +x, 2 -z, 3 -x. */
    public void turnToCell(Cell cell) {
        if (cell == null || cell.getItem() == null) {
            return;
        }
        float dx = (cell.x + cell.getItem().width / 2f) / 120f - x;
        float dz = (cell.z + cell.getItem().height / 2f) / 120f - z;
        if (Math.abs(dz) >= Math.abs(dx)) {
            avatarOrientation = dz > 0 ? 0 : 2;
        } else {
            avatarOrientation = dx > 0 ? 1 : 3;
        }
    }

    public Board associatedBoard() {
        return GameContext.instance().currentBoard();
    }
}
