package com.belratix.dolphin.model;

import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.view.WallDriveStar;

/**
 * A wall along one board edge: a row of tiles, each with a wall item and maybe a decoration
 * (a door among them).
 */
public class Wall extends DriveModel {
    /** Runs along x (at z = 0). */
    public static final int WALL_TYPE_X = 1;
    /** Runs along z (at x = 0). */
    public static final int WALL_TYPE_Z = 2;

    /** One tile of the wall. */
    public static class WallTile {
        public int itemId;
        /** 0 or less means none. */
        public int decorationItemId;
        protected boolean openDoor;

        public boolean isOpenDoor() {
            return openDoor;
        }

        public void setOpenDoor(boolean openDoor) {
            this.openDoor = openDoor;
        }
    }

    /** A door of a wall: the wall and the tile index it sits at. */
    public static class RestaurantDoor {
        public final Wall wall;
        public final int index;

        public RestaurantDoor(Wall wall, int index) {
            this.wall = wall;
            this.index = index;
        }
    }

    public final int wallType;
    public final WallTile[] tiles;
    private boolean[] shownDoors;

    public Wall(int wallType, int width) {
        this.wallType = wallType;
        tiles = new WallTile[width];
        for (int i = 0; i < width; i++) {
            tiles[i] = new WallTile();
        }
    }

    public int getWallType() {
        return wallType;
    }

    public int getWidth() {
        return tiles.length;
    }

    public WallTile getWallTile(int index) {
        return tiles[index];
    }

    public boolean hasItemAt(int index) {
        return tiles[index].itemId > 0;
    }

    public int getItemId(int index) {
        return tiles[index].itemId;
    }

    public int getDecorationItemId(int index) {
        return tiles[index].decorationItemId;
    }

    /** True once after any door opened or closed since the last call. */
    public boolean doorsToggled() {
        boolean toggled = false;
        if (shownDoors == null) {
            shownDoors = new boolean[tiles.length];
        }
        for (int i = 0; i < tiles.length; i++) {
            if (shownDoors[i] != tiles[i].openDoor) {
                shownDoors[i] = tiles[i].openDoor;
                toggled = true;
            }
        }
        return toggled;
    }

    @Override
    public DriveStar driveStarInstanceForThisModel() {
        return new WallDriveStar(this);
    }
}
