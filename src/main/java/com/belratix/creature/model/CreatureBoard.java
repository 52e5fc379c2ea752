package com.belratix.creature.model;

import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.Item;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.model.BoardBase;

import java.util.ArrayList;
import java.util.List;

/**
 * A creature park board: besides the cells it keeps the road network that visitors walk on and
 * the attractions (shops and habitats) they visit.
 */
public class CreatureBoard extends BoardBase {
    /** Road cells; a public field, as PromoterAvatar reads it by reflection. */
    public List<Cell> allRoads;
    /** Shops that visitors walk to. */
    public List<Cell> allStores;
    /** Habitats, whose creatures visitors come to see. */
    public List<Cell> allAnimals;

    private PathFinder pathFinder;
    private Land land;
    private ProceduralLand proceduralLand;

    public CreatureBoard() {
    }

    /** On first preparation, puts each creature into the habitat whose cell lists it. */
    @Override
    public void prepare() {
        if (!isReady) {
            for (Cell cell : getCells()) {
                if (cell.getItem() != null && cell.getItem().isHabitat()) {
                    for (Integer id : cell.citizens) {
                        Citizen citizen = citizens.get(String.valueOf(id));
                        if (citizen != null) {
                            citizen.cell = cell;
                            citizen.update();
                        }
                    }
                }
            }
        }
        super.prepare();
    }

    /** The path finder over the roads; null until set up, and while the board has no roads. */
    public PathFinder pathFinder() {
        return pathFinder;
    }

    /** Sorts the cells into roads, shops and habitats, then builds the path finder over the roads. */
    @Override
    public void setupPathfinder() {
        List<Cell> roads = new ArrayList<Cell>();
        List<Cell> stores = new ArrayList<Cell>();
        List<Cell> animals = new ArrayList<Cell>();
        for (Cell cell : getCells()) {
            Item item = cell.getItem();
            if (item == null) {
                continue;
            }
            if (item.isRoad()) {
                roads.add(cell);
            } else if (item.isShop()) {
                stores.add(cell);
            } else if (item.isHabitat()) {
                animals.add(cell);
            }
        }
        allRoads = roads;
        allStores = stores;
        allAnimals = animals;
        pathFinder = roads.isEmpty() ? null : new PathFinder(roads);
    }

    /**
     * Road cells that share an edge with the attraction's footprint and that no visitor is using.
     */
    public List<Cell> validPathsAroundCell(Cell attraction) {
        List<Cell> result = new ArrayList<Cell>();
        Item item = attraction == null ? null : attraction.getItem();
        if (item == null) {
            return result;
        }
        for (Cell road : allRoads != null ? allRoads : getCells()) {
            Item roadItem = road.getItem();
            if (road.pathInUse || roadItem == null || !roadItem.isRoad()) {
                continue;
            }
            if (touches(road.x, road.z, roadItem.width, roadItem.height, attraction.x, attraction.z, item.width, item.height)) {
                result.add(road);
            }
        }
        return result;
    }

    /** True when the two rectangles (world units) share part of an edge without overlapping. */
    static boolean touches(int x1, int z1, int w1, int h1, int x2, int z2, int w2, int h2) {
        boolean xOverlap = x1 < x2 + w2 && x2 < x1 + w1;
        boolean zOverlap = z1 < z2 + h2 && z2 < z1 + h1;
        return (zOverlap && (x1 + w1 == x2 || x2 + w2 == x1)) || (xOverlap && (z1 + h1 == z2 || z2 + h2 == z1));
    }

    /** The background scene model of this board, made on first use. */
    public Land getLand() {
        if (land == null) {
            land = new Land();
        }
        return land;
    }

    /** The procedural ground model of this board, made on first use. */
    public ProceduralLand getProceduralLand() {
        if (proceduralLand == null) {
            proceduralLand = new ProceduralLand();
        }
        return proceduralLand;
    }
}
