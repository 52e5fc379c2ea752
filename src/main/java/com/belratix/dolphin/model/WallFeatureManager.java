package com.belratix.dolphin.model;

import com.belratix.app.model.Board;
import com.belratix.app.model.Item;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.WallDriveStar;

/**
 * Wall rules of the current board: taps on walls and placing wall items.
 */
public class WallFeatureManager {
    private static WallFeatureManager instance;

    public static WallFeatureManager instance() {
        if (instance == null) {
            instance = new WallFeatureManager();
        }
        return instance;
    }

    protected WallFeature wallFeature() {
        Board board = Board.currentBoard();
        return board == null ? null : (WallFeature) board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
    }

    /**
     * For a screen point on a wall tile, the screen point of the centre of the ground cell next to
     * that tile; otherwise the same point.
     */
    public CGPoint pointForGroundNextToWall(CGPoint screenPoint) {
        WallFeature feature = wallFeature();
        if (feature != null) {
            for (Wall wall : new Wall[] {feature.wallx(), feature.wallz()}) {
                DriveStar view = wall == null ? null : wall.associatedView();
                int index = view instanceof WallDriveStar ? ((WallDriveStar) view).wallIntersectionAt(screenPoint) : -1;
                if (index >= 0) {
                    Vertex ground = wall == feature.wallx() ? Vertex.make(index + 0.5f, 0, 0.5f) : Vertex.make(0.5f, 0, index + 0.5f);
                    return DriveEngine.currentScene.screenCoordinatesForVertex(ground);
                }
            }
        }
        return screenPoint;
    }

    /**
     * Whether the item can go on the wall of wallType at the grid point: a wall tile replaces the
     * tile there, a decoration needs a tile without one.
     */
    public boolean canPlaceOnWall(Vertex point, int itemId, int wallType) {
        WallFeature feature = wallFeature();
        Item item = Item.loadById(itemId);
        if (feature == null || item == null) {
            return false;
        }
        Wall wall = feature.wallForType(wallType);
        float index = wallType == Wall.WALL_TYPE_X ? point.x : point.z;
        if (!WallFeature.onWall(wall, index)) {
            return false;
        }
        return !item.isWallDecoration() || wall.getDecorationItemId((int) index) <= 0;
    }
}
