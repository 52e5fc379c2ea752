/*
 * Runs StormApi against a local GameServer on a loopback port and checks what the request delegate
 * receives. start() points ConfigManager's base host at the server's port before each test and
 * stop() shuts the server down afterwards. Replies are delivered through the main looper, so
 * awaitResult has to pump the Robolectric main looper until the delegate fires. The one test stops
 * the server first to see how an unreachable host is reported.
 */
package com.belratix.dolphin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belratix.app.model.AppConstants;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.stubs.server.GameServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** StormApi against the server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StormApiTest {
    private GameServer server;
    /**
     * A one-element array lets the anonymous delegate store the reply, since a captured local
     * variable would have to be final.
     */
    private final StormHashMap[] result = new StormHashMap[1];
    private final StormApiRequestDelegate keep = new StormApiRequestDelegate() {
        public void apiCalledWithResult(StormHashMap callResult) {
            result[0] = callResult;
        }
    };

    @Before
    public void start() throws Exception {
        server = new GameServer();
        // server.start(0) is expected to return the port it bound, which becomes the host setting
        // StormApi connects to.
        ConfigManager.instance().setValue(ConfigManager.C_BASE_HOST, "127.0.0.1:" + server.start(0));
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the reply has reached the delegate. */
    private StormHashMap awaitResult() throws InterruptedException {
        // Polls up to 400 times with 25 ms sleeps, about 10 seconds, idling the main looper each
        // time so that callbacks posted to it run and can fill result[0].
        for (int i = 0; i < 400 && result[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result[0]);
        return result[0];
    }

    @Test
    public void anUnreachableServerGivesAUsableConnectionErrorResult() throws Exception {
        server.stop();
        StormApi.instance().sendPart("s1", keep);
        StormHashMap reply = awaitResult();
        // callSucceeded is expected to be true even for this reply: the call produced a result,
        // while success false and connectionError true tell the caller that the server was not
        // reached.
        assertTrue(StormApi.callSucceeded(reply));
        assertFalse(reply.getBoolean("success"));
        assertTrue(reply.getBoolean("connectionError"));
        server.start(0); // stop() in @After needs a running server
    }
}
