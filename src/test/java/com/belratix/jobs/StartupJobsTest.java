package com.belratix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.CitizenDetailsActivity;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.activity.StoreActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.RootGameController;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.ContextMenu;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.ConnectionErrorDialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.creature.view.FoliageDriveStar;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.misavik.GameLauncher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Start-up, offline cache, login, server data and sync, game loop, lifecycle, scene, input, HUD menu. */
@RunWith(GameLauncher.Host.class)
public class StartupJobsTest {

    /** The monster app starts, logs in, loads the game screen, runs the loop and builds the scene. */
    @Test
    public void appStartsIntoTheGameScreen() throws Exception {
        GameActivity game = GameLauncher.startGame();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof com.misavik.monster.App);
        assertTrue(AppBase.instance() == app && RootAppBase.instance() == app);
        assertTrue(RootAppBase.DRAGON_STORY && RootAppBase.CREATURE_STORY && RootAppBase.MONSTER_STORY);
        assertTrue(StormApi.instance().delegate == app);
        for (String page : ("CategoryActivity GiftActivity GiftRecipientActivity HelpActivity MainMenuActivity MarketActivity GameActivity"
                + " ProductionActivity ProfileActivity QuestMenuActivity QuestPartActivity SettingsActivity SocialActivity StorageActivity"
                + " VisitingActivity ConstructableActivity PartRequestActivity ScreenShotActivity InviteActivity MessageCenterActivity"
                + " CitizenDetailsActivity StoreActivity CreatureBreedingActivity CreatureSelectActivity").split(" ")) {
            assertNotNull(CallCenter.getActivityIntent(app, page));
        }
        assertTrue(ConfigManager.instance().boolValue("SOUNDS_LOADED"));
        assertEquals(Thread.MAX_PRIORITY, Thread.currentThread().getPriority());
        // The game screen is the background screen, idle, with the GL view and the HUD.
        assertTrue(CallCenter.getGameActivity() == game && AppBase.instance().currentActivity() == game);
        assertEquals(GameActivity.class, AppBase.instance().getBackgroundActivityClass());
        assertEquals(0, game.mode);
        assertTrue(AppBase.instance().eaglView.getParent() != null && AppBase.instance().eaglView.getContext() == game);
        assertTrue(RootAppBase.hasLoaded && RootAppBase.isNetworkAlive);
        // The loop thread runs and fires the timers on the UI thread.
        assertTrue(loopThreadAlive());
        final List<Thread> ticks = new ArrayList<Thread>();
        GameController.instance().addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("test", new Runnable() {
            public void run() {
                ticks.add(Thread.currentThread());
            }
        }, 0.5, 0.5, true));
        assertTrue(GameController.instance().isInGameLoopTimedSelector("AppBase.saveFarmStateToServer()"));
        // The UI thread is busy for 1.2 s: the updates queued meanwhile still add up to that time.
        Thread.sleep(1200);
        GameLauncher.idle(100);
        assertTrue(ticks.toString(), ticks.size() >= 2);
        assertTrue(ticks.get(0) == Thread.currentThread());
        // The scene holds what the controller and the board set up.
        DriveScene scene = DriveEngine.currentScene();
        assertEquals(2f, scene.camera.translateSpeedMultiplier, 0.001f);
        float density = game.getResources().getDisplayMetrics().density;
        assertEquals(density >= 2 ? 2f : 1.5f, Camera.zoomMaxModifier, 0.001f);
        assertEquals(0.57735f, scene.camera.cameraSlope, 0.0001f);
        Set<Object> models = new HashSet<Object>();
        for (DriveStar s : scene.stars()) {
            models.add(s.model);
            if (s.model == cell("Bush") || s.model == cell("Rock")) {
                assertTrue(s instanceof FoliageDriveStar);
            }
        }
        Board board = GameContext.instance().board;
        assertTrue(models.containsAll(board.getCells()));
        assertTrue(models.contains(board.getLand()) && models.contains(board.getProceduralLand()));
        // Frames drawn through the GL stand-in fetch the textures that the board's items name, each one served (no 404)
        // and drawn: as many textures drawn as fetched.
        int before = GameLauncher.Host.server.gets().size();
        Set<String> images = new HashSet<String>();
        for (int i = 0; i < 50 && (i < 10 || GameLauncher.drawnTextures.size() < images.size()); i++) {
            GameLauncher.drawFrame();
            List<String> gets = GameLauncher.Host.server.gets();
            for (String get : gets.subList(before, gets.size())) {
                assertTrue(get, new File("stubs/content", get.replaceFirst("^/content/\\d+/", "")).isFile());
                if (get.contains("/images/")) {
                    images.add(get.substring(get.lastIndexOf('/') + 1));
                }
            }
        }
        for (Cell c : board.getCells()) assertTrue(c.getItem().name, images.contains(c.getItem().itemView.getArray("textures").get(0)));
        assertEquals(images.size(), GameLauncher.drawnTextures.size());
    }

    /** Login writes the offline cache; the next start reads it back into GameContext.cached*. */
    @Test
    public void loginWritesTheOfflineCacheThatTheNextStartReads() throws Exception {
        GameLauncher.startGame();
        AppBase app = AppBase.instance();
        GameContext gc = GameContext.instance();
        assertEquals("Keeper", gc.userInfo.name);
        assertEquals(gc.appConstants.cameraSlope(), DriveEngine.currentScene().camera.cameraSlope, 0.0001f);
        JSONObject cache = new JSONObject(new String(Files.readAllBytes(new File(app.getFilesDir(), "game_context_offline_cache").toPath()), "UTF-8"));
        List<String> keys = new ArrayList<String>();
        cache.keys().forEachRemaining(keys::add);
        Collections.sort(keys);
        assertEquals("[categorySlots, items, quests, systemDataVersion]", keys.toString());
        assertEquals("1", app.preferences.getString("systemDataVersion", ""));
        assertTrue(gc.cachedItems == gc.items);
        // The next start: the cache is read from disk into cached*, and login finds the version unchanged.
        gc.cachedItems = null;
        gc.cachedCategorySlots = null;
        gc.cachedQuests = null;
        gc.cachedSystemDataVersion = null;
        int logins = Collections.frequency(GameLauncher.Host.server.calls(), "login");
        app.onCreate();
        waitFor("login", logins);
        assertEquals("1", gc.cachedSystemDataVersion);
        assertNotSame(gc.items, gc.cachedItems);
        assertEquals(gc.items.keySet(), gc.cachedItems.keySet());
        assertEquals(gc.categorySlots.keySet(), gc.cachedCategorySlots.keySet());
        assertEquals(gc.quests.keySet(), gc.cachedQuests.keySet());
    }

    /** The next start's login answers while an unreadable cache is still being read; it is processed after the read. */
    @Test
    public void loginAnsweredBeforeAnUnreadableCacheIsRead() throws Exception {
        GameLauncher.startGame();
        AppBase app = AppBase.instance();
        GameContext gc = GameContext.instance();
        gc.cachedSystemDataVersion = null; // so that a processed login writes the cache again
        File cache = new File(app.getFilesDir(), "game_context_offline_cache");
        cache.delete();
        assertEquals(0, new ProcessBuilder("mkfifo", cache.getPath()).start().waitFor()); // a read that waits for its data
        int logins = Collections.frequency(GameLauncher.Host.server.calls(), "login");
        app.onCreate();
        waitFor("login", logins);
        assertEquals(null, gc.cachedSystemDataVersion); // answered, waiting for the cache
        try (FileOutputStream out = new FileOutputStream(cache)) {
            out.write("not json".getBytes("UTF-8"));
        }
        cache.delete();
        GameLauncher.idle(1000);
        assertEquals("1", gc.cachedSystemDataVersion);
        assertTrue(cache.isFile());
    }

    /** A reply's gameData is merged field by field, "[empty]" clears, and the listeners of groupInvites refresh. */
    @Test
    public void serverDataIsMergedAndListenersRefresh() throws Exception {
        GameLauncher.startGame();
        GameContext gc = GameContext.instance();
        List<?> invites = MessageCenterActivity.messageSources().groupInvites;
        assertEquals(1, gc.groupInvites.size());
        assertNotNull(gc.karmaList);
        int logins = Collections.frequency(GameLauncher.Host.server.calls(), "login");
        GameLauncher.Host.server.replyOnce("login", "{\"success\":true,\"c2dmSenderId\":\"\",\"gameData\":{\"karmaList\":\"[empty]\",\"groupInvites\":"
                + "[{\"profileId\":\"p3\",\"name\":\"Ned\"},{\"profileId\":\"p4\",\"name\":\"Ann\"}]}}");
        AppBase.instance().login();
        waitFor("login", logins);
        assertEquals(2, gc.groupInvites.size());
        assertEquals(null, gc.karmaList);
        assertEquals("Keeper", gc.userInfo.name);
        assertEquals(2, MessageCenterActivity.messageSources().groupInvites.size());
        assertNotSame(invites, MessageCenterActivity.messageSources().groupInvites);
    }

    /** A tap collects a habitat's income; after the sync interval the change goes to the server and its reply is applied. */
    @Test
    public void tapCollectsAndChangesAreSavedAfterTheSyncInterval() throws Exception {
        GameActivity game = GameLauncher.startGame();
        // The save check (every second) has run with nothing pending: the interval counts from the tap's change.
        GameLauncher.idle(1500);
        GameContext gc = GameContext.instance();
        gc.appConstants.changeEventSyncInterval = 4;
        Cell habitat = cell("Fire Habitat");
        GameLauncher.Host.server.replyOnce("applyChanges", "{\"success\":true,\"cash\":4000,\"favorAmount\":7.9,\"groupSize\":3,\"waterMask\":\"240,0\"}");
        int sends = Collections.frequency(GameLauncher.Host.server.calls(), "applyChanges");
        int events = GameLauncher.Host.server.changeEvents().size();
        tap(habitat);
        GameLauncher.idle(1500);
        assertEquals(5030, gc.userInfo.cash);
        assertTrue(gc.hasChangeEvents());
        assertEquals(sends, Collections.frequency(GameLauncher.Host.server.calls(), "applyChanges"));
        waitFor("applyChanges", sends);
        List<String> sent = GameLauncher.Host.server.changeEvents();
        assertEquals(events + 1, sent.size());
        assertTrue(sent.get(events), sent.get(events).matches("Harvest,\\d+,\\d+,240,0,401,.*"));
        assertFalse(gc.hasChangeEvents());
        assertEquals(4000, gc.userInfo.cash);
        assertEquals(7, gc.userInfo.favorAmount);
        assertEquals(3, gc.userInfo.groupSize);
        assertEquals(1, habitat.flags & 1);
        // A save the server refuses: the out-of-sync dialog.
        GameLauncher.Host.server.replyOnce("applyChanges", "{\"success\":false}");
        tap(cell("Bush"));
        waitFor("applyChanges", sends + 1);
        assertTrue(GameLauncher.Host.server.changeEvents().get(events + 1).matches("Clear,\\d+,\\d+,960,960,702,.*"));
        assertEquals("Your game is out of sync with the server. Please restart the game.", dialogText(game, MessageDialogView.class));
    }

    /** The screen-off broadcast stops the loop and sends pending changes; screen on while offline shows the connection error. */
    @Test
    public void screenOffStopsAndScreenOnResumes() throws Exception {
        GameActivity game = GameLauncher.startGame();
        GameController gcn = GameController.instance();
        final int[] ticks = new int[1];
        gcn.addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("test", new Runnable() {
            public void run() {
                ticks[0]++;
            }
        }, 0.05, 0.05, true));
        int events = GameLauncher.Host.server.changeEvents().size();
        tap(cell("Fire Habitat"));
        int logins = Collections.frequency(GameLauncher.Host.server.calls(), "login");
        GameLauncher.Host.server.replyOnce("login", "{\"success\":false}");
        AppBase.instance().login();
        waitFor("login", logins);
        assertEquals("Login Failed", connectionError(game));
        assertFalse(RootAppBase.isNetworkAlive);
        game.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        GameLauncher.idle(500);
        assertTrue(gcn.isGameStopped() && gcn.isScreenOff());
        assertEquals(null, connectionError(game));
        assertTrue(GameLauncher.Host.server.changeEvents().get(events).matches("Harvest,\\d+,\\d+,240,0,401,.*"));
        int stopped = ticks[0];
        GameLauncher.idle(300);
        assertEquals(stopped, ticks[0]);
        game.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        GameLauncher.idle(500);
        assertFalse(gcn.isGameStopped() || gcn.isScreenOff());
        assertTrue(ticks[0] > stopped);
        assertNotNull(connectionError(game));
        // Screen off and on again while the loop has seen the pause but not yet begun to wait: it still runs on.
        java.lang.reflect.Field timer = RootGameController.class.getDeclaredField("timer");
        timer.setAccessible(true);
        Thread loop = (Thread) timer.get(gcn);
        synchronized (loop) {
            game.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < 200 && !(loop.getState() == Thread.State.BLOCKED && loop.getStackTrace()[0].getMethodName().equals("run")); i++) {
                Thread.sleep(5);
            }
            game.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            ShadowLooper.idleMainLooper();
        }
        GameLauncher.idle(200);
        int resumed = ticks[0];
        GameLauncher.idle(300);
        assertTrue(ticks[0] > resumed);
    }

    /** A drag pans, a pinch zooms, a tap selects a cell and shows its menu; a HUD button runs its action. */
    @Test
    public void touchesMoveTheCameraAndTheMenuActs() throws Exception {
        GameActivity game = GameLauncher.startGame();
        Camera camera = DriveEngine.currentScene().camera;
        Vertex target = Vertex.make(camera.target);
        touch(MotionEvent.ACTION_DOWN, 360, 340);
        touch(MotionEvent.ACTION_MOVE, 300, 300);
        touch(MotionEvent.ACTION_UP, 300, 300);
        assertNotEquals(target.x + "," + target.z, camera.target.x + "," + camera.target.z);
        float zoom = camera.zoom;
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100);
        pinch(MotionEvent.ACTION_MOVE, 50);
        pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50);
        touch(MotionEvent.ACTION_UP, 300, 300);
        assertTrue(camera.zoom + " vs " + zoom, camera.zoom > zoom);
        // The first tap collects the habitat's income, the second selects it: its menu lists its creature.
        Cell habitat = cell("Fire Habitat");
        tap(habitat);
        GameLauncher.idle(1000);
        tap(habitat);
        assertTrue(GameController.instance().selectedCell == habitat);
        assertEquals("cell-menu", ContextMenu.menu().currentMenu);
        assertEquals("[Ember (1)] [Fire Habitat] [Move] [Close]", buttons(game));
        click(game, "Ember (1)");
        Intent details = shadowOf(game).getNextStartedActivity();
        assertEquals(CitizenDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen lifts the camera's edge limit to reach the habitat; going Back brings it back.
        CitizenDetailsActivity d = Robolectric.buildActivity(CitizenDetailsActivity.class, details).setup().get();
        d.findViewById(R.id.back_button).performClick();
        CreatureJobsTest.back(d, game);
        click(game, "Close");
        assertEquals("main-menu", ContextMenu.menu().currentMenu);
        assertEquals("[Market] [Store] [Neighbors] [Messages] [Profile] [Storage] [Settings]", buttons(game));
        assertEquals(null, GameController.instance().selectedCell);
        click(game, "Store");
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
        // Panning stops at the board's bounding box: 12 cells, then 16 along x once plot 1001 is added.
        dragFar();
        assertEquals(12f + "," + 0f, camera.target.x + "," + camera.target.z);
        ExpansionJobsTest.buyFirstPlot(game);
        dragFar();
        assertEquals(16f + "," + 0f, camera.target.x + "," + camera.target.z);
        // Spreading two fingers zooms in no further than the world's defaultZoom 480 times zoomMinRatio 0.5.
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50);
        pinch(MotionEvent.ACTION_MOVE, 400);
        pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400);
        touch(MotionEvent.ACTION_UP, 300, 300);
        assertEquals(240f, camera.zoom, 0.001f);
    }

    /** Drags the board far to the left through the GL view: the camera's target runs towards +x and -z. */
    static void dragFar() {
        for (int i = 0; i < 10; i++) {
            touch(MotionEvent.ACTION_DOWN, 400, 300);
            touch(MotionEvent.ACTION_MOVE, 100, 300);
            touch(MotionEvent.ACTION_UP, 100, 300);
        }
    }

    static void waitFor(String call, int before) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (Collections.frequency(GameLauncher.Host.server.calls(), call) <= before && System.currentTimeMillis() < end) {
            GameLauncher.idle(50);
        }
        GameLauncher.idle(500);
    }

    static boolean loopThreadAlive() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("GCT-" + GameContext.instance().userInfo.id) && t.isAlive()) {
                return true;
            }
        }
        return false;
    }

    static Cell cell(String name) {
        for (Cell c : GameContext.instance().board.getCells()) {
            if (c.getItem() != null && name.equals(c.getItem().name)) {
                return c;
            }
        }
        throw new AssertionError("no " + name);
    }

    /** Taps the middle of the cell's first square through the GL view. */
    static void tap(Cell cell) throws InterruptedException {
        Vertex p = cell.getPoint();
        CGPoint s = DriveEngine.currentScene().screenCoordinatesForVertex(Vertex.make(p.x + 0.5f, 0, p.z + 0.5f));
        float scale = ScreenMetrics.scale();
        touch(MotionEvent.ACTION_DOWN, s.x * scale, s.y * scale);
        touch(MotionEvent.ACTION_UP, s.x * scale, s.y * scale);
        GameLauncher.idle(100);
    }

    static void touch(int action, float x, float y) {
        AppBase.instance().eaglView.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Two fingers at 300 +/- half, apart by the given distance. */
    static void pinch(int action, float apart) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 300 + (i == 0 ? -apart : apart) / 2;
            coords[i].y = 300;
        }
        AppBase.instance().eaglView.onTouchEvent(MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The message of the connection-error dialog over the screen, or null when none shows. */
    static String connectionError(GameActivity game) {
        return dialogText(game, ConnectionErrorDialogView.class);
    }

    /** The message of the top-most dialog of exactly that class over the screen, or null when none shows. */
    static String dialogText(GameActivity game, Class<?> type) {
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i).getClass() == type) {
                TextView label = content.getChildAt(i).findViewById(ResourceHelper.getId("description_label"));
                return label.getText().toString();
            }
        }
        return null;
    }

    /** The buttons the HUD menu shows. */
    static String buttons(GameActivity game) {
        List<String> b = new ArrayList<String>();
        collect((View) ContextMenu.menu().menuView(), b, null);
        return String.join(" ", b);
    }

    static void click(GameActivity game, String title) {
        List<String> b = new ArrayList<String>();
        assertTrue(title, collect((View) ContextMenu.menu().menuView(), b, title));
    }

    private static boolean collect(View v, List<String> out, String click) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof Button) {
            out.add("[" + ((Button) v).getText() + "]");
            if (((Button) v).getText().toString().equals(click)) {
                return v.performClick() || true;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (collect(((ViewGroup) v).getChildAt(i), out, click)) {
                    return true;
                }
            }
        }
        return false;
    }
}
