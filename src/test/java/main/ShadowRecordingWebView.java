package main;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Host set-up: keeps every URL the page is sent, not only the last, so a test sees each call. */
@Implements(WebView.class)
public class ShadowRecordingWebView extends ShadowWebView {
    /**
     * In call order; ShadowWebView keeps only the last URL.
     */
    final List<String> loadedUrls = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loadedUrls.add(url);
        // super keeps getLastLoadedUrl working, which StartApp and PageCallsTest read.
        super.loadUrl(url);
    }
}
