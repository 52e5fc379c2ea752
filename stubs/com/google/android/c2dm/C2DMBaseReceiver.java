package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for Google's C2DM push library (com.google.android.c2dm), which no registry serves,
 * written from its callers only. Registration contacts no push service: it answers at once with a
 * token this stand-in makes and keeps per install, which the app then sends to its server. The
 * game started/stopped notices are recorded; a received push message is only logged.
 */
public class C2DMBaseReceiver extends BroadcastReceiver {

    private static final String PREFS = "c2dm_standin";
    private static volatile boolean gameRunning;

    public C2DMBaseReceiver() {
    }

    /** Returns this install's registration token (made on first use); may be called off the UI thread. */
    public static synchronized String registerC2DM(Context context, String senderId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("registrationId", null);
        if (token == null) {
            token = "standin-" + UUID.randomUUID();
            prefs.edit().putString("registrationId", token).commit();
        }
        return token;
    }

    public static void gameStarted(Context appContext) {
        gameRunning = true;
    }

    public static void gameStopped(Context appContext) {
        gameRunning = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("C2DM", "push " + intent.getAction() + " while game " + (gameRunning ? "running" : "stopped")
                + ": " + intent.getStringExtra("message"));
    }
}
