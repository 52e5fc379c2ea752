package com.belratix.base.util;

import android.util.Log;

import java.io.InputStream;
import java.io.ObjectInputStream;

/** Reads Java-serialized objects. */
public class SerializationHelper {

    /** The object in the stream, or null when the stream is null or unreadable. The stream stays open. */
    public static Object deserializeObject(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            return new ObjectInputStream(in).readObject();
        } catch (Exception e) {
            Log.e("Storm8", "SerializationHelper.deserializeObject failed", e);
            return null;
        }
    }
}
