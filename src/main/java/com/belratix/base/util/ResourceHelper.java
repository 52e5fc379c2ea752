/*
 * Looks up resource ids by name at runtime. Each typed getter passes its resource type to one
 * lookup, which asks the application's Resources for that name within the app's own package.
 */
package com.belratix.base.util;

import android.content.Context;

import com.belratix.base.RootAppBase;

/**
 * Resource ids by name from the app's package; 0 when there is no such resource.
 */
public class ResourceHelper {

    private static int lookup(String name, String type) {
        Context c = RootAppBase.instance();
        // Returns 0 when there is no app instance yet or the name is null. This matches the 0 that
        // getIdentifier gives for an unknown name, so callers only test one value.
        if (c == null || name == null) {
            return 0;
        }
        return c.getResources().getIdentifier(name, type, c.getPackageName());
    }

    public static int getId(String name) { return lookup(name, "id"); }
    public static int getLayout(String name) { return lookup(name, "layout"); }
    public static int getDrawable(String name) { return lookup(name, "drawable"); }
    public static int getString(String name) { return lookup(name, "string"); }
    public static int getRaw(String name) { return lookup(name, "raw"); }
}
