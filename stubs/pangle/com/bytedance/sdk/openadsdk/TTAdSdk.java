/*
 * Stand-in for the Pangle ad SDK, which no registry here serves: only the members that ads.tt calls.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager adManager;

    /**
     * Config is ignored here, unlike Pangle.
     */
    public static void init(Context context, TTAdConfig config) {
        adManager = new TTAdManager();
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
