/*
 * Robolectric tests that start MainActivity through Host and check the loading dots, X5 set-up,
 * WeChat registration, the game page load, the first bridge calls, the back dialog and the launch
 * report. Each test keeps the activity in a field, and the PortalStandIn in another when it
 * creates one, so that stop ends them after the test even if it fails. Waits use Host.runUntil,
 * which idles the main looper in real time until a condition holds or fails the test on timeout.
 */
package main;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;

import com.tencent.smtt.sdk.QbSdk;

import java.util.Arrays;

import org.egret.launcher.syll.R;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import portal.PortalStandIn;
import utils.Constants;
import utils.JjWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The loading dots in screen order; litDot returns an index into this array.
     */
    private static final int[] DOTS = {R.id.widget0, R.id.widget1, R.id.widget2, R.id.widget3, R.id.widget4};

    private MainActivity activity;
    private PortalStandIn portal;

    @After
    public void stop() {
        if (activity != null) {
            activity.isStop = true;
        }
        // portal stays null in tests that create no PortalStandIn, hence the check.
        if (portal != null) {
            portal.stop();
        }
    }

    /** The index of the one lit loading dot, or -1 when not exactly one is lit. */
    private int litDot() {
        int lit = -1;
        for (int i = 0; i < DOTS.length; i++) {
            ImageView dot = activity.findViewById(DOTS[i]);
            // A dot counts as lit when its background came from progress_go_small; finding a
            // second lit dot returns -1 at once.
            if (shadowOf(dot.getBackground()).getCreatedFromResId() == R.drawable.progress_go_small) {
                if (lit >= 0) {
                    return -1;
                }
                lit = i;
            }
        }
        return lit;
    }

    @Test
    public void startShowsTheSteppingDotsInitsX5AndRegistersWithWeChat() throws Exception {
        Host.installWeChat();
        activity = Host.start();
        int first = litDot();
        assertTrue(first >= 0);
        // Waits up to 2 s for the lit dot to move, for example from index 0 to 1, which shows the
        // dots step rather than stay put.
        Host.runUntil(() -> litDot() >= 0 && litDot() != first, 2000);
        Host.runUntil(QbSdk::isTbsCoreInited, 30000);
        boolean registered = false;
        for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            registered |= ("weixin://registerapp?appid=" + Constants.APP_ID).equals(intent.getStringExtra("_mmessage_content"));
        }
        assertTrue(registered);
    }

    @Test
    public void theGameLoadsInTheX5WebViewWithTheBridge() throws Exception {
        activity = Host.startGame();
        JjWebView webView = Host.webView(activity);
        // So far the page must have been sent exactly one URL, gotoUrl.
        assertEquals(Arrays.asList(Constants.gotoUrl), Host.pageCalls(activity));
        assertNotNull(Host.bridge(activity));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
    }

    @Test
    public void gameInitedShowsTheGamePreloadsAVideoAndSendsTheApkInfo() throws Exception {
        activity = Host.startGame();
        Host.bridge(activity).call("gameInited", "");
        Host.runUntil(() -> Host.pageCalls(activity).contains(Host.call("on_apk_video_loaded", "")), 5000);
        // widget0 being gone shows the loading dots were taken off the screen.
        assertNull(activity.findViewById(R.id.widget0));
        // Quotes are escaped once for Java and once more because the JSON travels inside a quoted
        // JavaScript string, e.g. {\"curApkVersion\":3,\"x5Version\":0} for version 3 and X5
        // version 0.
        String apkInfo = "{\\\"curApkVersion\\\":" + Constants.apkVersion + ",\\\"x5Version\\\":" + QbSdk.getTbsVersion(activity) + "}";
        assertEquals(Arrays.asList(Constants.gotoUrl, Host.call("setApkInfo", apkInfo), Host.call("on_apk_video_loaded", "")),
                Host.pageCalls(activity));
    }

    @Test
    public void withoutGameInitedTheAppGoesToTheGameOnceTheDotsPassFifty() throws Exception {
        activity = Host.startGame();
        assertNotNull(activity.findViewById(R.id.widget0));
        // Even without gameInited, the dots must leave within 30 s, and the second page call must
        // then be setApkInfo.
        Host.runUntil(() -> activity.findViewById(R.id.widget0) == null, 30000);
        assertTrue(Host.pageCalls(activity).get(1).contains("setApkInfo"));
    }

    @Test
    public void backAsksBeforeLeavingAndCancelKeepsTheGame() {
        activity = Host.start();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要退出游戏吗？", shadowOf(dialog).getTitle());
        assertEquals("确定", dialog.getButton(BUTTON_POSITIVE).getText());
        assertEquals("取消", dialog.getButton(BUTTON_NEGATIVE).getText());
        // The looper idle runs whatever the click posted, so the dialog must be closed and the
        // activity still running afterward.
        dialog.getButton(BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startSendsTheLaunchReportToThePortal() throws Exception {
        portal = new PortalStandIn();
        activity = Host.start();
        // The report is posted from a background thread, so the test polls until PortalStandIn has
        // recorded one.
        Host.runUntil(() -> !portal.launchReports.isEmpty(), 10000);
        // The recorded body must parse as JSON whose two fields equal the package name and
        // Constants.apkVersion.
        JSONObject report = new JSONObject(portal.launchReports.get(0));
        assertEquals(activity.getPackageName(), report.getString("packageName"));
        assertEquals(Constants.apkVersion, report.getInt("apkVersion"));
    }

    @Test
    public void aFailedLaunchReportIsLoggedAndTheGameStillLoads() throws Exception {
        portal = new PortalStandIn();
        // After stop the proxy properties still point at the closed port, so the POST fails.
        portal.stop();
        activity = Host.startGame();
        Host.runUntil(() -> !ShadowLog.getLogsForTag("ProtocolBase").isEmpty(), 10000);
        // startGame has already shown that the page loads; the first ProtocolBase log must carry
        // the thrown exception.
        assertNotNull(ShadowLog.getLogsForTag("ProtocolBase").get(0).throwable);
    }
}
