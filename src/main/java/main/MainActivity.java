/*
 * Shows a loading screen of five dots that a background thread animates, then swaps in the game
 * page in an X5 WebView. Every UI change goes through myHandler, and each animation message also
 * checks whether the X5 core is ready, creating the WebView and its JavaScript bridge once. The
 * page then calls named native functions for logging, sharing a link to WeChat, joining a QQ
 * group, opening a browser and showing a reward video. The swap happens when the page calls
 * gameInited, or when the animation counter passes 50 with a WebView present; only the first of
 * these takes effect.
 */
package main;

import ads.tt.TtAdControl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.egret.launcher.syll.R;

import utils.Constants;
import utils.IWebViewCallback;
import utils.JjWebView;
import utils.Util;
import utils.WebViewJavaScript;
import utils.gamebox.req.ProtocolBase;

public class MainActivity extends Activity {
    /**
     * Codes for myHandler's Message.what; for the first two codes, arg1 carries the dot's view id.
     */
    private static final int TYPE_SELECTED = 1;
    private static final int TYPE_NO_SELECTED = 2;
    private static final int TYPE_GOTO_GAME_VIEW = 3;
    private static final int TYPE_SHOW_VIDEO_AD = 4;

    /**
     * Scales both axes to exactly 80 pixels whatever the aspect ratio. For example, 200 by 100
     * gives factors 0.4 and 0.8 and an 80 by 80 result. The source is recycled only when asked,
     * and shareToWx passes false.
     */
    public static Bitmap createBitmapThumbnail(Bitmap bitmap, boolean recycle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = 80;
        Matrix matrix = new Matrix();
        matrix.postScale((float) size / width, (float) size / height);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        if (recycle) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Number of dots cycled; it must not exceed the length of imgIDs, because IndexThread indexes
     * imgIDs up to count - 1.
     */
    private int count = 5;
    /**
     * Incremented by each select and unselect message handled before isStop; once it passes 50,
     * myHandler may open the game.
     */
    private int totalCount = 0;
    private int[] imgIDs = {R.id.widget0, R.id.widget1, R.id.widget2, R.id.widget3, R.id.widget4};
    /**
     * Set by goToGameView. IndexThread checks it only between full rounds of five, and myHandler
     * drops dot messages once it is true.
     */
    boolean isStop = false;

    private Gson gson = new Gson();

    private TtAdControl ttAdControl = new TtAdControl();

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        rootLayout = findViewById(R.id.rootLayout);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The preload screen is added full size over the activity layout; goToGameView removes it
        // later.
        preloadView = LayoutInflater.from(this).inflate(R.layout.main, null);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        layout.gravity = Gravity.CENTER;
        this.addContentView(preloadView, layout);

        for (int imgID : imgIDs) {
            ImageView imageView = this.findViewById(imgID);
            imageView.setBackgroundResource(R.drawable.progress_bg_small);
        }

        // Its messages also drive WebView creation, because myHandler checks the X5 core after
        // handling each one.
        new IndexThread().start();


        //注册微信
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, true);
        api.registerApp(Constants.APP_ID);
        // Re-registers the app whenever the refresh broadcast arrives; onDestroy unregisters this
        // receiver.
        registerReceiver(wxRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp(Constants.APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * Binds the names the page can call. gameInited and show_video_ad post to myHandler instead of
     * acting in the callback, so the view and ad work runs on the handler's thread.
     */
    private void setExternalInterfaces() {
        webViewJavaScript.setExternalInterface("callNative", new IWebViewCallback() {
            @Override
            public void callback(String s) {
                Log.d("Egret Launcher", s);
            }
        });
        webViewJavaScript.setExternalInterface("gameInited", new IWebViewCallback() {
            @Override
            public void callback(String s) {
                Log.d("Egret Launcher", s);

                Message msg = new Message();
                msg.what = TYPE_GOTO_GAME_VIEW;
                myHandler.sendMessage(msg);
            }
        });
        webViewJavaScript.setExternalInterface("shareToWx", new IWebViewCallback() {
            @Override
            public void callback(String s) {
                Log.d("Egret Launcher", s);
                // Gson fills ShareObj by field name. A missing flag or shareIconIndex stays 0,
                // which shares to a chat session with icon 0.
                ShareObj shareObj = gson.fromJson(s, ShareObj.class);
                shareToWx(shareObj.title, shareObj.desc, shareObj.url, shareObj.shareIconIndex, shareObj.flag);
            }
        });
        webViewJavaScript.setExternalInterface("add_qq_group", new IWebViewCallback() {
            @Override
            public void callback(String s) {
                Log.d("Egret Launcher", s);
                joinQQGroup(s);
            }
        });
        webViewJavaScript.setExternalInterface("openUrlByBrowser", new IWebViewCallback() {
            @Override
            public void callback(String url) {
                Log.d("Egret Launcher", url);
                openUrlByBrowser(url);
            }
        });
        webViewJavaScript.setExternalInterface("show_video_ad", new IWebViewCallback() {
            @Override
            public void callback(String url) {
                Log.d("Egret Launcher", url);
                Message msg = new Message();
                msg.what = TYPE_SHOW_VIDEO_AD;
                myHandler.sendMessage(msg);
            }
        });
    }

    private IWXAPI api;

    private BroadcastReceiver wxRefreshReceiver;

    private View preloadView;

    private WebView webView;

    /**
     * Returns at once when a WebView already exists, so the repeated calls from myHandler create
     * it only once. The bridge is registered as androidJsObj and gets its named callbacks here,
     * before goToGameView can use it.
     */
    public void createWebViewAndGotoUrl(String url) {

        if(webView != null)
            return;
        webView = new JjWebView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(webView, params);
        webView.loadUrl(url);

        this.webViewJavaScript = new WebViewJavaScript(webView);
        webView.addJavascriptInterface(webViewJavaScript, "androidJsObj");

        setExternalInterfaces();

    }

    private WebViewJavaScript webViewJavaScript;
    /**
     * 游戏加载完毕，前往游戏识图
     */
    public void goToGameView() {
        // preloadView becomes null below, so this body runs only once even though both the
        // gameInited path and the counter path call it.
        if (preloadView != null) {
            try{
                this.preloadView.setVisibility(View.INVISIBLE);
                ((ViewGroup)this.preloadView.getParent()).removeView(preloadView);
            }catch (Exception e){
                // When detaching the view throws, the view is moved far to the right instead.
                preloadView.setX(10000);
            }
            preloadView = null;

            // Stops the dot animation. The ad controller is then initialized with the bridge built
            // in createWebViewAndGotoUrl, which must already exist.
            isStop = true;


            //每次进入游戏是，创建广告
            ttAdControl.initSdk(this, this.webViewJavaScript, Constants.ttConfigStr);

            //设置apk信息
            ApkInfo apkInfo = new ApkInfo();
            apkInfo.curApkVersion = Constants.apkVersion;
            apkInfo.x5Version = QbSdk.getTbsVersion(this);
            // Sends the page a JSON object with curApkVersion and x5Version, whose keys come from
            // ApkInfo's field names.
            this.webViewJavaScript.callExternalInterface("setApkInfo", gson.toJson(apkInfo));
        }
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(MainActivity.this, R.style.DialogAlertTheme)
                .setTitle("您确定要退出游戏吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // System.exit(0) ends the whole process after finish, not just this
                        // activity.
                        finish();
                        System.exit(0);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();

    }

    /**
     * Field names become the JSON keys that goToGameView sends.
     */
    private class ApkInfo{
        int curApkVersion;
        //X5版本
        int x5Version;
    }

    /**
     * Each step lights dot i and resets the dot before it, then waits 500 ms. At i = 0 it wraps to
     * the last dot, so step 0 lights widget0 and resets widget4.
     */
    class IndexThread extends Thread {
        @Override
        public void run() {
            while (!isStop) {
                for (int i = 0; i < count; i++) {
                    Message msg = new Message();
                    msg.what = TYPE_SELECTED;
                    msg.arg1 = imgIDs[i];
                    myHandler.sendMessage(msg);
                    Message unselectMsg = new Message();
                    if (i == 0) {
                        unselectMsg.what = TYPE_NO_SELECTED;
                        unselectMsg.arg1 = imgIDs[count - 1];
                        myHandler.sendMessage(unselectMsg);
                    } else {
                        unselectMsg.what = TYPE_NO_SELECTED;
                        unselectMsg.arg1 = imgIDs[i - 1];
                        myHandler.sendMessage(unselectMsg);
                    }
                    SystemClock.sleep(500);
                }
            }
        }
    }

    private class ShareObj {
        String title;
        String desc;
        int flag;
        String url;
        int shareIconIndex;
    }

    public Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case TYPE_SELECTED:
                    // Dropping late dot messages after isStop also skips the counter and the
                    // checks after the switch.
                    if (MainActivity.this.isStop) {
                        return;
                    }
                    ImageView selectedImage = MainActivity.this.findViewById(msg.arg1);
                    selectedImage.setBackgroundResource(R.drawable.progress_go_small);
                    totalCount++;
                    break;
                case TYPE_NO_SELECTED:
                    if (MainActivity.this.isStop) {
                        return;
                    }
                    ImageView unselectedImage = MainActivity.this.findViewById(msg.arg1);
                    unselectedImage.setBackgroundResource(R.drawable.progress_bg_small);
                    totalCount++;
                    break;
                case TYPE_GOTO_GAME_VIEW:
                    goToGameView();

                    break;
                case TYPE_SHOW_VIDEO_AD:
                    showVideoAd();
                    break;
            }
            // Each animation step adds two, so the 51st handled message passes 50; that is the
            // select of step 26, about 12.5 s in. goToGameView then runs only if the WebView
            // exists.
            if (totalCount > 50 && webView != null) {
                goToGameView();
            }
            // Checked on every message; once the WebView exists, createWebViewAndGotoUrl returns
            // early.
            if (QbSdk.isTbsCoreInited()) {
                //实际接入时真实的地址
                createWebViewAndGotoUrl(Constants.gotoUrl);
            }
        }
    };

