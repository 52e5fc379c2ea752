/*
 * Exercises the creature rules of CreatureBoardManager on a small home board held in the shared
 * GameContext singleton: roost limits and prices, feeding, breeding, cross-breeding, habitat
 * capacity and income, and road contact. setUp rebuilds the item catalogue, user, level schedule,
 * constants and an empty Board before each test, because the manager and model objects read these
 * globals instead of taking them as arguments. The helper methods add items, cells and citizens to
 * those globals, so each test arranges its state first and then queries bm.
 */
package com.belratix.creature.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.model.CurrentBoardType;
import com.belratix.dolphin.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The creature rules of CreatureBoardManager on a small home board. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CreatureBoardManagerTest {
    /**
     * Item ids for the test catalogue: two buildings, a habitat, two single-type creatures, and
     * CROSS, which setUp gives the "fire" type and which serves as the FIRE and WATER offspring.
     */
    static final int ROOST = 100, HABITAT = 200, CAVE = 300, FIRE = 10, WATER = 11, CROSS = 12;

    GameContext gc;
    Board board;
    CreatureBoardManager bm;

    @Before
    public void setUp() {
        gc = GameContext.instance();
        gc.items = new HashMap<Integer, Item>();
        item(ROOST, CreatureItem.ITEM_CATEGORY_BUILDING, CreatureItem.ITEM_SUBCATEGORY_ROOST);
        item(CAVE, CreatureItem.ITEM_CATEGORY_BUILDING, CreatureItem.ITEM_SUBCATEGORY_XBREEDING_BUILDING);
        Item habitat = item(HABITAT, CreatureItem.ITEM_CATEGORY_HABITAT, 1);
        habitat.population = 2;
        habitat.types = Arrays.asList("fire");
        creature(FIRE, "fire");
        creature(WATER, "water");
        creature(CROSS, "fire");
        gc.userInfo = new UserInfo();
        // setLevel assumes each entry is the experience at which the next level begins, so 50
        // experience means level 6.
        gc.levelSchedule = new ArrayList<Object>(Arrays.asList(10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110));
        gc.appConstants = new AppConstants();
        gc.appConstants.numberOfFeedingPerLevel = 3;
        gc.appConstants.morphingLevels = new ArrayList<Object>();
        gc.appConstants.maxCitizenLevel = 10;
        gc.appConstants.breedingLevel = 4;
        gc.schedules = new StormHashMap();
        gc.boardRatings = null;
        gc.crossBreedingInfos = null;
        board = new Board();
        gc.board = board;
        // Home board type; the breeding test relies on citizens being on the home board.
        gc.setBoardType(CurrentBoardType.Home);
        bm = BoardManager.instance();
    }

    Item item(int id, int category, int subcategory) {
        Item item = new Item();
        item.id = id;
        item.category = category;
        item.subcategory = subcategory;
        gc.items.put(id, item);
        return item;
    }

    Item creature(int id, String type) {
        Item item = item(id, CreatureItem.ITEM_CATEGORY_ANIMAL, 1);
        item.types = Arrays.asList(type);
        item.creature = new Creature();
        item.income = 10;
        return item;
    }

    static StormHashMap map(Object... keyValues) {
        StormHashMap map = new StormHashMap();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Places a cell at x on row 0 holding the given citizen ids and adds it to the board; the
     * tests pass x values 240 apart so their cells stay separate.
     */
    Cell cell(int x, int itemId, Integer... citizens) {
        Cell cell = new Cell(x, 0, itemId, 0);
        cell.citizens = new ArrayList<Integer>(Arrays.asList(citizens));
        board.addCell(cell);
        return cell;
    }

    /**
     * Registers the citizen under its id as a string, the form of key board.citizens uses here.
     */
    Citizen citizen(int id, int itemId, int experience) {
        Citizen citizen = new Citizen();
        citizen.citizenId = id;
        citizen.itemId = itemId;
        citizen.experience = experience;
        board.citizens.put(String.valueOf(id), citizen);
        return citizen;
    }

    void setLevel(int level) {
        // Level n maps to (n - 1) * 10 experience, so 6 gives 50 and 10 gives 90.
        gc.userInfo.experience = level == 1 ? 0 : (level - 1) * 10;
    }

    @Test
    public void roostLimitFollowsLevelSchedule() {
        // Schedule keys are the levels at which the limit changes: 1 from level 1, 2 from level 5
        // and 4 from level 10. At level 6 the limit is 2 and the next increase comes at level 10;
        // at level 10 no higher key exists, so nextLevelIncrease gives 0.
        gc.schedules.put("roostLimit", map("1", 1, "5", 2, "10", 4));
        setLevel(6);
        assertEquals(2, bm.limitAtCurrentLevel("roostLimit"));
        assertEquals(10, bm.nextLevelIncrease("roostLimit"));
        setLevel(10);
        assertEquals(4, bm.limitAtCurrentLevel("roostLimit"));
        assertEquals(0, bm.nextLevelIncrease("roostLimit"));
    }

    @Test
    public void roostLimitReachedWhenOwnedEqualsLimit() {
        gc.schedules.put("roostLimit", map("1", 1));
        // With a limit of 1, the maximum counts as reached as soon as one roost cell exists, so
        // owning exactly the limit means full.
        assertFalse(bm.userHasMaximumItems("isRoost", "roostLimit"));
        cell(0, ROOST);
        assertTrue(bm.userHasMaximumItems("isRoost", "roostLimit"));
    }

    @Test
    public void roostPriceDependsOnRoostsOwned() {
        // Keys count the roosts already owned: with none, the next roost costs 100 coins and no
        // favor. With two owned, the test expects the "1" entry, 0 coins and 5 favor.
        gc.roostCostArray = map("0", map("cost", 100, "favorCost", 0), "1", map("cost", 0, "favorCost", 5));
        assertEquals(100, bm.roostCoinCost());
        assertEquals(0, bm.roostFavorCost());
        cell(0, ROOST);
        cell(240, ROOST);
        assertEquals(0, bm.roostCoinCost());
        assertEquals(5, bm.roostFavorCost());
    }

    @Test
    public void noFeedingBeforeMorphing() {
        // Level 1 is a morphing level and a citizen with 6 experience is expected to be ready to
        // morph; feeding is then refused even with 100 food in stock.
        gc.appConstants.morphingLevels.add(1);
        gc.userInfo.food = 100;
        Citizen citizen = citizen(1, FIRE, 6);
        assertTrue(citizen.canMorph());
        assertFalse(bm.feedCitizen(citizen));
    }

    @Test
    public void onlyHomeCreaturesOfBreedingLevelMayBreed() {
        Citizen young = citizen(1, FIRE, 9);
        Citizen adult = citizen(2, FIRE, 12);
        // Both creatures live in the habitat; only the one with 12 experience has reached
        // breedingLevel 4.
        cell(0, HABITAT, 1, 2);
        assertFalse(young.canBreed());
        assertTrue(adult.canBreed());
        // Being listed in a cave is not yet breeding; once the cave's secondaryItemId is set the
        // adult counts as breeding and therefore can't start again.
        Cell cave = cell(480, CAVE, 2);
        assertTrue(adult.canBreed());
        cave.secondaryItemId = FIRE;
        assertTrue(bm.isCitizenBreeding(adult));
        assertFalse(adult.canBreed());
    }

    @Test
    public void crossBreedOnlyFromMinimumLevel() {
        // crossBreedingInfos maps the first parent's item id to the second parent's id and then to
        // the offspring id; the huge weight makes CROSS the near-certain pick whenever
        // cross-breeding is allowed.
        gc.crossBreedingInfos = map(String.valueOf(FIRE), map(String.valueOf(WATER), CROSS));
        gc.items.get(CROSS).creature.weight = 1000000000;
        gc.appConstants.minimumCrossBreedLevel = 4;
        Citizen fire = citizen(1, FIRE, 12);
        Citizen water = citizen(2, WATER, 12);
        assertEquals(CROSS, bm.offspringItemId(fire, water));
        // Dropping WATER to 3 experience puts it below minimumCrossBreedLevel 4, so over 20 random
        // draws the offspring is expected to be one of the parents.
        water.experience = 3;
        for (int i = 0; i < 20; i++) {
            int egg = bm.offspringItemId(fire, water);
            assertTrue(egg == FIRE || egg == WATER);
        }
    }

    @Test
    public void habitatTakesItsTypesWhileItHasRoom() {
        // The habitat has room for 2 and takes only the "fire" type: with one citizen inside, FIRE
        // fits and WATER is refused, and a second citizen fills it.
        Cell habitat = cell(0, HABITAT, 1);
        assertTrue(bm.canMoveCitizenToHabitat(FIRE, habitat));
        assertFalse(bm.canMoveCitizenToHabitat(WATER, habitat));
        habitat.addCitizen(2);
        assertFalse(bm.canMoveCitizenToHabitat(FIRE, habitat));
    }

    @Test
    public void habitatIncomeAddsHourlyIncomeOfItsCreatures() {
        citizen(1, FIRE, 12);
        Cell habitat = cell(0, HABITAT, 1);
        // 5 stored plus one hour of FIRE's income of 10 gives 15. A one-click collect needs the
        // income to reach incomeCollectionThreshold: 15 is below 20 but above 10.
        habitat.storedIncome = map("amount", 5);
        habitat.startTime = gc.now() - 3600;
        assertEquals(15, bm.habitatIncome(habitat));
        gc.appConstants.incomeCollectionThreshold = 20;
        assertFalse(bm.canOneClickCollectIncomeFromHabitat(habitat));
        gc.appConstants.incomeCollectionThreshold = 10;
        assertTrue(bm.canOneClickCollectIncomeFromHabitat(habitat));
    }

    @Test
    public void visitorRoadsMustShareAnEdge() {
        // Moving the first rectangle from z 0 to z 240 changes it from sharing the edge at x 120
        // with the second rectangle to meeting it only at the corner (120, 240).
        assertTrue(CreatureBoard.touches(120, 0, 120, 120, 0, 0, 120, 240));
        assertFalse(CreatureBoard.touches(120, 240, 120, 120, 0, 0, 120, 240));
    }
}
