/*
 * Checks that ModelObjectManager.parseHashMap turns a JSON login reply into nested StormHashMap
 * and ArrayList values, and builds typed model objects such as Expansion and MandatoryNotice
 * wherever a JSON object carries a "_class" key. The main test walks the parsed tree from the top
 * map down to arrays and typed objects. A second test expects null back for null input.
 */
package com.belratix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belratix.dolphin.model.Expansion;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModelObjectManagerTest {

    /**
     * The reply covers each case the parser must handle: nested objects, a mixed array holding an
     * object, an int and a string, a JSON null, "_class" markers, and numeric strings such as
     * "x":"2" and "hasButton":"1" that the typed objects must read as int and boolean.
     */
    private static final String LOGIN_REPLY = "{\"success\":true,\"c2dmSenderId\":\"\","
            + "\"gameData\":{\"systemDataVersion\":\"7\",\"userInfo\":{\"level\":3,\"name\":\"x\"},"
            + "\"tutorialData\":[{\"step\":1},2,\"s\"],\"hotTip\":null,"
            + "\"expansions\":{\"5\":{\"_class\":\"Expansion\",\"id\":5,\"x\":\"2\",\"cost\":100,\"reward\":\"gem\"}},"
            + "\"mandatoryNotices\":[{\"_class\":\"MandatoryNotice\",\"text\":\"hi\",\"hasButton\":\"1\"}]}}";

    @Test
    public void parsesLoginReply() throws Exception {
        StormHashMap r = new ModelObjectManager().parseHashMap(new JSONObject(LOGIN_REPLY));
        assertSame(StormHashMap.class, r.getClass());
        assertTrue(r.getBoolean("success"));
        assertEquals("", r.getString("c2dmSenderId"));

        StormHashMap gameData = r.getDictionary("gameData");
        assertSame(StormHashMap.class, gameData.getClass());
        assertEquals("7", gameData.getString("systemDataVersion"));
        StormHashMap userInfo = gameData.getDictionary("userInfo");
        assertSame(StormHashMap.class, userInfo.getClass());
        assertEquals(3, userInfo.getInt("level"));
        // JSON null is expected to survive as the JSONObject.NULL sentinel rather than Java null,
        // so callers must compare against it when a key may be null.
        assertSame(JSONObject.NULL, gameData.get("hotTip"));

        ArrayList<?> tutorial = gameData.getArray("tutorialData");
        assertEquals(3, tutorial.size());
        // Objects inside arrays are converted too, while plain elements keep their JSON types: 2
        // stays an Integer and "s" stays a String.
        assertSame(StormHashMap.class, tutorial.get(0).getClass());
        assertEquals(2, tutorial.get(1));
        assertEquals("s", tutorial.get(2));

        // The "_class":"Expansion" entry must become an Expansion instead of a StormHashMap, or
        // this cast throws ClassCastException.
        Expansion e = (Expansion) gameData.getDictionary("expansions").get("5");
        assertEquals(5, e.id);
        // x arrives as the string "2" but the field is expected to hold the int 2.
        assertEquals(2, e.x);
        assertEquals(100, e.cost);
        assertEquals("gem", e.reward);

        MandatoryNotice n = (MandatoryNotice) gameData.getArray("mandatoryNotices").get(0);
        assertEquals("hi", n.text);
        // "hasButton":"1" is expected to map to true.
        assertTrue(n.hasButton);
    }

    @Test
    public void nullInputGivesNull() {
        assertNull(new ModelObjectManager().parseHashMap(null));
    }
}
