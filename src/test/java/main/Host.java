package main;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;

import java.util.function.BooleanSupplier;

import org.egret.launcher.syll.R;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;

import utils.JjWebView;

/** Test host: starts MainActivity as Android would and runs its main looper in real time. */
final class Host {
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Idles the main looper, with a little real time between idles, until done holds. */
    static void runUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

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
    static ShadowRecordingWebView page(WebView webView) {
        return Shadow.extract(webView.getView());
    }
}
