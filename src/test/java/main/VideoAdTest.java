/*
 * TTAdNative and TTRewardVideoAd as shown answer loads and play videos on the main looper after
 * the call returns. For that reason each test polls the page calls with Host.runUntil. LOADED and
 * REWARDED are the exact page calls for a cached video and for a close with data 1.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ads.tt.TtAdControl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import utils.WebViewJavaScript;

/** The rewarded video ad, as the game page asks for it with show_video_ad. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    private static final String LOADED = Host.call("on_apk_video_loaded", "");
    private static final String REWARDED = Host.call("on_apk_video_close", "1");

    private MainActivity activity;
    private WebViewJavaScript bridge;

    @Before
    public void startGame() throws Exception {
        activity = Host.startGame();
        bridge = Host.bridge(activity);
    }

    @After
    public void stop() {
        activity.isStop = true;
    }

    private List<String> calls() {
        return Host.pageCalls(activity);
    }

    @Test
    public void showVideoAdPlaysTheLoadedVideoRewardsAndLoadsTheNext() throws Exception {
        bridge.call("gameInited", "");
        Host.runUntil(() -> calls().contains(LOADED), 5000);
        int before = calls().size();
        bridge.call("show_video_ad", "");
        // subList starts at index before, e.g. calls 2 to 4 when two came earlier, so earlier
        // calls don't matter; the three must be LOADED, REWARDED, LOADED in order.
        Host.runUntil(() -> calls().size() == before + 3, 5000);
        assertEquals(Arrays.asList(LOADED, REWARDED, LOADED), calls().subList(before, before + 3));
    }

    @Test
    public void showVideoAdBeforeAnyVideoIsLoadedPlaysOneWhenItArrives() throws Exception {
        bridge.call("gameInited", "");
        bridge.call("show_video_ad", "");
        Host.runUntil(() -> calls().contains(REWARDED), 5000);
        // A show asked for before any video is loaded must play once the load arrives: the reward
        // comes after the first load, and exactly once.
        assertTrue(calls().indexOf(LOADED) < calls().indexOf(REWARDED));
        assertEquals(1, Collections.frequency(calls(), REWARDED));
    }

    @Test
    public void anEmptyCodeIdShowsAToastAndTellsThePage() throws Exception {
        TtAdControl ads = new TtAdControl();
        // A new controller is given an empty codeId, for which TTAdNative reports an error. That
        // error must reach the page as on_apk_video_error and show a toast.
        ads.initSdk(activity, new WebViewJavaScript(Host.webView(activity)),
                "{'appName':'Game', 'appId':'APP', 'codeId':'', 'orientation':1, 'preLoadVideoAd':true}");
        Host.runUntil(() -> calls().contains(Host.call("on_apk_video_error", "")), 5000);
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
