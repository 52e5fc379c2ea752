package com.belratix.dolphin.activity;

/** A registered page with nothing of its own beyond the base screen. */
public class ScreenShotActivity extends S8Activity {
}
