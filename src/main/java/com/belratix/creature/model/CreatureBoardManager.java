package com.belratix.creature.model;

import com.belratix.app.R;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.BoardManagerBase;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.UserInfo;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The creature rules: where creatures are and where they may go; buying eggs, trading eggs,
 * feeding, breeding and renaming creatures; contracts on farms; the per-level limits and prices of
 * roosts, habitats, farms and caves. Each action changes the board and the player's balances and
 * queues a change event for the server. (Hatching, moving, morphing, selling and collecting are
 * run by CreatureGameActivity and CreatureGameController.) Limits and prices come from the
 * server's data in GameContext: {@code schedules.<limitKey>} maps a level to the limit from that
 * level on, and each {@code *CostArray} maps the number already owned to {"cost", "favorCost"}
 * of the next one.
 */
public class CreatureBoardManager extends BoardManagerBase {
    /** The board's rating scores for CreatureRatingDialogView (which ignores them); null here. */
    public List<Float> paramRatingStars;

    private final Random random = new Random();

    protected CreatureBoardManager() {
    }

    public static CreatureBoardManager instance() {
        return BoardManager.instance();
    }

    /** A creature action for the server: csv "name,version,time,args...". */
    public static class CreatureChange extends ChangeEvent {
        public final String name;
        public final Object[] args;

        public CreatureChange(String name, Object... args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String csv() {
            StringBuilder sb = new StringBuilder(name).append(',').append(version).append(',').append(time);
            for (Object arg : args) {
                sb.append(',').append(arg);
            }
            return sb.toString();
        }
    }

    /** The board shown now, or the home board when none is. */
    private static Board board() {
        Board board = gc().currentBoard();
        return board != null ? board : gc().board;
    }

    private static List<Cell> cells(Board board) {
        return board == null ? Collections.<Cell>emptyList() : board.getCells();
    }

    private void addChange(String name, Object... args) {
        CreatureChange change = new CreatureChange(name, args);
        change.time = gc().now();
        gc().addChangeEvent(change);
    }

    private static Citizen citizen(int citizenId) {
        Board board = board();
        return board == null ? null : board.citizens.get(String.valueOf(citizenId));
    }

    // ---- limits and prices ----

    /** Cells of the home board whose item answers true to the Item method named selector, e.g. "isRoost". */
    public int numItems(String selector) {
        int count = 0;
        try {
            Method test = Item.class.getMethod(selector);
            for (Cell cell : cells(gc().board)) {
                Item item = cell.getItem();
                if (item != null && Boolean.TRUE.equals(test.invoke(item))) {
                    count++;
                }
            }
        } catch (Exception e) {
            return 0;
        }
        return count;
    }

    private static StormHashMap limitSchedule(String limitKey) {
        StormHashMap schedules = gc().schedules;
        return schedules == null ? null : schedules.getDictionary(limitKey);
    }

    private static int userLevel() {
        return gc().userInfo.getLevel();
    }

    public int limitAtCurrentLevel(String limitKey) {
        return UserInfo.scheduleValueAtLevel(limitSchedule(limitKey), userLevel());
    }

    /** The next level at which the limit rises above today's; 0 when it never does. */
    public int nextLevelIncrease(String limitKey) {
        StormHashMap schedule = limitSchedule(limitKey);
        int level = userLevel();
        int current = UserInfo.scheduleValueAtLevel(schedule, level);
        int next = 0;
        if (schedule != null) {
            for (String key : schedule.keySet()) {
                int keyLevel = Integer.parseInt(key);
                if (keyLevel > level && schedule.getInt(key) > current && (next == 0 || keyLevel < next)) {
                    next = keyLevel;
                }
            }
        }
        return next;
    }

    public boolean userHasMaximumItems(String selector, String limitKey) {
        return numItems(selector) >= limitAtCurrentLevel(limitKey);
    }

    /** How much the limit of this item's kind rose on reaching the user's current level. */
    public int limitIncrease(Item item) {
        int key = item == null ? 0 : item.isFactory() ? R.string.farm_limit : item.isHabitat() ? R.string.habitat_limit
                : item.isRoost() ? R.string.roost_limit : item.isBreedingCave() ? R.string.breeding_cave_limit
                : item.isMetamorphosisCave() ? R.string.metamorphosis_cave_limit : 0;
        if (key == 0) {
            return 0;
        }
        StormHashMap schedule = limitSchedule(AppBase.instance().getResources().getString(key));
        int level = userLevel();
        return Math.max(0, UserInfo.scheduleValueAtLevel(schedule, level) - UserInfo.scheduleValueAtLevel(schedule, level - 1));
    }

