package com.belratix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.ConnectionErrorDialogView;
import com.misavik.GameLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;


/**
 * The dragon app (hosted as GameLauncher does with -Dapp=dragon): its flags, and a first
 * login that fails before the game ever loaded. The app is created lazily so the server's answers are
 * set before it logs in.
 */
@RunWith(StartupDragonJobsTest.DragonHost.class)
@LazyApplication(LazyLoad.ON)
public class StartupDragonJobsTest {

    public static class DragonHost extends GameLauncher.Host {
        public DragonHost(Class<?> testClass) throws Exception {
            super(testClass);
            System.setProperty("app", "dragon");
        }
    }

    @Test
    public void failedLoginsShowTheConnectionErrorUntilLoginSucceeds() throws Exception {
        GameLauncher.Host.server.replyOnce("login", "{\"success\":false}");
        GameLauncher.Host.server.replyOnce("login", "{\"success\":true,\"c2dmSenderId\":\"\"}");
        GameActivity game = GameLauncher.startGame();
        assertTrue(RuntimeEnvironment.getApplication() instanceof com.misavik.dragon.App);
        assertEquals("com.misavik.dragon", RuntimeEnvironment.getApplication().getPackageName());
        assertTrue(RootAppBase.DRAGON_STORY && RootAppBase.CREATURE_STORY && !RootAppBase.MONSTER_STORY);
        assertFalse(RootAppBase.hasLoaded || RootAppBase.isNetworkAlive);
        assertEquals("Login Failed", retry(game));
        assertFalse(RootAppBase.hasLoaded || RootAppBase.isNetworkAlive);
        // The second answer carries no items and there is no offline cache yet.
        assertEquals("Prefetch Failed", retry(game));
        assertEquals(null, retry(game));
        assertTrue(RootAppBase.hasLoaded && RootAppBase.isNetworkAlive);
        assertEquals("Keeper", GameContext.instance().userInfo.name);
        assertEquals(12, GameContext.instance().board.getCells().size());
    }

    /** The connection-error message over the screen (null when none); its button is clicked to log in again. */
    static String retry(GameActivity game) throws InterruptedException {
        ViewGroup content = game.findViewById(android.R.id.content);
        ConnectionErrorDialogView dialog = dialog(content);
        if (dialog == null) {
            return null;
        }
        String text = ((TextView) dialog.findViewById(ResourceHelper.getId("description_label"))).getText().toString();
        dialog.findViewById(ResourceHelper.getId("main_button")).performClick();
        // The answer is parsed off the UI thread; wait until the next dialog or the game shows.
        long end = System.currentTimeMillis() + 30000;
        while (!RootAppBase.hasLoaded && dialog(content) == null && System.currentTimeMillis() < end) {
            GameLauncher.idle(50);
        }
        GameLauncher.idle(300);
        return text;
    }

    static ConnectionErrorDialogView dialog(ViewGroup content) {
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ConnectionErrorDialogView) {
                return (ConnectionErrorDialogView) content.getChildAt(i);
            }
        }
        return null;
    }
}
