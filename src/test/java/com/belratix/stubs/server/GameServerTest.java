package com.belratix.stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GameServerTest {
    private GameServer server;
    private String base;

    @Before
    public void start() throws Exception {
        server = new GameServer();
        base = "http://127.0.0.1:" + server.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private HttpURLConnection open(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        if (form != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(form.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        return c;
    }

    private JSONObject post(String call, String form) throws Exception {
        HttpURLConnection c = open("/" + call, form);
        assertEquals(200, c.getResponseCode());
        InputStream in = c.getInputStream();
        return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void loginAnswersTheWorldWithTheServerClockAndItsOwnContentUrl() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JSONObject reply = post("login", "udid=x");
        assertTrue(reply.getBoolean("success"));
        JSONObject gameData = reply.getJSONObject("gameData");
        assertTrue(Math.abs(gameData.getJSONObject("userInfo").getLong("serverTime") - now) < 5);
        assertEquals(base + "/content/images/", gameData.getJSONObject("appConstants").getString("habitatImagePath"));
        assertEquals("Item", gameData.getJSONObject("items").getJSONObject("101").getString("_class"));
    }

    @Test
    public void applyChangesRecordsTheEventsAndAnswersTheBalances() throws Exception {
        JSONObject reply = post("applyChanges", "changes=CellAction%2C1%2C5%2C3%2C2%2C0%2C401%2C0%3BBuyPart%2C2%2C6%2C901%2C1%2C0");
        assertTrue(reply.getBoolean("success"));
        assertEquals(5000, reply.getInt("cash"));
        assertEquals("", reply.getString("waterMask"));
        assertEquals(Arrays.asList("CellAction,1,5,3,2,0,401,0", "BuyPart,2,6,901,1,0"), server.changeEvents());
        assertTrue(post("setDeviceToken", "deviceToken=t").getBoolean("success"));
        assertEquals(Arrays.asList("applyChanges", "setDeviceToken"), server.calls());
    }

    @Test
    public void visitFriendAnswersThatFriendsBoardOrFails() throws Exception {
        assertEquals(3, post("visitFriend", "profileId=p2").getJSONObject("gameData")
                .getJSONObject("foreignProfileInfo").getInt("water"));
        assertFalse(post("visitFriend", "profileId=nobody").getBoolean("success"));
    }

    @Test
    public void wallCommentsStayAsPostedAndDeleted() throws Exception {
        assertEquals(1, post("getWall", "profileId=me").getJSONArray("wall").length());
        post("postComment", "profileId=me&message=Hello");
        assertEquals("Hello", post("getWall", "profileId=me").getJSONArray("wall").getJSONObject(1).getString("message"));
        post("deleteComment", "messageId=m1");
        assertEquals(1, post("getWall", "profileId=me").getJSONArray("wall").length());
        assertEquals(0, post("getWall", "profileId=p2").getJSONArray("wall").length());
    }

    @Test
    public void otherCallsSucceedWithTheWorldsMessage() throws Exception {
        assertEquals("Your gift is on its way!", post("sendGift", "itemId=601&accountId=2").getString("message"));
        assertFalse(post("ignorePartRequest", "storyId=s1").has("message"));
    }

    @Test
    public void servesContentPlaceholdersAnd404ForTheRest() throws Exception {
        HttpURLConnection c = open("/content/1020/images/placeholder.png", null);
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getInputStream().readAllBytes().length > 0);
        assertEquals(404, open("/content/1020/images/missing.png", null).getResponseCode());
        assertEquals(404, open("/content/1020/../world.json", null).getResponseCode());
    }
}
