/*
 * Stand-in for the Pangle ad SDK, which no registry here serves: only the members that ads.tt calls.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    /**
     * Asks for nothing here, unlike Pangle.
     */
    public void requestPermissionIfNecessary(Context context) {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
