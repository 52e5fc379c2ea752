package com.belratix.app.model;

import com.belratix.creature.model.CreatureItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An item of the server's catalogue (GameContext.items); its data and rules live in CreatureItem
 * and ItemBase.
 */
public class Item extends CreatureItem {

    /** Orientation suffixes of texture names, indexed by rotation (0 SW, 1 SE, 2 NE, 3 NW, as in BoardBase). */
    public static final String[] ROTATION_STRINGS = {"SW", "SE", "NE", "NW"};

    public Item() {
    }

    /** The catalogue item with this id, or null when there is none. */
    public static Item loadById(int id) {
        GameContext gc = GameContext.instance();
        return gc.items == null ? null : gc.items.get(id);
    }

    /** Sorts a list of Items in place by ascending displayOrder. */
    @SuppressWarnings("unchecked")
    public static void sortByDisplayOrder(List items) {
        Collections.sort((List<Item>) items, new Comparator<Item>() {
            public int compare(Item a, Item b) {
                return a.compareByItemDisplayOrder(b);
            }
        });
    }
}