    /**
     * The price of the next building of a kind: the cost-array entry of the highest count not above
     * the number owned, else the item's own price.
     */
    private int nextBuildingCost(StormHashMap costArray, String selector, int subcategory, boolean favor) {
        int owned = numItems(selector);
        int best = -1;
        StormHashMap entry = null;
        if (costArray != null) {
            for (String key : costArray.keySet()) {
                int count = Integer.parseInt(key);
                if (count <= owned && count > best) {
                    best = count;
                    entry = costArray.getDictionary(key);
                }
            }
        }
        if (entry != null) {
            return entry.getInt(favor ? "favorCost" : "cost");
        }
        Item item = Item.itemByCategory(CreatureItem.ITEM_CATEGORY_BUILDING, subcategory);
        return item == null ? 0 : (int) (favor ? item.favorCost : item.cost);
    }

    public int roostFavorCost() {
        return nextBuildingCost(gc().roostCostArray, "isRoost", CreatureItem.ITEM_SUBCATEGORY_ROOST, true);
    }

    public int roostCoinCost() {
        return nextBuildingCost(gc().roostCostArray, "isRoost", CreatureItem.ITEM_SUBCATEGORY_ROOST, false);
    }

    public int breedingCaveFavorCost() {
        return nextBuildingCost(gc().breedingCaveCostArray, "isBreedingCave", CreatureItem.ITEM_SUBCATEGORY_XBREEDING_BUILDING, true);
    }

    public int breedingCaveCoinCost() {
        return nextBuildingCost(gc().breedingCaveCostArray, "isBreedingCave", CreatureItem.ITEM_SUBCATEGORY_XBREEDING_BUILDING, false);
    }

    public int metaMorphosisCaveFavorCost() {
        return nextBuildingCost(gc().metaMorphosisCaveCostArray, "isMetamorphosisCave", CreatureItem.ITEM_SUBCATEGORY_METAMORPHOSIS_CAVE, true);
    }

    public int metaMorphosisCaveCoinCost() {
        return nextBuildingCost(gc().metaMorphosisCaveCostArray, "isMetamorphosisCave", CreatureItem.ITEM_SUBCATEGORY_METAMORPHOSIS_CAVE, false);
    }

    // ---- where creatures are ----

    /** A cell listing the creature: a habitat, or a breeding / metamorphosis cave holding an egg / a morph. */
    private static Cell firstCell(Board board, int citizenId, boolean habitat, boolean breeding, boolean morphing) {
        for (Cell cell : cells(board)) {
            Item item = cell.getItem();
            if (item != null && cell.hasCitizen(citizenId) && ((habitat && item.isHabitat())
                    || (breeding && cell.hasGestation()) || (morphing && cell.isMorphing()))) {
                return cell;
            }
        }
        return null;
    }

    /** The habitat listing the creature; a parent stays listed there while it breeds. */
    public Cell habitatOfCitizen(Citizen citizen) {
        return citizen == null ? null : firstCell(board(), citizen.citizenId, true, false, false);
    }

    /** Where the creature is now: a busy breeding or metamorphosis cave, else its habitat. */
    public Cell locationOfCitizen(Citizen citizen) {
        Cell cave = firstCell(board(), citizen.citizenId, false, true, true);
        return cave != null ? cave : habitatOfCitizen(citizen);
    }

    public boolean isCitizenBreeding(Citizen citizen) {
        return firstCell(board(), citizen.citizenId, false, true, false) != null;
    }

    public boolean isCitizenMorphing(Citizen citizen) {
        return firstCell(board(), citizen.citizenId, false, false, true) != null;
    }

    /** In its habitat and neither breeding nor morphing. */
    public boolean isCitizenHome(int citizenId) {
        Board board = board();
        return firstCell(board, citizenId, true, false, false) != null && firstCell(board, citizenId, false, true, true) == null;
    }

    // ---- roosts, habitats and caves ----

    public Cell firstUnfullRoostCell() {
        for (Cell cell : cells(gc().board)) {
            if (cell.canAddEgg()) {
                return cell;
            }
        }
        return null;
    }

