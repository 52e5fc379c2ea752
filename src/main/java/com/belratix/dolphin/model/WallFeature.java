package com.belratix.dolphin.model;

import com.belratix.app.model.Item;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * The board's two walls: wallx along x (tile i next to grid point (i, 0)) and wallz along z
 * (tile i next to (0, i)). Either may be null.
 */
public class WallFeature extends BoardFeature {
    protected Wall wallx, wallz;

    public WallFeature(Wall wallx, Wall wallz) {
        this.wallx = wallx;
        this.wallz = wallz;
    }

    public Wall wallx() {
        return wallx;
    }

    public Wall wallz() {
        return wallz;
    }

    /** The wall of that type (Wall.WALL_TYPE_X or _Z). */
    public Wall wallForType(int wallType) {
        return wallType == Wall.WALL_TYPE_X ? wallx : wallz;
    }

    /** A grid point next to a tile of either wall. */
    public boolean isValidWallPoint(Vertex point) {
        return (point.z == 0 && onWall(wallx, point.x)) || (point.x == 0 && onWall(wallz, point.z));
    }

    static boolean onWall(Wall wall, float index) {
        return wall != null && index >= 0 && index < wall.getWidth() && index == (int) index;
    }

    /** A random door that is not open; null if there is none. */
    public Wall.RestaurantDoor findARandomUsableDoor() {
        List<Wall.RestaurantDoor> doors = new ArrayList<Wall.RestaurantDoor>();
        addDoors(wallx, doors);
        addDoors(wallz, doors);
        return doors.isEmpty() ? null : doors.get(AvatarBase.random.nextInt(doors.size()));
    }

    private static void addDoors(Wall wall, List<Wall.RestaurantDoor> doors) {
        if (wall != null) {
            for (int i = 0; i < wall.getWidth(); i++) {
                Item item = wall.getDecorationItemId(i) > 0 ? Item.loadById(wall.getDecorationItemId(i)) : null;
                if (item != null && item.isDoor() && !wall.getWallTile(i).isOpenDoor()) {
                    doors.add(new Wall.RestaurantDoor(wall, i));
                }
            }
        }
    }

    /** The grid point in front of the door. */
    public Vertex locationForDoor(Wall.RestaurantDoor door) {
        return door.wall == wallx ? Vertex.make(door.index, 0, 0) : Vertex.make(0, 0, door.index);
    }

    @Override
    public void refreshView() {
        if (wallx != null) {
            wallx.refreshView();
        }
        if (wallz != null) {
            wallz.refreshView();
        }
    }

    @Override
    public void clearAssociatedView() {
        if (wallx != null) {
            wallx.clearAssociatedView();
        }
        if (wallz != null) {
            wallz.clearAssociatedView();
        }
    }
}
