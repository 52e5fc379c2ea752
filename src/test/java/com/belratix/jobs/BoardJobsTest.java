package com.belratix.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ItemDetailsView;
import com.belratix.app.view.ItemModifyView;
import com.belratix.app.view.ItemMoveView;
import com.belratix.base.ModelObjectManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.MarketItemView;
import com.misavik.GameLauncher;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Taps on the home board, the action queue, placing, moving and selling items, timers, foliage. */
@RunWith(GameLauncher.Host.class)
public class BoardJobsTest {

    static <T> List<T> find(View v, Class<T> c, List<T> out) {
        if (c.isInstance(v)) {
            out.add(c.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), c, out);
        }
        return out;
    }

    /** The dialogs over the current screen, bottom first. */
    static List<DialogView> dialogs() {
        return find(RootAppBase.instance().currentActivity().getWindow().getDecorView(), DialogView.class, new ArrayList<DialogView>());
    }

    /** The texts of the visible text views under v, joined with '|'. */
    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        for (TextView t : find(v, TextView.class, new ArrayList<TextView>())) {
            if (t.getVisibility() == View.VISIBLE) {
                b.append(t.getText()).append('|');
            }
        }
        return b.toString();
    }

    static DialogView top() {
        List<DialogView> d = dialogs();
        return d.get(d.size() - 1);
    }

    /** Overlays left by the previous test's app (statics outlive it) would hold back the login dialogs. */
    @Before
    public void clearOverlays() {
        ViewUtil.popAllOverlays();
    }

    /** The world's login data (server time now), to edit for relogin. */
    static JSONObject nextLoginGameData() throws Exception {
        String world = new String(Files.readAllBytes(Paths.get("stubs/world.json")), "UTF-8");
        JSONObject login = new JSONObject(world.replace("{{content}}", "http://" + System.getProperty("BASE_HOST") + "/content/"))
                .getJSONObject("login").put("success", true);
        login.getJSONObject("gameData").getJSONObject("userInfo").put("serverTime", System.currentTimeMillis() / 1000);
        return login.getJSONObject("gameData");
    }

    /**
     * Logs in again (AppBase.login, as a later login does) and the server answers with the world as
     * edited; returns once its board is shown. The first login is sent as the app is created, before a
     * test could ask the stand-in for another answer.
     */
    static void relogin(JSONObject gameData) throws Exception {
        GameLauncher.Host.server.replyOnce("login", new JSONObject().put("success", true).put("gameData", gameData)
                .put("c2dmSenderId", "").toString());
        Board before = GameContext.instance().board;
        AppBase.instance().login();
        for (int i = 0; i < 200 && (GameContext.instance().board == before || Board.currentBoard() != GameContext.instance().board); i++) {
            GameLauncher.idle(50);
        }
    }

    /** Server data as the program applies it (ModelObjectManager, GameContextBase.mergeChanges). */
    static void serverData(JSONObject json) throws Exception {
        GameContext.instance().mergeChanges(new ModelObjectManager().parseHashMap(json));
    }

    static void click(View root, String id) {
        assertTrue(id, root.findViewById(ResourceHelper.getId(id)).performClick());
    }

    /** A finger tap on the GL view at the middle of board square (x, z), through GameInputHandler. */
    static void tap(float x, float z) throws Exception {
        CGPoint p = DriveEngine.currentScene.screenCoordinatesForVertex(Vertex.make(x + 0.5f, 0, z + 0.5f));
        float s = ScreenMetrics.scale();
        long t = SystemClock.uptimeMillis();
        View gl = AppBase.instance().eaglView;
        gl.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x * s, p.y * s, 0));
        gl.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x * s, p.y * s, 0));
        GameLauncher.idle(100);
    }

    static Cell cellAt(int x, int z) {
        return Board.currentBoard().getCell(Vertex.make(x, 0, z));
    }

    /** Sends the pending changes as a stop of the game does; the events the server got since from, without version and time. */
    static List<String> sent(int from) throws Exception {
        GameController.instance().gameStopped();
        GameLauncher.idle(1000);
        List<String> out = new ArrayList<String>();
        List<String> all = GameLauncher.Host.server.changeEvents();
        for (String e : all.subList(from, all.size())) out.add(e.replaceFirst("^(\\w+),\\d+,\\d+", "$1"));
        return out;
    }

    @Test
    public void job16TapOnTheBoard() throws Exception {
        GameActivity game = GameLauncher.startGame();
        GameController gc = GameController.instance();
        Cell flowers = cellAt(4, 2);
        tap(4, 2);
        assertSame(flowers, gc.selectedCell);
        tap(10, 10); // empty land
        assertNull(gc.selectedCell);
        tap(4, 2);
        tap(-3, -3); // off the board, no plot or billboard there
        assertNull(gc.selectedCell);
        game.setMarketTabMode();
        tap(4, 2);
        assertSame(flowers, gc.selectedCell);
        assertFalse(game.marketTabVisible()); // the tap minimised the market tabs
    }

    @Test
    public void job17ActionQueue() throws Exception {
        GameActivity game = GameLauncher.startGame();
        int from = GameLauncher.Host.server.changeEvents().size();
        UserInfo user = GameContext.instance().userInfo;
        long cash = user.cash;
        int income = BoardManager.instance().habitatIncome(cellAt(2, 0));
        assertTrue(income >= 30);
        tap(2, 0); // the habitat holds income: harvest (action 3, no delay)
        GameLauncher.idle(300);
        assertEquals(cash + income, user.cash);
        // One action per point (the second flower bed at a is not queued); a habitat no longer
        // affordable once the one before it is paid is dropped.
        user.cash = 1060;
        Vertex a = Vertex.make(8, 0, 2), b = Vertex.make(10, 0, 2), c = Vertex.make(8, 0, 4);
        SelectionHelper sh = SelectionHelper.instance();
        sh.addToQueueAction(GameMode.GameActionPutInWorld, a, 601);
        sh.addToQueueAction(GameMode.GameActionPutInWorld, a, 601);
        sh.addToQueueAction(GameMode.GameActionPutInWorld, b, 401);
        sh.addToQueueAction(GameMode.GameActionPutInWorld, c, 401);
        GameLauncher.idle(300);
        assertNull(ActionQueue.instance().getCurrentWrapper());
        assertEquals(10, user.cash);
        assertEquals(601, cellAt(8, 2).itemId);
        assertEquals(401, cellAt(10, 2).itemId);
        assertNull(cellAt(8, 4));
        // Unaffordable: the insufficient-cash dialog, nothing queued.
        sh.addToQueueAction(GameMode.GameActionPutInWorld, c, 401);
        assertNull(ActionQueue.instance().getCurrentWrapper());
        assertTrue(texts(top()).contains("You don't have enough coins. Get more coins?|Get Coins"));
        assertEquals("[Harvest,240,0,401,0, PutInWorld,960,240,601,0, PutInWorld,1200,240,401,0]", sent(from).toString());
    }

    /** The market card of the item named, from the tabs of the market strip. */
    static MarketItemView card(GameActivity game, String name) {
        game.setMarketTabMode();
        for (int tab = 0; tab < 10; tab++) {
            game.marketTabView.selectTab(tab);
            for (MarketItemView c : find(game.marketTabView, MarketItemView.class, new ArrayList<MarketItemView>())) {
                if (texts(c).contains(name)) {
                    return c;
                }
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void job18BuyAndPlaceFromMarketCard() throws Exception {
        GameActivity game = GameLauncher.startGame();
        int from = GameLauncher.Host.server.changeEvents().size();
        UserInfo user = GameContext.instance().userInfo;
        long cash = user.cash;
        int xp = user.experience;
        click(card(game, "Farm"), "item_button");
        assertEquals(GameMode.GameModePutInWorld, game.mode);
        ItemMoveView move = ItemMoveView.instance();
        assertNotNull(move.getParent());
        View confirm = move.findViewById(ResourceHelper.getId("confirm_button"));
        tap(4, 2); // onto the flower beds there: blocked
        assertFalse(confirm.isEnabled());
        tap(8, 4);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        GameLauncher.idle(500);
        Cell placed = cellAt(9, 5);
        assertEquals(201, placed.itemId);
        assertEquals(cash - 300, user.cash);
        assertEquals(xp + 5, user.experience); // the farm's experience, given as it is placed
        assertEquals(GameMode.GameModeNone, game.mode);
        assertNull(move.getParent());
        assertSame(placed, GameController.instance().selectedCell);
        // A decoration is a stamp: placing goes on with the next copy until cancelled.
        click(card(game, "Flower Bed"), "item_button");
        tap(10, 6);
        click(ItemMoveView.instance(), "confirm_button");
        tap(11, 6);
        click(ItemMoveView.instance(), "confirm_button");
        assertEquals(GameMode.GameModePutInWorld, game.mode);
        tap(11, 7);
        click(ItemMoveView.instance(), "cancel_button");
        GameLauncher.idle(300);
        assertEquals(601, cellAt(10, 6).itemId);
        assertEquals(601, cellAt(11, 6).itemId);
        assertNull(cellAt(11, 7));
        assertEquals(cash - 400, user.cash);
        assertEquals(GameMode.GameModeNone, game.mode);
        assertNull(ItemMoveView.instance().getParent());
        assertEquals("[PutInWorld,960,480,201,0, PutInWorld,1200,720,601,0, PutInWorld,1320,720,601,0]", sent(from).toString());
    }

    @Test
    public void job19And20MoveAndSellAnItem() throws Exception {
        GameActivity game = GameLauncher.startGame();
        int from = GameLauncher.Host.server.changeEvents().size();
        UserInfo user = GameContext.instance().userInfo;
        Cell flowers = cellAt(4, 2);
        tap(4, 2); // selecting the cell opens its bar
        ItemModifyView panel = game.itemModifyView;
        click(panel, "move_button");
        assertNull(panel.getParent());
        assertEquals(GameMode.GameModeMove, game.mode);
        assertTrue(game.inMovingEditingMode());
        tap(10, 4);
        click(ItemMoveView.instance(), "confirm_button");
        GameLauncher.idle(300);
        assertSame(flowers, cellAt(10, 4));
        assertNull(cellAt(4, 2));
        assertFalse(game.inMovingEditingMode());
        // Moved again (the moved cell is selected anew), then cancelled: back where it was.
        assertSame(flowers, GameController.instance().selectedCell);
        click(panel, "move_button");
        tap(10, 6);
        click(ItemMoveView.instance(), "cancel_button");
        assertSame(flowers, cellAt(10, 4));
        // Sell the other flower bed.
        long cash = user.cash;
        Cell other = cellAt(5, 2);
        tap(5, 2);
        click(panel, "sell_button");
        DialogView sell = top();
        assertTrue(texts(sell), texts(sell).contains("Sell Flower Bed?|You will get 10 coins."));
        click(sell, "yes_button");
        assertNull(cellAt(5, 2));
        assertEquals(cash + 10, user.cash);
        assertFalse(Board.currentBoard().getCells().contains(other));
        assertEquals("[MoveItem,480,240,1200,480,0, Sell,600,240,601,0]", sent(from).toString());
    }

    @Test
    public void job21ItemTimerPanel() throws Exception {
        JSONObject data = nextLoginGameData();
        long now = System.currentTimeMillis() / 1000;
        data.getJSONObject("items").getJSONObject("601").put("maturity", 100000);
        data.getJSONObject("items").getJSONObject("301").put("maturity", 600);
        JSONObject board = data.getJSONObject("board");
        board.put("serializedCells", board.getString("serializedCells") + ";1200,1200,601," + (now - 6216)
                + ";960,0,301," + now + ",0,0,2");
        GameActivity game = GameLauncher.startGame();
        relogin(data);
        tap(10, 10); // selecting a flower bed growing for 1 d 2 h 3 m 4 s more shows its panel
        ItemDetailsView panel = game.itemDetailsView;
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(texts(panel), texts(panel).startsWith("Flower Bed|1d 2h|1d 2h|"));
        tap(8, 0); // a breeding cave the server reports under construction
        assertTrue(texts(panel), texts(panel).matches("Breeding Cave\\|Under Construction\\|(10m 0s|9m 5\\ds)\\|.*"));
        tap(4, 2); // a grown flower bed shows no panel
        assertNotEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void job22SpeedUpWithGems() throws Exception {
        JSONObject data = nextLoginGameData(); // removal takes an hour, so the timers still run when tapped
        data.getJSONObject("items").getJSONObject("701").put("maturity", 3600);
        data.getJSONObject("items").getJSONObject("702").put("maturity", 3600);
        GameActivity game = GameLauncher.startGame();
        relogin(data);
        int from = GameLauncher.Host.server.changeEvents().size();
        UserInfo user = GameContext.instance().userInfo;
        Cell rock = cellAt(6, 6), bush = cellAt(8, 8);
        tap(6, 6);
        tap(8, 8);
        GameLauncher.idle(2000);
        assertTrue(rock.startTime > 0 && bush.startTime > 0);
        tap(6, 6); // running: the speed-up offer
        DialogView offer = top();
        assertTrue(texts(offer), texts(offer).contains("Rock"));
        assertTrue(texts(offer), texts(offer).contains("|Rock|2|"));
        int gems = user.favorAmount;
        click(offer, "yes_button");
        assertEquals(gems - 2, user.favorAmount);
        assertTrue(rock.isFertilized());
        // Short of gems: the insufficient-gems dialog, the timer runs on.
        user.favorAmount = 0;
        tap(8, 8);
        assertTrue(texts(top()), texts(top()).contains("Bush"));
        click(top(), "yes_button");
        assertTrue(texts(top()).contains("You don't have enough gems."));
        assertFalse(bush.isFertilized());
        assertEquals("[Clear,720,720,701,0, Clear,960,960,702,0, Fertilize,720,720,2,0]", sent(from).toString());
    }

    @Test
    public void job23ClearFoliage() throws Exception {
        JSONObject data = nextLoginGameData();
        JSONObject board = data.getJSONObject("board");
        long now = System.currentTimeMillis() / 1000;
        board.put("serializedCells", board.getString("serializedCells").replace("960,960,702,0", "960,960,702," + (now - 30)));
        GameActivity game = GameLauncher.startGame();
        relogin(data);
        int from = GameLauncher.Host.server.changeEvents().size();
        UserInfo user = GameContext.instance().userInfo;
        user.experience = 1497; // three short of level 5
        Cell rock = cellAt(6, 6);
        tap(6, 6); // start: queued, performed after 0.8 s
        assertEquals(0, rock.startTime);
        GameLauncher.idle(1200);
        assertTrue(rock.startTime >= now);
        tap(8, 8); // the bush's removal is over: complete
        GameLauncher.idle(1200);
        assertNull(cellAt(8, 8));
        assertEquals(1500, user.experience);
        assertEquals(5, user.getLevel());
        assertTrue(shadowOf(MediaJobsTest.soundPool()).wasResourcePlayed(R.raw.level_up));
        assertEquals("Level 5! New: Ice Habitat|OK|", texts(top())); // the world's item of level 5
        assertEquals("[Clear,720,720,701,0, Clear,960,960,702,0]", sent(from).toString());
    }
}