    public int numberOfUnfullRoostCell() {
        int count = 0;
        for (Cell cell : cells(gc().board)) {
            if (cell.canAddEgg()) {
                count++;
            }
        }
        return count;
    }

    /** True when the habitat's kind (its types, else appConstants.subcategoryToTypeMap) is one of types. */
    static boolean habitatAcceptsTypes(Item habitat, List<String> types) {
        List<String> own = habitat.types;
        if (own == null) {
            StormHashMap map = gc().appConstants.subcategoryToTypeMap;
            String type = map == null ? null : map.getString(String.valueOf(habitat.subcategory));
            own = type == null ? null : Collections.singletonList(type);
        }
        if (own != null && types != null) {
            for (String type : types) {
                if (own.contains(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasRoom(Cell habitat) {
        return habitat.citizens == null || habitat.citizens.size() < habitat.getItem().population;
    }

    /** mode 0: any habitat of the types; 1: built with room (canMoveToHabitat); 2: being built with room. */
    private Cell firstHabitat(List<String> types, int mode) {
        for (Cell cell : cells(gc().board)) {
            Item item = cell.getItem();
            if (item == null || !item.isHabitat() || !habitatAcceptsTypes(item, types)) {
                continue;
            }
            if (mode == 0 || (mode == 1 && cell.canMoveToHabitat()) || (mode == 2 && cell.isBeingBuilt() && hasRoom(cell))) {
                return cell;
            }
        }
        return null;
    }

    public Cell firstHabitatCellAmongTypes(List<String> types) {
        return firstHabitat(types, 0);
    }

    public Cell firstUnfullHabitatCellAmongTypes(List<String> types) {
        return firstHabitat(types, 1);
    }

    public Cell firstUnfullHabitatCellBeingBuiltAmongTypes(List<String> types) {
        return firstHabitat(types, 2);
    }

    /** The habitat is built, has room and takes creatures of this item's types. */
    public boolean canMoveCitizenToHabitat(int citizenItemId, Cell habitat) {
        Item item = Item.loadById(citizenItemId);
        return item != null && habitat != null && habitat.canMoveToHabitat() && habitatAcceptsTypes(habitat.getItem(), item.types);
    }

    /** mode 0: empty and built; 1: holding a creature; 2: being built. */
    private static boolean isMetamorphosisCell(Cell cell, int mode) {
        Item item = cell.getItem();
        if (item == null || !item.isMetamorphosisCave()) {
            return false;
        }
        return mode == 0 ? cell.canAddToMetamorphosisCave() : mode == 1 ? !cell.isBeingBuilt() && cell.secondaryItemId > 0 : cell.isBeingBuilt();
    }

    private static Cell firstMetamorphosisCell(int mode) {
        for (Cell cell : cells(gc().board)) {
            if (isMetamorphosisCell(cell, mode)) {
                return cell;
            }
        }
        return null;
    }

    public int numberOfUnfullMetamorphosisCell() {
        int count = 0;
        for (Cell cell : cells(gc().board)) {
            if (isMetamorphosisCell(cell, 0)) {
                count++;
            }
        }
        return count;
    }

    /** A built metamorphosis cave is free. */
    public boolean hasAvailableMetamorphosisCell() {
        return numberOfUnfullMetamorphosisCell() > 0;
    }

    public Cell firstUnfullMetamorphosisCell() {
        return firstMetamorphosisCell(0);
    }

    /** The first built cave that holds a creature (running or finished). */
    public Cell firstFullMetamorphosisCell() {
        return firstMetamorphosisCell(1);
    }

    /** The first cave that holds a creature, so is busy for others. */
    public Cell firstMetamorphosisCellBusy() {
        return firstMetamorphosisCell(1);
    }

    public Cell firstMetamorphosisCellBeingBuilt() {
        return firstMetamorphosisCell(2);
    }

    public boolean canMoveCitizenFromHabitatToMetamorphosisCave(Citizen citizen, Cell habitat, Cell cave) {
        return citizen != null && habitat != null && cave != null && habitat.hasCitizen(citizen.citizenId)
                && isCitizenHome(citizen.citizenId) && citizen.canMorph() && cave.canAddToMetamorphosisCave();
    }

    public boolean isCrossBreedParentAnimal(int itemId) {
        return gc().crossBreedingParents().containsKey(String.valueOf(itemId));
    }

    // ---- actions ----

    private static boolean pay(int cash, int favor) {
        UserInfo user = gc().userInfo;
        if (user.cash < cash || user.favorAmount < favor) {
            return false;
        }
        user.adjustCashAmount(cash);
        user.adjustFavorAmount(favor);
        return true;
    }

    /** Buys a creature as an egg into an empty roost, paying its price; it gives the item's experience. */
    public void buyCitizen(int itemId, Cell roost) {
        Item item = Item.loadById(itemId);
        if (item == null || roost == null || !roost.canAddEgg() || !pay((int) item.cost, item.favorCost)) {
            return;
        }
        addExperience(item.experience);
        startContent(roost, itemId, gc().now());
        addChange("BuyCitizen", roost.x, roost.z, itemId);
    }

    /** Adds experience; when the level rises, plays "level_up" and names what the new level brings. */
    public void addExperience(int amount) {
        UserInfo user = gc().userInfo;
        int level = user.getLevel();
        user.experience += amount;
        if (user.getLevel() > level) {
            SoundEffect.play("level_up");
            StringBuilder text = new StringBuilder(String.format(AppBase.instance().getString(R.string.s_level), user.getLevel()) + "!");
            String separator = " New: ";
            for (Item item : CreatureItem.loadItemsAtLevel(user.getLevel())) {
                text.append(separator).append(item.name);
                separator = ", ";
            }
            ViewUtil.showOverlay(MessageDialogView.getViewWithSuccessMessage(AppBase.instance().currentActivity(), text.toString()));
        }
    }

    /** Puts the contained item (egg or contract) in the cell and starts its timer. */
    private static void startContent(Cell cell, int itemId, int startTime) {
        cell.secondaryItemId = itemId;
        cell.startTime = startTime;
        cell.flags &= ~CellBase.FLAG_FINISHED;
        cell.refreshView();
    }

    private static void clearContent(Cell cell) {
        cell.secondaryItemId = 0;
        cell.startTime = 0;
        cell.flags &= ~CellBase.FLAG_FINISHED;
        cell.refreshView();
    }

    /** Sells the egg in the roost for the egg's selling price (called by reflection, CollectDialogView). */
    public void tradeEgg(Cell roost) {
        Item egg = roost == null ? null : roost.getSecondaryItem();
        if (egg == null || !roost.getItem().isRoost()) {
            return;
        }
        gc().userInfo.adjustCashAmount(-egg.sellingPrice);
        addChange("TradeEgg", roost.x, roost.z, egg.id);
        clearContent(roost);
    }

    /**
     * Feeds the food its level needs and gives it one experience point (and the user
     * supplyFoodExperience). False when it must morph first, is at the top level or food is short.
     */
    public boolean feedCitizen(Citizen citizen) {
        AppConstants constants = gc().appConstants;
        UserInfo user = gc().userInfo;
        if (citizen == null || citizen.canMorph() || (constants.maxCitizenLevel > 0 && citizen.level() >= constants.maxCitizenLevel)) {
            return false;
        }
        int food = citizen.foodNeededAtCurrentLevel();
        if (user.food < food) {
            return false;
        }
        user.food -= food;
        addExperience(constants.supplyFoodExperience);
        citizen.experience++;
        citizen.justMorphed = false;
        addChange("FeedCitizen", citizen.citizenId);
        return true;
    }

    public void citizenChangeNameTo(Citizen citizen, String name) {
        if (citizen == null || name == null) {
            return;
        }
        citizen.name = name;
        try {
            addChange("RenameCitizen", citizen.citizenId, URLEncoder.encode(name, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }
    }

    /** Plays the creature's sound for the action, e.g. "<animalSoundFileName>_chew". */
    public void playDragonSound(Citizen citizen, String action) {
        Item item = citizen == null ? null : citizen.item();
        String base = item == null || item.creature == null ? null : item.creature.animalSoundFileName;
        SoundEffect.play(base == null || base.length() == 0 ? action : base + "_" + action);
    }

    /** Only a creature at home may be sold, and never the last one. */
    public boolean canSellCitizen(Citizen citizen) {
        return citizen != null && isCitizenHome(citizen.citizenId) && gc().board.citizens.size() > 1;
    }

    /** The item id of an egg of two parents: a parent's kind or a cross-breed of the pair, drawn by creature weight. */
    public int offspringItemId(Citizen parent1, Citizen parent2) {
        List<Integer> candidates = new ArrayList<Integer>();
        candidates.add(parent1.itemId);
        candidates.add(parent2.itemId);
        int minLevel = gc().appConstants.minimumCrossBreedLevel;
        if (parent1.level() >= minLevel && parent2.level() >= minLevel) {
            addCrossBreeds(candidates, parent1.itemId, parent2.itemId);
            addCrossBreeds(candidates, parent2.itemId, parent1.itemId);
        }
        int[] weights = new int[candidates.size()];
        int total = 0;
        for (int i = 0; i < weights.length; i++) {
            Item item = Item.loadById(candidates.get(i));
            weights[i] = item != null && item.creature != null ? Math.max(1, item.creature.weight) : 1;
            total += weights[i];
        }
        int pick = random.nextInt(total);
        int i = 0;
        while (pick >= weights[i]) {
            pick -= weights[i++];
        }
        return candidates.get(i);
    }

    /** Adds the cross-breeds crossBreedingInfos lists for a and b (an item id or a list of them). */
    private static void addCrossBreeds(List<Integer> out, int a, int b) {
        StormHashMap infos = gc().crossBreedingInfos;
        StormHashMap forA = infos == null ? null : infos.getDictionary(String.valueOf(a));
        Object value = forA == null ? null : forA.get(String.valueOf(b));
        if (value instanceof Number) {
            out.add(((Number) value).intValue());
        } else if (value instanceof List) {
            for (Object id : (List<?>) value) {
                if (id instanceof Number) {
                    out.add(((Number) id).intValue());
                }
            }
        }
    }

    /** Two different creatures that may breed start an egg in a free breeding cave for appConstants.breedingCost. */
    public void breedCitizenAtCell(Cell cave, int parent1CitizenId, int parent2CitizenId) {
        Citizen parent1 = citizen(parent1CitizenId);
        Citizen parent2 = citizen(parent2CitizenId);
        if (cave == null || !cave.canBreed() || parent1 == null || parent2 == null || parent1 == parent2
                || !parent1.canBreed() || !parent2.canBreed() || !pay(gc().appConstants.breedingCost, 0)) {
            return;
        }
        cave.removeAllCitizens();
        cave.addCitizen(parent1CitizenId);
        cave.addCitizen(parent2CitizenId);
        startContent(cave, offspringItemId(parent1, parent2), gc().now());
        addChange("BreedCitizens", cave.x, cave.z, parent1CitizenId, parent2CitizenId, cave.secondaryItemId);
    }

    /** Starts a contract (a crop) on an idle farm, paying its price. */
    public void startContractCell(Cell factory, int itemId) {
        Item contract = Item.loadById(itemId);
        if (factory == null || contract == null || !factory.getItem().isFactory() || factory.secondaryItemId != 0
                || !pay((int) contract.cost, contract.favorCost)) {
            return;
        }
        startContent(factory, itemId, gc().now());
        addChange("StartContract", factory.x, factory.z, itemId);
    }

    /**
     * Coins a habitat holds, as the harvest pays them: its stored amount plus what each of its
     * creatures earned at its hourly rate since the cell's startTime.
     */
    public int habitatIncome(Cell habitat) {
        int amount = habitat.storedIncome == null ? 0 : habitat.storedIncome.getInt("amount");
        if (habitat.citizens != null && habitat.startTime > 0) {
            double hours = Math.max(0, gc().now() - habitat.startTime) / 3600.0;
            for (Integer id : habitat.citizens) {
                Citizen citizen = citizen(id);
                if (citizen != null) {
                    amount += (int) (citizen.hourlyIncomeRate() * hours);
                }
            }
        }
        return amount;
    }

    /** A built habitat holding at least incomeCollectionThreshold coins (and at least one). */
    public boolean canOneClickCollectIncomeFromHabitat(Cell habitat) {
        Item item = habitat == null ? null : habitat.getItem();
        return item != null && item.isHabitat() && !habitat.isBeingBuilt()
                && habitatIncome(habitat) >= Math.max(1f, gc().appConstants.incomeCollectionThreshold);
    }

    /** On a friend's board: the cell can be watered and the friend's profile has water left. */
    public boolean canWaterCell(Cell cell) {
        return cell != null && cell.canWater() && gc().foreignProfileInfo != null && gc().foreignProfileInfo.water > 0;
    }
}
