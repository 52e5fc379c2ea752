package com.belratix.base;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * String-keyed map of server values with typed getters. A missing key gives 0, false or null.
 */
public class StormHashMap extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    /** Shared empty sentinel, compared by reference. */
    public static final StormHashMap EMPTY_MAP = new StormHashMap();

    public StormHashMap() {
        super();
    }

    /** The value as text: a String as it is, another value by toString(), null when absent. */
    public String getString(String key) {
        Object v = get(key);
        if (v == null) {
            return null;
        }
        return v instanceof String ? (String) v : v.toString();
    }

    /** A Number or numeric String as an int; 0 when absent or unreadable. */
    public int getInt(String key) {
        Object v = get(key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof String) {
            try {
                return Integer.parseInt(((String) v).trim());
            } catch (NumberFormatException e) {
                try {
                    return (int) Double.parseDouble(((String) v).trim());
                } catch (NumberFormatException e2) {
                    return 0;
                }
            }
        }
        return 0;
    }

    /** A Number or numeric String as a float; 0 when absent or unreadable. */
    public float getFloat(String key) {
        Object v = get(key);
        if (v instanceof Number) {
            return ((Number) v).floatValue();
        }
        if (v instanceof String) {
            try {
                return Float.parseFloat(((String) v).trim());
            } catch (NumberFormatException e) {
                return 0f;
            }
        }
        return 0f;
    }

    /**
     * A Boolean as it is, a nonzero Number as true, a String "true" (any case) or starting with a
     * nonzero digit as true (as StormModel reads flags); false when absent.
     */
    public boolean getBoolean(String key) {
        Object v = get(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        if (v instanceof String) {
            String s = (String) v;
            if (Boolean.parseBoolean(s)) {
                return true;
            }
            return s.length() > 0 && Character.isDigit(s.charAt(0)) && s.charAt(0) != '0';
        }
        return false;
    }

    /** The nested map, or null when absent. */
    public StormHashMap getDictionary(String key) {
        return (StormHashMap) get(key);
    }

    /** The list, or null when absent. A value that is not a list throws ClassCastException. */
    @SuppressWarnings("rawtypes")
    public ArrayList getArray(String key) {
        return (ArrayList) get(key);
    }
}
