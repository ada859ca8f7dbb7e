/*
 * Stand-in for the Pangle ad SDK, which no registry here serves: only the members that ads.tt calls.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public class TTAdNative {
    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoCached();

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    /** Answers on the main looper after the call returns: the ad, or an error when the slot has no code id. */
    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        // Answers without any network request, unlike Pangle.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adSlot.codeId == null || adSlot.codeId.isEmpty()) {
                    listener.onError(-1, "no code id");
                    return;
                }
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot));
                listener.onRewardVideoCached();
            }
        });
    }
}
