/*
 * Drives the creature game from start to finish in a Robolectric host, using board taps, dialog
 * buttons and started screens. Each test calls start() first to launch the game, keep the shared
 * GameContext and note how many change events the fake server already holds. The other helpers
 * read the fields game, gc and sentBefore, so start() must run before them. Results are checked in
 * the in-memory model (cash, food, cells, citizens) and in the server's change events after
 * sentBefore, so login events never count. Screens are followed by reading started intents from
 * the Robolectric shadow and building them, and back() hands control back to the game screen by
 * hand.
 */
package com.belratix.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.CitizenDetailsActivity;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.creature.activity.CreatureBreedingActivity;
import com.belratix.creature.activity.CreatureGameActivity.PlaceCitizenMode;
import com.belratix.creature.activity.CreatureSelectActivity;
import com.belratix.creature.activity.ProductionActivity;
import com.belratix.creature.view.ChangeCitizenNameDialogView;
import com.belratix.creature.view.CollectDialogView;
import com.belratix.creature.view.CreatureBuildingDriveStar;
import com.belratix.creature.view.CreatureCitizenDriveStar;
import com.belratix.creature.view.CreatureCitizenMarketItemView;
import com.belratix.creature.view.CreatureConfirmDialogView;
import com.belratix.creature.view.CreatureFactoryItemView;
import com.belratix.creature.view.CreatureSelectRowView;
import com.belratix.creature.view.MessageFailureDialogView;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase.AvatarState;
import com.belratix.dolphin.motionLib.MotionBillboardPrimitive;
import com.belratix.dolphin.motionLib.MotionSystem;
import com.belratix.dolphin.view.CitizenDriveStarBase;
import com.belratix.dolphin.view.SelfRefreshDriveStar;
import com.misavik.GameLauncher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

/** The creature game, run through the game's own screens, dialogs and board taps. */
@RunWith(GameLauncher.Host.class)
public class CreatureJobsTest {
    GameActivity game;
    GameContext gc;
    /**
     * Number of change events the server already held at start(); assertSent scans only the events
     * after this index.
     */
    int sentBefore;

    void start() throws Exception {
        game = GameLauncher.startGame();
        gc = GameContext.instance();
        sentBefore = GameLauncher.Host.server.changeEvents().size();
    }

    Cell cell(int x, int z) {
        // Linear search over every board cell by grid coordinates, so the first match wins; null
        // when no cell sits there, and the caller's next use then throws a NullPointerException.
        for (Cell c : gc.board.getCells()) if (c.x == x && c.z == z) return c;
        return null;
    }

    Citizen citizen(int id) {
        // Citizens are keyed by the string form of their id; null when that citizen does not
        // exist, as after a sale.
        return gc.board.citizens.get(String.valueOf(id));
    }

    static void tap(Cell c) throws Exception {
        // Goes through the same selection helper a board touch reaches, with a dummy screen point,
        // then idles 300 ms so the work the tap posts can run.
        SelectionHelper.instance().tappedCell(c, new CGPoint(0, 0));
        GameLauncher.idle(300);
    }

    /** Sends the pending change events as the game's save does, and waits for "name,..." holding args at the server. */
    void assertSent(String name, String args) throws Exception {
        // Flushes the queued events first. The loop then polls up to 40 times with 250 ms idles
        // (about 10 s). An event matches when it begins with the name and a comma and contains
        // args anywhere, so args such as ",240,0,401" also match inside a longer event.
        StormApi.instance().applyChanges(null);
        for (int i = 0; i < 40; i++) {
            List<String> all = GameLauncher.Host.server.changeEvents();
            for (String e : all.subList(sentBefore, all.size())) if (e.startsWith(name + ",") && e.contains(args)) return;
            GameLauncher.idle(250);
        }
        fail(name + " " + args + " not in " + GameLauncher.Host.server.changeEvents());
    }

    /** The top overlay of class c on the current screen, or null. */
    static <T> T dialog(Class<T> c) {
        // The last match in the current screen's view tree is taken as the top overlay.
        List<T> d = BoardJobsTest.find(RootAppBase.instance().currentActivity().getWindow().getDecorView(), c, new ArrayList<T>());
        return d.isEmpty() ? null : d.get(d.size() - 1);
    }

