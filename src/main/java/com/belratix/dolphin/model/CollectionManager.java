package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Collectibles found while playing: each change event has a chance to carry one.
 */
public class CollectionManager {
    /** One event in this many finds a collectible. */
    public static final int FIND_ONE_IN = 10;

    private static CollectionManager instance;
    protected Random random = new Random();

    public static CollectionManager instance() {
        if (instance == null) {
            instance = new CollectionManager();
        }
        return instance;
    }

    /**
     * With a chance of 1 in FIND_ONE_IN, sets ce.collectionItemId to a random collection item
     * (category 70) the user's level allows.
     */
    public void selectCollectibleItem(ChangeEvent ce) {
        GameContext gc = GameContext.instance();
        if (gc.items == null || random.nextInt(FIND_ONE_IN) != 0) {
            return;
        }
        int level = gc.userInfo.getLevel();
        List<Item> found = new ArrayList<Item>();
        for (Item item : gc.items.values()) {
            if (item.isCollection() && item.minLevel <= level) {
                found.add(item);
            }
        }
        if (!found.isEmpty()) {
            ce.collectionItemId = found.get(random.nextInt(found.size())).id;
        }
    }
}
