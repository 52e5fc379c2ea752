/*
 * Pins the typed getters of StormHashMap: what each returns for a missing key, and how numbers,
 * numeric strings and boolean-like values are converted.
 */
package com.belratix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StormHashMapTest {

    @Test
    public void missingKeysGiveDefaults() {
        StormHashMap m = new StormHashMap();
        assertEquals(0, m.getInt("x"));
        assertEquals(0f, m.getFloat("x"), 0f);
        assertFalse(m.getBoolean("x"));
        assertNull(m.getString("x"));
        assertNull(m.getDictionary("x"));
        assertNull(m.getArray("x"));
    }

    @Test
    public void numbersAndStrings() {
        StormHashMap m = new StormHashMap();
        m.put("i", 42);
        m.put("l", 7L);
        m.put("d", 12.9);
        m.put("s", "15");
        m.put("f", "2.5");
        assertEquals(42, m.getInt("i"));
        assertEquals(7, m.getInt("l"));
        // A double is truncated, not rounded, so 12.9 gives 12, while getFloat keeps the fraction.
        assertEquals(12, m.getInt("d"));
        assertEquals(12.9f, m.getFloat("d"), 1e-5f);
        // Numeric strings are parsed, "15" giving 15; getString goes the other way and renders the
        // Integer 42 as "42".
        assertEquals(15, m.getInt("s"));
        assertEquals(2.5f, m.getFloat("f"), 0f);
        assertEquals("42", m.getString("i"));
        assertEquals("15", m.getString("s"));
    }

    @Test
    public void booleans() {
        StormHashMap m = new StormHashMap();
        m.put("b", Boolean.TRUE);
        m.put("one", 1);
        m.put("zero", 0);
        m.put("t", "true");
        m.put("s1", "1");
        m.put("s0", "0");
        assertTrue(m.getBoolean("b"));
        // Numbers and strings also read as booleans: 1, "1" and "true" give true, while 0 and "0"
        // give false.
        assertTrue(m.getBoolean("one"));
        assertFalse(m.getBoolean("zero"));
        assertTrue(m.getBoolean("t"));
        assertTrue(m.getBoolean("s1"));
        assertFalse(m.getBoolean("s0"));
    }
}