    static String text(View parent, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Opens the screen of class c that from started last. */
    static <T extends Activity> T open(Activity from, Class<T> c) {
        Intent next, found = null;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) if (next.getComponent().getClassName().equals(c.getName())) found = next;
        assertNotNull(c.getName() + " not started", found);
        // setup() runs create, start and resume, giving a screen ready for clicks.
        return Robolectric.buildActivity(c, found).setup().get();
    }

    /** The screen has closed itself (finish) as the program does: it pauses and the game screen comes back. */
    static void back(Activity closing, GameActivity game) {
        // Robolectric does not run the lifecycle on finish(), so the pause of the closed screen
        // and the resume of the game screen are called by hand.
        assertTrue(closing.isFinishing());
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(closing);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(game);
    }

    /** Hatches the ready egg of the roost into the fire habitat: Place in the hatch dialog, then a tap on the habitat. */
    Citizen hatch() throws Exception {
        // The roost at (0,0) holds the ready egg. Place puts the game into placing mode, and the
        // tap on the fire habitat at (240,0) drops the creature there as citizen id 2.
        tap(cell(0, 0));
        dialog(CollectDialogView.class).findViewById(R.id.place_dragon_button).performClick();
        tap(cell(240, 0));
        return citizen(2);
    }

    @Test
    public void job24CollectHabitatIncome() throws Exception {
        start();
        Cell habitat = cell(240, 0);
        // The habitat's stored income, computed by the board manager, must be 30 so the later cash
        // checks add up.
        int cash = gc.userInfo.cash, income = BoardManager.instance().habitatIncome(habitat);
        assertEquals(30, income);
        tap(habitat);
        // Long idle so the collection reaches the user's cash before it is read.
        GameLauncher.idle(2500);
        assertEquals(cash + 30, gc.userInfo.cash);
        assertEquals(0, habitat.storedIncome.getInt("amount"));
        // The Harvest event carries the habitat's coordinates followed by 401.
        assertSent("Harvest", ",240,0,401");
        tap(habitat); // nothing left to collect: the tap selects the habitat
        GameLauncher.idle(2500);
        assertEquals(cash + 30, gc.userInfo.cash);
        assertSame(habitat, GameController.instance().selectedCell);
    }

