package com.belratix.dolphin.activity;

/** A registered page with nothing of its own beyond the base screen. */
public class HelpActivity extends S8Activity {
}
