package com.misavik;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.stubs.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.internal.ManifestFactory;
import org.robolectric.internal.ManifestIdentifier;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.microedition.khronos.opengles.GL11;

/**
 * The start: Robolectric hosts the app as a device would. Starts the server stand-in on loopback,
 * points BASE_HOST at it, lets Robolectric install the app (com.misavik.monster, or com.misavik.dragon
 * with -Dapp=dragon), create its Application and the launcher screen GameActivity, waits for login
 * and prints what the screen shows.
 */
@RunWith(GameLauncher.Host.class)
public class GameLauncher {

    /**
     * Robolectric as the device; the server is up before the Application is created. Tests that
     * run with it reach the server through {@link #server}.
     */
    public static class Host extends RobolectricTestRunner {
        public static GameServer server;

        public Host(Class<?> testClass) throws Exception {
            super(testClass);
            if (server == null) {
                server = new GameServer();
                System.setProperty("BASE_HOST", "127.0.0.1:" + server.start(0));
            }
        }

        /** The login calls the server had before this test's Application was created. */
        public static int loginsBefore;

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            loginsBefore = Collections.frequency(server.calls(), "login");
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquireClass(Host.class).doNotAcquirePackage("com.belratix.stubs.server").build();
        }

        @Override
        protected ManifestFactory getManifestFactory(Config config) {
            if (!"dragon".equals(System.getProperty("app"))) {
                return super.getManifestFactory(config);
            }
            return new ManifestFactory() {
                public ManifestIdentifier identify(Config c) {
                    return new ManifestIdentifier("com.misavik.dragon", Paths.get("target/dragon/AndroidManifest.xml"),
                            Paths.get("src/main/res"), Paths.get("src/main/assets"), Collections.emptyList(),
                            Paths.get("target/resources-dragon.ap_"));
                }
            };
        }
    }

    @Test
    public void start() throws Exception {
        System.out.println(report(startGame()));
    }

    private static AppBase lastApp;

    /** Opens the launcher screen as the device does and waits until login has loaded the board. */
    public static GameActivity startGame() throws InterruptedException {
        // The previous test's app would have died with its process: its login dialog timer and overlays go too.
        if (lastApp != null && lastApp.dialogTimer != null) {
            lastApp.dialogTimer.cancel();
        }
        ViewUtil.popAllOverlays();
        lastApp = AppBase.instance();
        GameActivity screen = Robolectric.buildActivity(GameActivity.class).setup().get();
        long end = System.currentTimeMillis() + 20000;
        while (Collections.frequency(Host.server.calls(), "login") == Host.loginsBefore && System.currentTimeMillis() < end) {
            idle(50);
        }
        idle(500);
        return screen;
    }

    /** Lets the main looper run what is due, and the server calls in flight answer, for ms. */
    public static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /** The GL names of the textures bound when something was drawn, in the frames drawFrame drew. */
    public static final Set<Integer> drawnTextures = new HashSet<Integer>();

    /**
     * Draws a frame as the GL view's render thread does (creating the surface first), then lets the
     * UI thread and the content fetches run for 100 ms. The GL context stands in for the device's:
     * it answers with texture names and records the textures bound at each draw call.
     */
    public static void drawFrame() throws InterruptedException {
        if (GLWrapper.gl == null) {
            final int[] names = new int[1], bound = new int[1];
            GL11 gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class }, new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] a) {
                    if (m.getName().equals("glGenTextures")) {
                        ((int[]) a[1])[(Integer) a[2]] = ++names[0];
                    }
                    if (m.getName().equals("glBindTexture")) {
                        bound[0] = (Integer) a[1];
                    }
                    if (m.getName().startsWith("glDraw") && bound[0] != 0) {
                        drawnTextures.add(bound[0]);
                    }
                    Class<?> r = m.getReturnType();
                    return r == String.class ? "OpenGL ES-CM 1.1" : r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : null;
                }
            });
            DriveEngine.instance.onSurfaceCreated(gl, null);
        }
        DriveEngine.instance.onDrawFrame(GLWrapper.gl);
        idle(100);
    }

    /** What the screen shows: the player, the HUD's buttons and the board's items. */
    static String report(GameActivity screen) {
        GameContext gc = GameContext.instance();
        UserInfo u = gc.userInfo;
        StringBuilder b = new StringBuilder();
        b.append("App ").append(RuntimeEnvironment.getApplication().getClass().getName())
                .append(" (").append(RuntimeEnvironment.getApplication().getPackageName()).append(")\n");
        b.append("Player ").append(u.name).append(": level ").append(u.getLevel()).append(", coins ").append(u.cash)
                .append(", gems ").append(u.favorAmount).append(", food ").append(u.food)
                .append(", experience ").append(u.experience).append("\n");
        b.append("HUD buttons:");
        buttons(screen.getWindow().getDecorView(), b);
        b.append("\nBoard:");
        Map<String, Integer> items = new TreeMap<String, Integer>();
        for (Cell cell : gc.board.getCells()) {
            Item item = cell.getItem();
            items.merge(item == null ? "?" : item.name, 1, Integer::sum);
        }
        for (Map.Entry<String, Integer> e : items.entrySet()) {
            b.append(' ').append(e.getKey()).append(" x").append(e.getValue()).append(',');
        }
        return b.toString();
    }

    private static void buttons(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof Button) {
            b.append(" [").append(((Button) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) buttons(((ViewGroup) v).getChildAt(i), b);
        }
    }
}