    @Test
    public void job25To27HatchPlaceAndBuyEgg() throws Exception {
        start();
        Cell roost = cell(0, 0), habitat = cell(240, 0);
        int cash = gc.userInfo.cash;
        tap(roost);
        CollectDialogView hatchDialog = dialog(CollectDialogView.class);
        assertEquals("Fire Dragon", text(hatchDialog, R.id.name_label));
        assertEquals(View.VISIBLE, hatchDialog.findViewById(R.id.place_dragon_view).getVisibility());
        hatchDialog.findViewById(R.id.place_dragon_button).performClick();
        // After Place, the next habitat tap is read as a placement and not as a collection.
        assertTrue(game.placingCitizen);
        assertEquals(PlaceCitizenMode.Habitat, game.placeCitizenMode);
        // Refreshes every self-refreshing view by one second so the habitat's arrow billboard
        // reflects placing mode.
        SelfRefreshDriveStar.selfRefreshAll(1f);
        assertFalse(((CreatureBuildingDriveStar) habitat.associatedView()).arrowBillboard().isHidden());
        tap(habitat); // places the creature instead of collecting the habitat's coins
        GameLauncher.idle(2000);
        assertFalse(game.placingCitizen);
        // Placing neither pays nor collects, so cash is unchanged.
        assertEquals(cash, gc.userInfo.cash);
        // Ember plus the hatched creature.
        assertEquals(2, gc.board.citizens.size());
        assertTrue(habitat.hasCitizen(2));
        // 0 in secondaryItemId marks the roost as empty once its egg has hatched.
        assertEquals(0, roost.secondaryItemId);
        assertSent("HatchEgg", ",0,0,2");
        assertSent("MoveCitizen", ",2,240,0");

        // Built directly, since nothing in the game started the market here.
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        View buy = BoardJobsTest.find(market.getWindow().getDecorView(), CreatureCitizenMarketItemView.class,
                new ArrayList<CreatureCitizenMarketItemView>()).get(0).findViewById(R.id.item_button);
        // An extra roost far from the others, so the first purchase has two open roosts to choose
        // between.
        Cell roost2 = new Cell(960, 960, 101, 0);
        gc.board.addCell(roost2);
        gc.userInfo.cash = 150; // short of the egg's 200 coins
        // Refused for lack of coins: no placing mode starts, and cash stays at 150.
        buy.performClick();
        assertFalse(game.placingCitizen);
        gc.userInfo.cash = cash;
        buy.performClick(); // two open roosts: the player picks one
        assertEquals(PlaceCitizenMode.Roost, game.placeCitizenMode);
        tap(roost2);
        // The egg lands in the tapped roost, and its price is 200 coins, as the next check shows.
        assertEquals(501, roost2.secondaryItemId);
        assertEquals(cash - 200, gc.userInfo.cash);
        assertSent("BuyCitizen", ",960,960,501");
        buy.performClick(); // one open roost: bought at once
        // Two purchases of 200 each: cash - 400.
        assertEquals(cash - 400, gc.userInfo.cash);
        assertEquals(501, roost.secondaryItemId);
        // The roost filled by the direct purchase is left selected on the board.
        assertSame(roost, GameController.instance().selectedCell);
        assertSent("BuyCitizen", ",0,0,501");
        buy.performClick(); // no open roost left
        // The refusal leaves cash at cash - 400.
        assertTrue(text(dialog(MessageDialogView.class), R.id.description_label).contains("no free roost"));
        assertEquals(cash - 400, gc.userInfo.cash);
        // Checks that the market has closed itself, then brings the game screen back.
        back(market, game);

        // Moves the egg's start 200 into the past so its wait has run out.
        roost.startTime -= 200; // the egg is ready, but the fire habitat is full
        tap(roost);
        CollectDialogView full = dialog(CollectDialogView.class);
        // With no free habitat, the hatch dialog shows the no-habitat panel and not the place
        // panel.
        assertEquals(View.VISIBLE, full.findViewById(R.id.no_habitat_view).getVisibility());
        assertEquals(market.getString(R.string.no_available_habitat), text(full, R.id.text_label));
        full.findViewById(R.id.buy_habitat_button).performClick();
        // The buy-habitat button opens a market on category 4, started from the market instance.
        assertEquals(4, open(market, MarketActivity.class).currentCategory);
    }

    @Test
    public void job28SellEgg() throws Exception {
        start();
        Cell roost = cell(0, 0);
        int cash = gc.userInfo.cash;
        tap(roost);
        dialog(CollectDialogView.class).findViewById(R.id.sell_button).performClick();
        CreatureConfirmDialogView confirm = dialog(CreatureConfirmDialogView.class);
        assertEquals("Fire Dragon", text(confirm, R.id.item_name_label));
        // The sale price is 50, and the same 50 is added to cash below.
        assertEquals("50", text(confirm, R.id.amount_label));
        confirm.findViewById(R.id.yes_button).performClick();
        assertEquals(cash + 50, gc.userInfo.cash);
        assertEquals(0, roost.secondaryItemId);
        // Confirming closes the dialog.
        assertNull(dialog(CreatureConfirmDialogView.class));
        assertSent("TradeEgg", ",0,0,501");
    }

    CitizenDetailsActivity details(int citizenId) {
        // The game's citizen menu starts the details screen, which open() then builds from the
        // game's started intents.
        game.menuClickCitizen(citizenId);
        return open(game, CitizenDetailsActivity.class);
    }

