package main;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.egret.launcher.syll.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import utils.JjWebView;
import utils.WebViewJavaScript;

/** Test host: starts MainActivity as Android would and runs its main looper in real time. */
final class Host {
    /**
     * setup() takes the activity through create, start and resume, as a launch would.
     */
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Idles the main looper, with a little real time between idles, until done holds. */
    static void runUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        // The timeout is in real time, not Robolectric's clock.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle() runs only what is already due, so the sleep below gives the app's other
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Null until the app adds the WebView to rootLayout; startGame polls on that.
     */
    static JjWebView webView(MainActivity activity) {
        ViewGroup root = activity.findViewById(R.id.rootLayout);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof JjWebView) {
                return (JjWebView) root.getChildAt(i);
            }
        }
        return null;
    }

    /** The system WebView that the X5 WebView wraps on this host: what the page is sent shows here. */
    static ShadowRecordingWebView page(JjWebView webView) {
        return Shadow.extract(webView.getView());
    }

    /** Starts the app and runs it until the game page is loaded. */
    static MainActivity startGame() throws InterruptedException {
        MainActivity activity = start();
        runUntil(() -> webView(activity) != null, 30000);
        return activity;
    }

    /** The bridge the game page calls the app through. */
    static WebViewJavaScript bridge(MainActivity activity) {
        // The name must match the one under which the app adds the bridge to the page.
        return (WebViewJavaScript) page(webView(activity)).getJavascriptInterface("androidJsObj");
    }

    /** What the page has been sent: each javascript:invokeCallback(...) call, in order. */
    static List<String> pageCalls(MainActivity activity) {
        return page(webView(activity)).loadedUrls;
    }

    /** A call to the page with data that needs no escaping. */
    static String call(String name, String data) {
        // A quote or backslash in name or data would need escaping, as in PageCallsTest's quote
        // test.
        return "javascript:invokeCallback(\"" + name + "\",\"" + data + "\")";
    }

    /** Installs WeChat on the device, signed as the WeChat SDK expects of it. */
    static void installWeChat() throws ReflectiveOperationException {
        // The WeChat SDK's own expected signature is read by reflection, so the faked install
        // passes its signature check.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }
}
