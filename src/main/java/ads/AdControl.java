/*
 * Base for ad controllers that report ad events to the web page. A subclass stores a
 * WebViewJavaScript bridge and posts VIDEO_* codes to myHandler. The handler maps each code to a
 * named callExternalInterface call, and for a closed video it passes "1" or "0" to say whether the
 * reward was earned. The three public methods are empty hooks that subclasses override.
 */
package ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;

import utils.WebViewJavaScript;

public class AdControl {
    /**
     * Values of Message.what posted to myHandler; the switch ignores any code outside 1 to 5.
     */
    protected static final int VIDEO_LOADED = 1;
    protected static final int VIDEO_ERROR = 2;
    protected static final int VIDEO_CLICK = 3;
    protected static final int VIDEO_CLOSE_GET = 4;
    protected static final int VIDEO_CLOSE_NO_GET = 5;

    protected WebViewJavaScript webViewJavaScript;

    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;

    protected Gson gson = new Gson();

    public void initSdk(Activity mainContext, WebViewJavaScript webViewJavaScript, String configJsonStr){
    }
    public void showVideoAd(String codeId) {
    }

    public void showBannerAd() {
    }


    /**
     * Bound to the Looper of the thread that builds the object. webViewJavaScript must be set
     * before any code arrives, because every case dereferences it.
     */
    public Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VIDEO_LOADED:
                    webViewJavaScript.callExternalInterface("on_apk_video_loaded", "");
                    break;
                case VIDEO_ERROR:
                    webViewJavaScript.callExternalInterface("on_apk_video_error", "");
                    break;
                case VIDEO_CLICK:
                    // 视频广告被点击
                    webViewJavaScript.callExternalInterface("on_apk_video_click", "");
                    break;
                case VIDEO_CLOSE_GET://广告关闭，并发放奖励
                    webViewJavaScript.callExternalInterface("on_apk_video_close", "1");
                    break;
                case VIDEO_CLOSE_NO_GET://广告关闭，没有发放奖励
                    webViewJavaScript.callExternalInterface("on_apk_video_close", "0");
                    break;
            }
        }
    };
}