    @Test
    public void job29And30DetailsAndFeed() throws Exception {
        start();
        // Set before opening details, so the test can check that the camera moves away and comes
        // back.
        DriveEngine.currentScene().camera.target = Vertex.make(6, 0, 6); // the player has panned to the middle
        CitizenDetailsActivity d = details(1);
        assertEquals("Ember", text(d, R.id.name_label));
        assertEquals("Fire Dragon", text(d, R.id.type_label));
        assertEquals("1", text(d, R.id.level_label));
        assertEquals("0/hr", text(d, R.id.earns_label));
        assertEquals("Ember warms the habitat.", text(d, R.id.info_text_view));
        assertEquals("10", text(d, R.id.food_needed_label));
        // Opening details zooms the camera to the creature's habitat at x 3.25.
        assertEquals(3.25f, DriveEngine.currentScene().camera.target.x, 0.001f); // zoomed to the habitat
        d.findViewById(R.id.back_button).performClick();
        // Back restores the camera target the player had, x 6.
        assertEquals(6f, DriveEngine.currentScene().camera.target.x, 0.001f);
        int xp = gc.userInfo.experience;
        d.findViewById(R.id.feed_button).performClick();
        // One feeding costs 10 food, leaving 40.
        assertEquals(40, gc.userInfo.food);
        assertEquals(7, citizen(1).experience);
        // Each feeding also gives the player the constant supplyFoodExperience.
        assertEquals(xp + gc.appConstants.supplyFoodExperience, gc.userInfo.experience);
        assertSent("FeedCitizen", ",1");
        d.findViewById(R.id.feed_button).performClick(); // the fourth feeding of level 1
        // Waits for the level-up to show in the open details screen.
        GameLauncher.idle(1500);
        assertEquals(2, citizen(1).level());
        assertEquals("2", text(d, R.id.level_label));
        // The counter shows 40 - 10 = 30 food after this second feeding.
        assertEquals("30", text(d, R.id.food_button)); // the food counter has run down to the new total

        // 5 is below the 10 food needed, and the player's level still allows buying food, so the
        // offer is Buy Food.
        gc.userInfo.food = 5; // short of food, level high enough to buy it
        d.findViewById(R.id.feed_button).performClick();
        MessageFailureDialogView noFood = dialog(MessageFailureDialogView.class);
        assertEquals("Buy Food", text(noFood, R.id.main_button));
        // The refused feeding leaves the creature's experience at 8.
        assertEquals(8, citizen(1).experience);
        noFood.findViewById(R.id.main_button).performClick();
        // The Buy Food button starts the store from the details screen.
        open(d, com.belratix.app.activity.StoreActivity.class);

        // Collects the farm's crop so the farm is idle for the Grow Food path below.
        tap(cell(480, 0)); // harvest the farm, so it is free to grow food
        GameLauncher.idle(2500);
        // Raises the level needed to buy food above the player's, so the failure offers Grow Food
        // instead.
        gc.appConstants.minimumLevelForBuyFood = 3;
        gc.userInfo.food = 5;
        d = details(1);
        d.findViewById(R.id.feed_button).performClick();
        back(d, game); // the message goes with the player to the game screen
        MessageFailureDialogView grow = dialog(MessageFailureDialogView.class);
        assertEquals("Grow Food", text(grow, R.id.main_button));
        grow.findViewById(R.id.main_button).performClick();
        // Grow Food selects the idle farm on the board.
        assertSame(cell(480, 0), GameController.instance().selectedCell);
    }

