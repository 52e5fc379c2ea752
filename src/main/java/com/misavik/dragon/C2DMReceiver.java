/*
 * An empty C2DMBaseReceiver subclass, so all push-message handling is inherited.
 */
package com.misavik.dragon;

import com.google.android.c2dm.C2DMBaseReceiver;

public class C2DMReceiver extends C2DMBaseReceiver {
}
