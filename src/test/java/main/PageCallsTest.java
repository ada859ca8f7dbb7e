/*
 * Each test starts with WeChat installed, a PortalStandIn serving share icons and the game page
 * loaded, then calls the bridge as the page would. It then checks what the app started or sent
 * back. Started activities are read from the Robolectric application's queue, oldest first. Calls
 * back to the page are read from the recording WebView shadow.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import portal.PortalStandIn;
import utils.Constants;
import utils.WebViewJavaScript;

/** The game page's calls through the androidJsObj bridge, and what they do. */
@RunWith(RobolectricTestRunner.class)
public class PageCallsTest {
    private MainActivity activity;
    private WebViewJavaScript bridge;
    private PortalStandIn portal;

    @Before
    public void startGame() throws Exception {
        Host.installWeChat();
        portal = new PortalStandIn();
        activity = Host.startGame();
        bridge = Host.bridge(activity);
    }

    @After
    public void stop() {
        activity.isStop = true;
        portal.stop();
    }

    /**
     * Shadow of the application, where Robolectric queues each activity the app starts.
     */
    private ShadowApplication device() {
        return shadowOf(activity.getApplication());
    }

    /**
     * Shares with the given flag and decodes the request from the extras of the activity started
     * in WeChat's package. shareIconIndex 2 makes the app fetch share_icon_2.png.
     */
    private SendMessageToWX.Req shareToWx(int flag) {
        bridge.call("shareToWx", "{\"title\":\"Join me\",\"desc\":\"A game\",\"url\":\"http://play.example/\",\"shareIconIndex\":2,\"flag\":" + flag + "}");
        Intent sent = device().getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        return new SendMessageToWX.Req(sent.getExtras());
    }

    @Test
    public void callNativeIsLogged() {
        bridge.call("callNative", "hello");
        // Passes if any entry under the Egret Launcher tag has the message hello.
        assertTrue(ShadowLog.getLogsForTag("Egret Launcher").stream().anyMatch(log -> "hello".equals(log.msg)));
    }

    @Test
    public void shareToWxSendsThePageWithTheIconThumbnailToTheChatOrTheMoments() {
        SendMessageToWX.Req req = shareToWx(0);
        // The icon is fetched with GET from shareImgDirUrl followed by share_icon_<index>.png, and
        // PortalStandIn records the request line.
        assertTrue(portal.requests.contains("GET " + Constants.shareImgDirUrl + "share_icon_2.png"));
        // flag 0 sends to a chat session; flag 1, checked last, sends to the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("Join me", req.message.title);
        assertEquals("A game", req.message.description);
        assertEquals("http://play.example/", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The thumbnail bytes must decode to an 80 by 80 bitmap.
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(80, thumb.getWidth());
        assertEquals(80, thumb.getHeight());

        assertEquals(SendMessageToWX.Req.WXSceneTimeline, shareToWx(1).scene);
    }

    @Test
    public void shareToWxTellsThePageWhenTheIconCantBeFetched() {
        // With the server stopped the icon fetch fails. The page must get a showAppMessage call
        // whose text starts with a java.net exception name.
        portal.stop();
        bridge.call("shareToWx", "{\"title\":\"t\",\"desc\":\"d\",\"url\":\"http://play.example/\",\"shareIconIndex\":1,\"flag\":0}");
        assertTrue(Host.page(Host.webView(activity)).getLastLoadedUrl().startsWith("javascript:invokeCallback(\"showAppMessage\",\"java.net."));
        // null means no activity was started, so WeChat was not opened.
        assertEquals(null, device().getNextStartedActivity());
    }

    @Test
    public void addQqGroupOpensTheGroupForTheKey() {
        bridge.call("add_qq_group", "k3y");
        // The key goes into the k parameter of a qm.qq.com link, and that whole link is
        // URL-encoded into the url parameter of the mqqopensdkapi URI.
        assertEquals("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3Dk3y",
                device().getNextStartedActivity().getDataString());
    }

    @Test
    public void joinQqGroupIsFalseWhenNoAppTakesIt() {
        // With checkActivities(true), startActivity throws when no activity resolves the intent,
        // and joinQQGroup must turn that into false.
        device().checkActivities(true);
        assertFalse(activity.joinQQGroup("k3y"));
    }

    @Test
    public void openUrlByBrowserOffersTheBrowsersThatTakeTheUrl() {
        String url = "http://news.example/";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser.example";
        browser.activityInfo.name = "Browser";
        // Registers one activity for VIEW of this URL, so the app finds a browser and wraps the
        // intent in a chooser.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        bridge.call("openUrlByBrowser", url);
        Intent chooser = device().getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser title must match this exact string, and the wrapped intent must carry the
        // URL.
        assertEquals("请选择浏览器", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(url, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());
    }

    @Test
    public void openUrlByBrowserOpensTheUrlDirectlyWhenNoBrowserTakesIt() {
        // No resolve info is registered here, so the app must fall back to starting a plain VIEW
        // intent.
        bridge.call("openUrlByBrowser", "http://news.example/");
        Intent view = device().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://news.example/", view.getDataString());
    }

    @Test
    public void callsToThePageKeepQuotesAndBackslashesInsideTheirString() {
        // In Java this message reads say "hi" \ bye; the page must get each quote and backslash
        // preceded by a backslash.
        bridge.callExternalInterface("showAppMessage", "say \"hi\" \\ bye");
        List<String> calls = Host.pageCalls(activity);
        // Only the last call is checked, since gotoUrl and other calls come before it.
        assertEquals("javascript:invokeCallback(\"showAppMessage\",\"say \\\"hi\\\" \\\\ bye\")", calls.get(calls.size() - 1));
    }
}