    /***
     * 分享到微信
     */
    public void shareToWx(String title, String desc, String url, int shareIconIndex, int flag) {
        // The thumbnail URL is shareImgDirUrl followed by share_icon_<index>.png, so index 2 gives
        // share_icon_2.png.
        String httpUrl = Constants.shareImgDirUrl + "share_icon_" + shareIconIndex + ".png";

        //微信以url链接的方式来分享应用
        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
        msg.title = title;
        msg.description = desc;

        try {
            // The image is read fully into memory, decoded, shrunk to 80 by 80 and passed to
            // Util.bmpToByteArray for thumbData. Only an IOException is caught, and it is reported
            // to the page through showAppMessage.
            BufferedInputStream bis = new BufferedInputStream(new URL(httpUrl).openStream(), Constants.IO_BUFFER_SIZE);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(baos, Constants.IO_BUFFER_SIZE);
            IOUtils.copy(bis, bos);
            bos.flush();
            byte[] bs = baos.toByteArray();

            Bitmap thumbBmp = BitmapFactory.decodeByteArray(bs, 0, bs.length);
            thumbBmp = createBitmapThumbnail(thumbBmp, false);
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  // 设置缩略图
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // A flag of 0 sends to a chat session; any other value posts to the timeline.
            req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        } catch (IOException e) {
            this.webViewJavaScript.callExternalInterface("showAppMessage", e.toString());
        }


    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, so each request gets a distinct
        // transaction string unless two are built in the same millisecond.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /***
     * 添加QQ群
     */
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is added as given at the end of the fixed URI.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));

        // Returns false on any exception while starting the activity; the add_qq_group callback
        // ignores the result.
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    public void openUrlByBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        intent.setData(Uri.parse(url));
        //能找到可打开的应用时，弹出选择器
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            //否则直接打开
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // 没有能打开该链接的应用
            }
        }
    }

    @Override
    protected void onStart() {
        // ProtocolBase.postRequest runs on every start of the activity, including returns from the
        // background, before super.onStart.
        ProtocolBase.postRequest(this);
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(wxRefreshReceiver);
        super.onDestroy();
    }

    public void showVideoAd() {
        Log.e("==", "====showVideoAd");
        // Reached from show_video_ad through myHandler. TtAdControl reads the config set by its
        // initSdk, so goToGameView must have run first.
        ttAdControl.showVideoAd();
    }

    private final boolean showFPS = true;
    /**
     * Set in onCreate; createWebViewAndGotoUrl adds the WebView to it.
     */
    private FrameLayout rootLayout = null;

    private Handler handler = new Handler();
}
