package com.belratix.base;

import android.util.Log;

import com.belratix.dolphin.AppConfigBase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns server JSON into StormHashMaps: an object becomes a StormHashMap, an array an ArrayList,
 * other values stay as org.json gives them (JSONObject.NULL included). An object with the key
 * {@link #CLASS_KEY} becomes an instance of the named model class instead.
 */
public class ModelObjectManager {

    /** Key naming the model class of a JSON object. */
    public static final String CLASS_KEY = "_class";

    private static final String[] MODEL_PACKAGES = {
        "com.belratix.app.model.", "com.belratix.creature.model.", "com.belratix.dolphin.model.",
        "com.belratix.dolphin.promotion.model.", "com.belratix.base.promotion.model.", "com.belratix.base.",
    };
    private static final Map<String, Class<?>> resolved = new HashMap<String, Class<?>>();

    public ModelObjectManager() {
    }

    /** The top-level object as a StormHashMap; null for null input or on failure. */
    public StormHashMap parseHashMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            return parseMap(json);
        } catch (Exception e) {
            Log.e("Storm8", "ModelObjectManager.parseHashMap failed", e);
            return null;
        }
    }

    private StormHashMap parseMap(JSONObject json) throws Exception {
        StormHashMap map = new StormHashMap();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, parseValue(json.get(key)));
        }
        return map;
    }

    private Object parseValue(Object v) throws Exception {
        if (v instanceof JSONObject) {
            StormHashMap map = parseMap((JSONObject) v);
            Object className = map.remove(CLASS_KEY);
            return className instanceof String ? buildModel((String) className, map) : map;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            ArrayList<Object> list = new ArrayList<Object>(a.length());
            for (int i = 0; i < a.length(); i++) {
                list.add(parseValue(a.get(i)));
            }
            return list;
        }
        return v;
    }

    /**
     * An instance of the named class: through its public (StormHashMap) constructor, else its
     * no-arg constructor with public fields filled as StormModel does. An unknown class or a
     * failed build keeps the map.
     */
    private Object buildModel(String className, StormHashMap dict) {
        Class<?> c = resolve(className);
        if (c == null) {
            Log.d("Storm8", "ModelObjectManager: unknown class " + className);
            return dict;
        }
        try {
            Constructor<?> ctor;
            try {
                ctor = c.getConstructor(StormHashMap.class);
                return ctor.newInstance(dict);
            } catch (NoSuchMethodException e) {
                ctor = c.getConstructor();
            }
            Object obj = ctor.newInstance();
            fill(obj, dict);
            return obj;
        } catch (Exception e) {
            Log.e("Storm8", "ModelObjectManager: cannot build " + className, e);
            return dict;
        }
    }

    /**
     * Sets each key through its setter taking the value's class (as StormModel does), else its
     * public field; primitives and Strings are read from the value's text.
     */
    static void fill(Object obj, StormHashMap dict) {
        Class<?> c = obj.getClass();
        for (Map.Entry<String, Object> e : dict.entrySet()) {
            Object value = e.getValue();
            String key = e.getKey();
            try {
                if (value != null && key.length() > 0) {
                    try {
                        c.getMethod("set" + Character.toUpperCase(key.charAt(0)) + key.substring(1), value.getClass())
                                .invoke(obj, value);
                        continue;
                    } catch (NoSuchMethodException ex) {
                        // no setter for this type: the field below
                    }
                }
                Field f = c.getField(key);
                Class<?> t = f.getType();
                if (value == null || value == JSONObject.NULL) {
                    if (!t.isPrimitive()) {
                        f.set(obj, null);
                    }
                    continue;
                }
                String s = value.toString();
                if (t == int.class) {
                    f.setInt(obj, value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(s));
                } else if (t == long.class) {
                    f.setLong(obj, value instanceof Number ? ((Number) value).longValue() : Long.parseLong(s));
                } else if (t == float.class) {
                    f.setFloat(obj, Float.parseFloat(s));
                } else if (t == double.class) {
                    f.setDouble(obj, Double.parseDouble(s));
                } else if (t == boolean.class) {
                    f.setBoolean(obj, Boolean.parseBoolean(s)
                            || (s.length() > 0 && Character.isDigit(s.charAt(0)) && s.charAt(0) != '0'));
                } else if (t == String.class) {
                    f.set(obj, s);
                } else if (t.isInstance(value)) {
                    f.set(obj, value);
                }
            } catch (Exception ex) {
                // unknown field or unreadable value: skipped
            }
        }
    }

    /** A name registered in AppConfigBase.nameClassMap, a full class name, or a simple name in the model packages. */
    private static Class<?> resolve(String name) {
        synchronized (resolved) {
            if (resolved.containsKey(name)) {
                return resolved.get(name);
            }
            Class<?> c = AppConfigBase.nameClassMap == null ? null : AppConfigBase.nameClassMap.get(name);
            String[] candidates = name.indexOf('.') >= 0 ? new String[] { "" } : MODEL_PACKAGES;
            for (int i = 0; c == null && i < candidates.length; i++) {
                try {
                    c = Class.forName(candidates[i] + name);
                } catch (ClassNotFoundException e) {
                    // try the next package
                }
            }
            resolved.put(name, c);
            return c;
        }
    }
}