    @Test
    public void job31MorphAndCollect() throws Exception {
        start();
        Cell cave = cell(240, 240);
        // An experience of 20 gives level 4.
        citizen(1).experience = 20; // fed up to the morphing level 4
        assertEquals(4, citizen(1).level());
        CitizenDetailsActivity d = details(1);
        assertEquals(View.VISIBLE, d.findViewById(R.id.morph_button).getVisibility());
        // With no cave on the board, the morph failure sends the player to the market.
        gc.board.removeCell(cave); // no cave at all: the market's caves are offered
        d.findViewById(R.id.morph_button).performClick();
        // The details screen finishes after the click; the failure message shows on the game
        // screen.
        back(d, game);
        MessageFailureDialogView noCave = dialog(MessageFailureDialogView.class);
        assertEquals("GO TO MARKET", text(noCave, R.id.main_button));
        noCave.findViewById(R.id.main_button).performClick();
        MarketActivity market = open(d, MarketActivity.class);
        // Category 3, subcategory 7 is where the market opens for this case.
        assertEquals(3, market.currentCategory);
        assertEquals(7, market.currentSubcategory);
        gc.board.addCell(cave);
        d = details(1);
        // The creature moves into the cave, which stores 501 and starts the morph.
        d.findViewById(R.id.morph_button).performClick(); // the one free cave takes it at once
        assertEquals(501, cave.secondaryItemId);
        assertTrue(cave.hasCitizen(1));
        assertTrue(BoardManager.instance().isCitizenMorphing(citizen(1)));
        assertSent("StartMorph", ",240,240,1");

        // A fresh details screen, since the last one closed itself.
        d = details(1);
        d.findViewById(R.id.morph_button).performClick(); // the cave is busy
        back(d, game);
        MessageFailureDialogView busy = dialog(MessageFailureDialogView.class);
        assertEquals("View Totem", text(busy, R.id.main_button));
        busy.findViewById(R.id.main_button).performClick();
        CreatureConfirmDialogView speedUp = dialog(CreatureConfirmDialogView.class);
        // The speed-up price depends on the time left, so it is read from the cave at the game's
        // current time.
        int cost = cave.fertilizeMetamorphosisCost(gc.now()), gems = gc.userInfo.favorAmount;
        assertTrue(cost > 0);
        assertEquals(String.valueOf(cost), text(speedUp, R.id.amount_label));
        speedUp.findViewById(R.id.yes_button).performClick();
        // The gems drop by exactly the price shown in the dialog.
        assertEquals(gems - cost, gc.userInfo.favorAmount);
        assertTrue(cave.canCollectMetamorphosis());

        // Tapping a cave with a finished morph collects it, and the creature reaches level 5.
        tap(cave);
        GameLauncher.idle(2500);
        assertEquals(0, cave.secondaryItemId);
        assertEquals(5, citizen(1).level());
        // After this morph, canMorph() is false.
        assertFalse(citizen(1).canMorph());
        assertSent("CollectAnimal", ",240,240,302");
    }

    @Test
    public void job32RenameWithTooShortAndTooLongNames() throws Exception {
        start();
        CitizenDetailsActivity d = details(1);
        d.findViewById(R.id.change_name_button).performClick();
        ChangeCitizenNameDialogView rename = dialog(ChangeCitizenNameDialogView.class);
        EditText field = rename.findViewById(R.id.name_field);
        // Two letters, below the minimum of 3 that the message names.
        field.setText("Al");
        rename.findViewById(R.id.okay_button).performClick();
        GameLauncher.idle(200);
        assertTrue(text(dialog(MessageDialogView.class), R.id.description_label).contains("3"));
        // Count of message dialogs before a second click with the same fault.
        int shown = BoardJobsTest.find(d.getWindow().getDecorView(), MessageDialogView.class, new ArrayList<MessageDialogView>()).size();
        rename.findViewById(R.id.okay_button).performClick(); // the same fault: no second message
        GameLauncher.idle(200);
        // Repeating the same error adds no dialog, so the count is unchanged.
        assertEquals(shown, BoardJobsTest.find(d.getWindow().getDecorView(), MessageDialogView.class, new ArrayList<MessageDialogView>()).size());
        // Thirteen letters, above the maximum of 12 the message names; the name stays Ember.
        field.setText("Bartholomewxx");
        rename.findViewById(R.id.okay_button).performClick();
        GameLauncher.idle(200);
        assertTrue(text(dialog(MessageDialogView.class), R.id.description_label).contains("12"));
        assertEquals("Ember", citizen(1).name);
        field.setText("Blaze");
        rename.findViewById(R.id.okay_button).performClick();
        // A valid name is stored at once; the dialog closes and the details label updates.
        assertEquals("Blaze", citizen(1).name);
        assertNull(dialog(ChangeCitizenNameDialogView.class));
        assertEquals("Blaze", text(d, R.id.name_label));
        assertSent("RenameCitizen", ",1,Blaze");
    }

