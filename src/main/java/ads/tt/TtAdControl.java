/*
 * Loads and plays reward video ads through the ad SDK and reports each stage to the page by
 * posting codes to the inherited myHandler. initSdk must run first: it parses the JSON config,
 * initializes the SDK, creates the loader and can preload an ad. showVideoAd plays a held ad, or
 * it flags the request and starts a load whose callback calls showVideoAd again. When an ad
 * closes, the close code says whether the video finished and the next ad starts loading in the
 * background.
 */
package ads.tt;

import ads.AdControl;

import android.app.Activity;
import android.os.Message;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import utils.WebViewJavaScript;

public class TtAdControl extends AdControl{

    Activity mainContext;

    /**
     * Null until initSdk parses the JSON; showVideoAd and every reload read codeId and orientation
     * from it.
     */
    Config config;

    /**
     * The loaded ad not yet shown. onRewardVideoAdLoad sets it and showVideoAd clears it right
     * after showing, so each ad object is shown once.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    private boolean mHasShowDownloadActive = false;

    private TTAdNative mTTAdNative;

    //标记点击『观看广告』时候，视频是否加载完，如果未加载完，则完成加载了显示
    boolean showVideoAdAfterLoad = false;

    //播放是否完成
    boolean playCompleted = false;

    public void initSdk(Activity mainContext, WebViewJavaScript webViewJavaScript, String configJsonStr){
        this.mainContext = mainContext;
        this.webViewJavaScript = webViewJavaScript;
        // Gson returns null for a null or empty JSON string, and the next line then throws on
        // config.appName.
        config = gson.fromJson(configJsonStr, Config.class);
        TTAdManagerHolder.init(mainContext, config.appName, config.appId);
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        ttAdManager.requestPermissionIfNecessary(mainContext);
        mTTAdNative = ttAdManager.createAdNative(mainContext);
        if(config.preLoadVideoAd){
            // Any orientation other than VERTICAL (1) is requested as HORIZONTAL, so a config
            // value of 0 or 3 becomes 2.
            loadVideoAd(config.codeId, config.orientation == VERTICAL ? VERTICAL : HORIZONTAL);
        }
    }
    public void showVideoAd() {
        // When called directly with an ad already held, it posts VIDEO_LOADED first. When called
        // from the load callback, showVideoAdAfterLoad is true and that callback has already
        // posted VIDEO_LOADED, so the page gets it only once.
        if (mttRewardVideoAd != null) {
            //在获取到广告后展示
            if (!showVideoAdAfterLoad) {
                Message msg = new Message();
                msg.what = VIDEO_LOADED;
                myHandler.sendMessage(msg);
            }
            mttRewardVideoAd.showRewardVideoAd(mainContext);
            mttRewardVideoAd = null;
            showVideoAdAfterLoad = false;
        } else {
            // Each call made while no ad is held starts another request; the flag makes whichever
            // load succeeds play at once.
            showVideoAdAfterLoad = true;
            loadVideoAd(config.codeId, config.orientation == VERTICAL ? VERTICAL : HORIZONTAL);
        }
    }

    public void showBannerAd() {

    }

    //请求广告
    private void loadVideoAd(String codeId, int orient) {
        //创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("游戏_道具") //奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setUserID("")//用户id,必传参数
                .setOrientation(orient)//设置横竖屏
                .build();
        //请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // showVideoAdAfterLoad keeps its value, so after a failed requested load the next
                // successful load still plays immediately.
                TToast.show(mainContext, message);
                Message msg = new Message();
                msg.what = VIDEO_ERROR;
                myHandler.sendMessage(msg);
            }

            //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
            @Override
            public void onRewardVideoCached() {

            }

            //视频广告的素材加载完毕，比如视频url等，在此回调后，可以播放在线视频，网络不好可能出现加载缓冲，影响体验。
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The page is told before the ad is stored, and both listeners are attached before
                // showVideoAd can play it at the end of this callback.
                Message msg = new Message();
                msg.what = VIDEO_LOADED;
                myHandler.sendMessage(msg);
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        playCompleted = false;
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Message msg = new Message();
                        msg.what = VIDEO_CLICK;
                        myHandler.sendMessage(msg);
                    }

                    @Override
                    public void onAdClose() {
                        Message msg = new Message();
                        // playCompleted is true only if onVideoComplete ran after onAdShow. A
                        // video closed before completion therefore gives VIDEO_CLOSE_NO_GET, and
                        // the page receives "0".
                        msg.what = playCompleted ? VIDEO_CLOSE_GET : VIDEO_CLOSE_NO_GET;
                        myHandler.sendMessage(msg);

                        //重新加载广告
                        loadVideoAd(config.codeId, config.orientation == VERTICAL ? VERTICAL : HORIZONTAL);

                        playCompleted = false;
                    }


                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                        playCompleted = true;
                    }

                    @Override
                    public void onVideoError() {

                    }

                    //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励梳理，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {

                    }
                });
                //播放广告
                if(showVideoAdAfterLoad){
                    showVideoAd();
                }


            }

        });
    }
}
