package com.belratix.base.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.belratix.base.RootAppBase;

/** Drawables by image file name, and image view clean-up. */
public class ImageUtil {

    /** The drawable id for a file name such as "gem_small.png" (drawable/gem_small); 0 if none. */
    public static int getResourceIdByName(String imageFileName) {
        return getResourceIdByName(RootAppBase.instance(), imageFileName);
    }

    public static int getResourceIdByName(Context context, String imageFileName) {
        if (context == null || imageFileName == null) {
            return 0;
        }
        String name = imageFileName.substring(imageFileName.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            name = name.substring(0, dot);
        }
        if (name.length() == 0) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** Drops the view's image so its bitmap can be freed; null is allowed. */
    public static void deallocImageView(ImageView view) {
        if (view == null) {
            return;
        }
        Drawable d = view.getDrawable();
        view.setImageDrawable(null);
        if (d != null) {
            d.setCallback(null);
        }
    }
}