    @Test
    public void job33And34SellAndMoveCreature() throws Exception {
        start();
        CitizenDetailsActivity d = details(1);
        // With only one creature on the board, the sale is refused and the citizen count stays at
        // 1.
        d.findViewById(R.id.sell_citizen_button).performClick(); // the last creature cannot be sold
        assertEquals(d.getString(R.string.s_cannot_sell_dragon), text(dialog(MessageFailureDialogView.class), R.id.description_label));
        assertEquals(1, gc.board.citizens.size());
        d.findViewById(R.id.back_button).performClick();
        back(d, game);

        Citizen young = hatch();
        // A second habitat, so the hatched creature has somewhere to move.
        Cell habitat2 = new Cell(960, 960, 401, 0);
        gc.board.addCell(habitat2);
        d = details(2);
        // Switch Habitat enters the same placing mode as hatching, and the next habitat tap moves
        // the creature.
        d.findViewById(R.id.switch_habitat_button).performClick();
        assertTrue(game.placingCitizen);
        tap(habitat2);
        assertTrue(habitat2.hasCitizen(2));
        assertFalse(cell(240, 0).hasCitizen(2));
        // The citizen's own cell reference follows the move, not only the habitat's list.
        assertSame(habitat2, young.cell);
        assertSent("MoveCitizen", ",2,960,960");

        int cash = gc.userInfo.cash;
        d = details(2);
        d.findViewById(R.id.sell_citizen_button).performClick();
        // The sell button closes the details screen; the confirm dialog shows on the game screen.
        back(d, game);
        CreatureConfirmDialogView confirm = dialog(CreatureConfirmDialogView.class);
        assertEquals("50", text(confirm, R.id.amount_label));
        confirm.findViewById(R.id.yes_button).performClick();
        assertEquals(cash + 50, gc.userInfo.cash);
        // After a sale the citizen is gone from the board map and from its habitat.
        assertNull(citizen(2));
        assertFalse(habitat2.hasCitizen(2));
        assertSent("SellCitizen", ",2");
    }

