/*
 * Checks the cell rules that BoardManager and Cell build on: where an item's footprint may go, how
 * a timer's progress follows server time, when a habitat can be watered, preparation stages,
 * stored item counts and expansion completion. Each test starts from setUp, which resets the
 * shared GameContext singleton with a small item catalogue, an empty 1200 by 1200 board and no
 * storage or expansions, so state from one test cannot reach the next.
 */
package com.belratix.dolphin.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.model.AppConstants;
import com.belratix.base.ConfigManager;
import com.belratix.base.StormHashMap;
import com.belratix.creature.model.CreatureItem;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Cell timers, occupancy, storage and expansions on a small home board; server time is about 1000. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CellBaseTest {
    static final int HOUSE = 1, HABITAT = 2, STAGED = 3, PERMIT = 9;

    GameContext gc;
    Board board;

    @Before
    public void setUp() {
        // GameContext is a singleton that outlives each test, so every field these rules read is
        // reassigned here.
        gc = GameContext.instance();
        gc.userInfo = new UserInfo();
        gc.userInfo.clientTime = System.currentTimeMillis() / 1000;
        gc.userInfo.serverTime = 1000;
        gc.items = new HashMap<Integer, Item>();
        gc.storedItems = null;
        gc.expansions = null;
        Item house = item(HOUSE, CreatureItem.ITEM_CATEGORY_BUILDING, 240, 240);
        house.maturity = 100;
        item(HABITAT, CreatureItem.ITEM_CATEGORY_HABITAT, 120, 120);
        // Three stages, so a cell whose state is 3 has done all of them.
        item(STAGED, CreatureItem.ITEM_CATEGORY_DECORATION, 120, 120).preparationStages = Arrays.<Object>asList("a", "b", "c");
        board = new Board();
        board.width = 1200;
        board.height = 1200;
        gc.board = board;
        gc.setBoardType(CurrentBoardType.Home);
    }

    Item item(int id, int category, int width, int height) {
        Item item = new Item();
        item.id = id;
        item.category = category;
        item.width = width;
        item.height = height;
        gc.items.put(id, item);
        return item;
    }

    @Test
    public void occupiedFootprintBlocksOnlyOverlaps() {
        // With squares of 120 units, as the positions in BoardJobsTest show, the 240 by 240 house
        // at 240,240 covers squares 2 and 3 on both axes.
        board.addCell(new Cell(240, 240, HOUSE, 0));
        BoardManager bm = BoardManager.instance();
        // A habitat at square 3,3 overlaps the house; at 4,3 it lies just beside it.
        assertFalse(bm.canOccupyCell(Vertex.make(3, 0, 3), HABITAT, null));
        assertTrue(bm.canOccupyCell(Vertex.make(4, 0, 3), HABITAT, null));
        // Passing the house's own cell lets a spot that overlaps only that cell count as free.
        assertTrue(bm.canOccupyCell(Vertex.make(2, 0, 2), HOUSE, board.getCells().get(0)));
        // At x 9.5 the house would reach 1140 + 240 = 1380, past the board's width of 1200.
        assertFalse(bm.canOccupyCell(Vertex.make(9.5f, 0, 0), HOUSE, null));
    }

    @Test
    public void timerProgressAndTimeLeft() {
        // Started at 975 with maturity 100 and server time 1000: 25 s done, 75 s left, a quarter
        // complete; the tolerances allow for the time that passes while the test runs.
        Cell cell = new Cell(0, 0, HOUSE, 975);
        assertEquals(0.25f, cell.percentCompleted(), 0.02f);
        assertEquals(75, cell.secondsToMaturity(), 2);
        assertTrue(cell.canFertilize());
        // The finished flag overrides the timer: progress reads as complete and fertilizing is
        // refused.
        cell.flags |= CellBase.FLAG_FINISHED;
        assertEquals(1f, cell.percentCompleted(), 0f);
        assertFalse(cell.canFertilize());
    }

    @Test
    public void wateringNeedsAnUnwateredHabitatWithCitizens() {
        // A habitat needs citizens and no watered flag before it can be watered.
        Cell cell = new Cell(0, 0, HABITAT, 0);
        assertFalse(cell.canWater());
        cell.citizens = new ArrayList<Integer>(Arrays.asList(1));
        assertTrue(cell.canWater());
        cell.flags |= CellBase.FLAG_WATERED;
        assertFalse(cell.canWater());
    }

    @Test
    public void preparationStageFollowsStagesDone() {
        Cell cell = new Cell(0, 0, STAGED, 0);
        // The state counts the stages done: after one stage the cell is in preparation at stage 1;
        // after all three it reports -1 and is neither preparing nor being built.
        cell.state = 1;
        assertTrue(cell.isInPreparation());
        assertEquals(1, cell.currentPreparationStage());
        cell.state = 3;
        assertFalse(cell.isInPreparation());
        assertEquals(-1, cell.currentPreparationStage());
        assertFalse(cell.isBeingBuilt());
    }

    @Test
    public void storageCountsAndUnstores() {
        BoardManager bm = BoardManager.instance();
        assertFalse(bm.canUnstore(Vertex.make(0, 0, 0), HABITAT));
        // Counts add up per item, and a negative count takes items back out: 2 - 1 leaves 1.
        bm.storeItem(HABITAT, 2);
        bm.storeItem(HABITAT, -1);
        assertEquals(1, bm.numberOfItemsInStorage(HABITAT));
        assertTrue(bm.canUnstore(Vertex.make(0, 0, 0), HABITAT));
    }

    @Test
    public void expansionMaturesAtItsTimestamp() {
        // The second argument is the completion time: 900 has passed at server time 1000, while
        // 1100 leaves 100 s; an id of -1 makes the expansion invalid.
        assertTrue(UserExpansion.userExpansion(5, 900).isComplete());
        UserExpansion pending = UserExpansion.userExpansion(5, 1100);
        assertFalse(pending.isComplete());
        assertEquals(100, pending.secondsToMaturity(), 2);
        assertFalse(UserExpansion.userExpansion(-1, 0).isValid());
    }

}
