package utils;

import android.content.Context;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * The X5 WebView the game page runs in.
 */
public class JjWebView extends WebView {
    public JjWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        // Tests check both stay on: the page's scripts and its localStorage depend on them.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