    /** The row views of a list, as its adapter makes them. */
    static List<CreatureSelectRowView> rows(ListView list) {
        List<CreatureSelectRowView> rows = new ArrayList<CreatureSelectRowView>();
        // getView with a null convertView builds a fresh row for each position, not the one on
        // screen. Views of other kinds are skipped, so a row's index can differ from its adapter
        // position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (v instanceof CreatureSelectRowView) {
                rows.add((CreatureSelectRowView) v);
            }
        }
        return rows;
    }

    @Test
    public void job35And36BreedAndPickCreature() throws Exception {
        start();
        Cell cave = cell(0, 240), roost = cell(0, 0), morphCave = cell(240, 240);
        hatch();
        // Tapping an idle breeding cave starts the breeding screen.
        tap(cave); // the idle breeding cave opens the breeding popup
        CreatureBreedingActivity breeding = open(game, CreatureBreedingActivity.class);
        assertSame(cave, breeding.breedingCaveCell);
        // The hatched creature (id 2) is the lower level; its row index depends on which creature
        // the sorted list puts first.
        int young = breeding.citizenArray.get(0).citizenId == 2 ? 0 : 1; // sorted by level
        rows(breeding.creature1TableView).get(young).performClick(); // too young to breed
        // -1 means no row is selected, so the young creature was rejected.
        assertEquals(-1, breeding.selectedCreature1Row);
        // Experience 8 is level 2, as in the feeding test, so both creatures can breed.
        citizen(1).experience = 8;
        citizen(2).experience = 8;
        rows(breeding.creature1TableView).get(0).performClick();
        // Different rows in the two tables, so two distinct creatures are picked.
        rows(breeding.creature2TableView).get(1).performClick();
        assertTrue(breeding.findViewById(R.id.breeding_button).isEnabled());
        int cash = gc.userInfo.cash;
        // One coin short of the breeding cost of 100.
        gc.userInfo.cash = 99; // short of the breeding cost
        breeding.findViewById(R.id.breeding_button).performClick();
        assertEquals(0, cave.secondaryItemId);
        gc.userInfo.cash = cash;
        breeding.findViewById(R.id.breeding_button).performClick();
        assertEquals(cash - 100, gc.userInfo.cash);
        assertEquals(501, cave.secondaryItemId);
        assertTrue(cave.hasCitizen(1) && cave.hasCitizen(2));
        assertTrue(BoardManager.instance().isCitizenBreeding(citizen(1)));
        // Only the cave's coordinates are checked; the creature ids follow.
        assertSent("BreedCitizens", ",0,240,");

        // Moves the breeding start 200 into the past so the egg is due; collecting it moves the
        // egg into the empty roost.
        cave.startTime -= 200; // the egg is laid
        tap(cave);
        GameLauncher.idle(2500);
        assertEquals(501, roost.secondaryItemId);
        assertEquals(0, cave.secondaryItemId);

        // Tapping an idle metamorphosis cave starts the screen that lists creatures to morph.
        tap(morphCave); // the idle metamorphosis cave opens the list to pick a creature to morph
        CreatureSelectActivity select = open(game, CreatureSelectActivity.class);
        List<CreatureSelectRowView> list = rows((ListView) select.findViewById(R.id.list_view));
        assertEquals(2, list.size());
        // Row order of the two creatures is not fixed, so the index of citizen 1 is looked up.
        int first = select.citizenArray.get(0).citizenId == 1 ? 0 : 1;
        list.get(1 - first).performClick(); // level 2: not ready to morph
        assertEquals(0, morphCave.secondaryItemId);
        // Experience 20 is level 4, the morphing level.
        citizen(1).experience = 20;
        list.get(first).performClick();
        assertEquals(501, morphCave.secondaryItemId);
        assertTrue(morphCave.hasCitizen(1));
        assertSent("StartMorph", ",240,240,1");

        morphCave.startTime -= 300; // the morph runs out; collected, the creature grows to its new level's size at once
        tap(morphCave);
        GameLauncher.idle(2500);
        assertEquals(5, citizen(1).level());
        assertEquals(1.65f, citizen(1).scale, 0.001f); // stage 2: 1.5 * (1 + 0.1)
        assertEquals(1.65f, ((CitizenDriveStarBase) citizen(1).associatedView()).motionBillboard().width(), 0.001f);
    }

    @Test
    public void job37VisitorsWalkThePark() throws Exception {
        start();
        // A habitat beside the new path end, plus the cell added on the next line.
        gc.board.addCell(new Cell(480, 360, 401, 0)); // a habitat at the end of the world's path, one tile longer
        gc.board.addCell(new Cell(360, 480, 602, 0));
        // Rebuilds the path graph so the newly added cells are part of it.
        gc.board.setupPathfinder();
        gc.appConstants.numberOfAnimalsToSee = 2; // both habitats: the fire habitat has no path beside it
        List<Avatar> visitors = GameController.instance().avatars;
        for (int i = 0; i < 60 && visitors.isEmpty(); i++) GameLauncher.idle(250); // the game loop lets one in every 10 s
        assertEquals(1, visitors.size()); // 0.2 per path tile, 0.5 per habitat: one at a time
        Avatar visitor = visitors.get(0);
        assertEquals(AvatarState.Walking, visitor.state);
        // The visitor starts at a path tile's corner, at z 4.
        assertEquals(4f, visitor.z, 0.001f); // at a path tile's corner
        assertTrue(DriveEngine.currentScene().stars().contains(visitor.associatedView()));
        assertFalse(visitor.hide());
        game.setMode(GameMode.GameModeMove, 0); // hidden while the player edits the park
        assertTrue(visitor.hide());
        game.setMode(GameMode.GameModeNone, 0);
        // Waits up to 6 s for the walk to end.
        for (int i = 0; i < 60 && visitor.walking(); i++) GameLauncher.idle(100);
        assertEquals(3.5f, visitor.x, 0.001f); // walked along the path to the tile beside the new habitat
        assertEquals(4.5f, visitor.z, 0.001f);
        assertTrue(visitor.state == AvatarState.Ponder || visitor.state == AvatarState.Kneel || visitor.state == AvatarState.TakingPicture);
        // Zero action and attraction times let the visitor finish at once and leave.
        gc.appConstants.timeForAvatarAction = 0;
        gc.appConstants.timeAtAttraction = 0;
        for (int i = 0; i < 60 && visitors.contains(visitor); i++) GameLauncher.idle(100); // seen: walks out and leaves
        assertEquals(AvatarState.Out, visitor.state);
        assertTrue(visitor.hide());
    }

    @Test
    public void job38CreaturesAnimate() throws Exception {
        start();
        Citizen ember = citizen(1); // in its habitat at login: the game starts its animations
        // Level 1 is stage 1's base scale, 1.0.
        assertEquals(1.0f, ember.scale, 0.001f); // stage 1's scale at level 1
        assertSame(GameController.instance().citizenManager, ember.delegate);
        assertTrue(ember.animation, ember.animation.matches("a[12]")); // its stage's land animations, never the swimming b1
        CitizenDriveStarBase view = (CitizenDriveStarBase) ember.associatedView();
        MotionBillboardPrimitive motion = view.motionBillboard();
        assertEquals(1.0f, motion.width(), 0.001f);
        // Draws frames, up to 60, until the motion is on screen: the atlas loads first, then the
        // motion.
        for (int i = 0; i < 60 && !motion.isDrawn(); i++) GameLauncher.drawFrame(); // the atlas, then the motion
        // The animation file for stage 1 and the chosen animation was fetched from the server and
        // cached in the motion system.
        assertTrue(GameLauncher.Host.server.gets().contains("/content/1020/animations/fire_dragon_1_" + ember.animation + ".json.bin"));
        assertNotNull(MotionSystem.compositions.get("fire_dragon_1_" + ember.animation + ".json.bin"));
        // One frame long: the frame that loaded it played it to its end, and the next one was chosen (loads at the next frame).
        assertFalse(view.isAnimationStopped);
        assertEquals(0f, motion.fps, 0f);
        hatch();
        assertEquals(0.9f, citizen(2).scale, 0.001f); // hatched at level 0: (0-1)%3 is -1, so 1.0 * (1 - 0.1)
        // Opening the details screen shows only that creature's motion and hides the others.
        details(1);
        SelfRefreshDriveStar.selfRefreshAll(1f);
        CreatureCitizenDriveStar shown = (CreatureCitizenDriveStar) citizen(1).associatedView();
        CreatureCitizenDriveStar other = (CreatureCitizenDriveStar) citizen(2).associatedView();
        assertFalse(shown.motionBillboard().isHidden());
        assertTrue(other.motionBillboard().isHidden());
        assertEquals(1.0f, citizen(1).scale, 0.001f);
        // Move mode hides the creature's motion, and leaving it shows the motion again.
        game.setMode(GameMode.GameModeMove, 0);
        SelfRefreshDriveStar.selfRefreshAll(1f);
        assertTrue(shown.motionBillboard().isHidden());
        game.setMode(GameMode.GameModeNone, 0);
        SelfRefreshDriveStar.selfRefreshAll(1f);
        assertFalse(shown.motionBillboard().isHidden());
    }

    @Test
    public void job40HarvestThenJob39GrowFood() throws Exception {
        start();
        Cell farm = cell(480, 0);
        int food = gc.userInfo.food, cash = gc.userInfo.cash;
        // Server data giving item 202 a mastery multiplier of 2 before the harvest.
        BoardJobsTest.serverData(new JSONObject("{\"userItemMastery\":{\"202\":{\"_class\":\"UserItemMastery\",\"multiplier\":2}}}"));
        tap(farm);
        GameLauncher.idle(2500);
        assertEquals(food + 40, gc.userInfo.food); // mastery 2: twice the berries' 20, as the market card shows
        assertEquals(0, farm.secondaryItemId);
        assertSent("Harvest", ",480,0,201");

        tap(farm); // nothing to harvest: selects the farm
        assertSame(farm, GameController.instance().selectedCell);
        // With the farm selected, the plant menu starts the production screen.
        game.menuClickPlant();
        ProductionActivity production = open(game, ProductionActivity.class);
        List<CreatureFactoryItemView> crops = BoardJobsTest.find(production.getWindow().getDecorView(), CreatureFactoryItemView.class,
                new ArrayList<CreatureFactoryItemView>());
        // Exactly one crop is offered.
        assertEquals(1, crops.size());
        gc.userInfo.cash = 9; // short of the crop's 10 coins
        crops.get(0).findViewById(R.id.plant_button).performClick();
        assertEquals(0, farm.secondaryItemId);
        gc.userInfo.cash = cash;
        crops.get(0).findViewById(R.id.plant_button).performClick();
        assertEquals(cash - 10, gc.userInfo.cash);
        // The crop is planted for 10 coins and cannot be harvested yet.
        assertEquals(202, farm.secondaryItemId);
        assertFalse(farm.canHarvestContract());
        assertSent("StartContract", ",480,0,202");
        crops.get(0).findViewById(R.id.plant_button).performClick(); // the farm is busy
        assertEquals(cash - 10, gc.userInfo.cash);
    }
}
