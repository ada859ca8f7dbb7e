/*
 * Runs the app once under Robolectric with a PortalStandIn and prints the view tree twice. The
 * first print comes right after start. The second comes once the WebView has been sent a URL, the
 * launch report has arrived and one more second of real time has passed. At the end it stops the
 * activity and the server.
 */
package main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalStandIn;
import utils.JjWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the default test run): starts the app as Android would,
 * under Robolectric, runs its main looper until the WebView has loaded the game, and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        PortalStandIn portal = new PortalStandIn();
        MainActivity activity = Host.start();
        System.out.println("== On screen at start");
        print(activity.findViewById(android.R.id.content), "");
        Host.runUntil(() -> Host.webView(activity) != null && Host.page(Host.webView(activity)).getLastLoadedUrl() != null, 30000);
        Host.runUntil(() -> !portal.launchReports.isEmpty(), 10000);
        long later = System.currentTimeMillis() + 1000;
        // Keeps idling the looper for one more second of wall time; the 5 s timeout only bounds
        // the loop.
        Host.runUntil(() -> System.currentTimeMillis() > later, 5000);
        System.out.println("== On screen a second later, once X5 is ready");
        print(activity.findViewById(android.R.id.content), "");
        System.out.println("== Launch report received by the portal: " + portal.launchReports);
        activity.isStop = true;
        portal.stop();
    }

    /**
     * Prints one line per view, indented two spaces per depth, with the class name, the #id entry
     * name when set, and the background's drawable entry name for image views. For the X5 WebView
     * it prints the last URL loaded and does not descend into its children.
     */
    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof ImageView && view.getBackground() != null) {
            line += " " + view.getResources().getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId());
        }
        if (view instanceof JjWebView) {
            System.out.println(line + " loaded " + Host.page((JjWebView) view).getLastLoadedUrl());
            return;
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
