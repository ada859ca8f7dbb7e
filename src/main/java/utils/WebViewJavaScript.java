/*
 * Bridges a WebView and Java both ways: page script calls call(name, data), which runs the handler
 * registered under that name, and Java calls the page's invokeCallback by loading a javascript:
 * URL.
 */
package utils;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import java.util.HashMap;

public class WebViewJavaScript {
    WebView webView;
    public WebViewJavaScript(WebView webView) {
        this.webView = webView;
    }
    HashMap<String ,IWebViewCallback> mapCallback=new HashMap<String, IWebViewCallback>();
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void call(String name,String data){
        // The name must already be registered, since get returns null otherwise.
        mapCallback.get(name).callback(data);
    }
    public void setExternalInterface(String name,IWebViewCallback callback){
        // Each name may be registered once; a second registration throws an Error rather than
        // replacing the handler.
        if(mapCallback.get(name)!=null){
            throw  new Error("重复注册JS接口！");
        }
        mapCallback.put(name,callback);
    }
    public void callExternalInterface(String name, String data) {
        // arguments are passed as escaped JS string literals
        String url = "javascript:invokeCallback(" + JSONObject.quote(name) + "," + JSONObject.quote(data) + ")";
        webView.loadUrl(url);
    }
}
