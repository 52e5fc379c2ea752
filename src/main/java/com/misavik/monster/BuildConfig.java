package com.misavik.monster;

public final class BuildConfig {
   public final static boolean DEBUG = false;
}
