/*
 * A storage screen that keeps the shared base storage behaviour unchanged.
 */
package com.belratix.app.activity;

import com.belratix.dolphin.activity.StorageActivityBase;

public class StorageActivity extends StorageActivityBase {
}
