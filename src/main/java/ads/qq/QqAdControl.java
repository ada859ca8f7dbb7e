/*
 * Drives the com.qq.e ad SDK for rewarded video, banner, interstitial and splash ads on top of the
 * shared AdControl base, and reports outcomes to myHandler as numbered Message codes. Rewarded
 * video works as a small state machine. loadVideoAd creates one RewardVideoAD, and onVideoCached
 * sets hasCache. playVideoAd shows the ad only when it exists, is cached, and canPlayVideo was set
 * by showVideoAd; stopVideoAd clears that flag. Banner and interstitial objects are reused while
 * the posId stays the same and rebuilt otherwise. The splash ad fills mainContext.mSplashContainer
 * and removes the splash view once it is dismissed or no ad arrives.
 */
package ads.qq;

import ads.AdCfgObj;
import ads.AdControl;
import ads.AdDataObj;
import ads.AdsUtil;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import main.MainActivity;

import utils.EgretExternalInterface;

public class QqAdControl extends AdControl {

    //广告组件
    UnifiedBannerView bannerView;
    /**
     * Reused by showInterstitialAd while the posId is unchanged; otherwise it is destroyed and
     * replaced by getInterstitialAD.
     */
    UnifiedInterstitialAD interstitialAd;
    SplashAD splashAD;
    /**
     * Holds at most one pending reward video. While it is non-null, loadVideoAd returns early;
     * playVideoAd and onError set it back to null so that the next load can start.
     */
    private RewardVideoAD rewardVideoAD;
    /**
     * Set when showVideoAd found nothing playable, so that onVideoCached plays the ad as soon as
     * it is cached; it is cleared after each play attempt.
     */
    boolean showVideoAdAfterLoad = false;
    /**
     * Set by onReward and read by onADClose, so a close is reported and a new ad loaded only after
     * the reward was earned.
     */
    boolean rewardCompleted = false;

    /**
     * Reset by each loadVideoAd and set by onVideoCached, so playVideoAd never shows a video that
     * has not finished caching.
     */
    private boolean hasCache = false;
    /**
     * Set by showVideoAd and cleared by stopVideoAd, so a video that finishes caching after the
     * game stopped asking for it is not played.
     */
    private boolean canPlayVideo = false;

    @Override
    public void initSdk(MainActivity context, EgretExternalInterface extInfc, AdCfgObj cfg, boolean frontLoadVideoAd, int orientation, AdsUtil myHandler) {
        super.initSdk(context, extInfc, cfg, frontLoadVideoAd, orientation, myHandler);
        // With frontLoadVideoAd, a reward video is requested at start-up using a fresh AdDataObj
        // and the orientation stored by the base initSdk, so a later showVideoAd can play it at
        // once.
        if(frontLoadVideoAd){
            loadVideoAd(new AdDataObj(), this.orientation);
        }
    }

    //播放视频广告
    public boolean playVideoAd() {
        // All three conditions must hold. Otherwise false is returned, no message is sent, and the
        // ad object is kept for a later attempt.
        if ((rewardVideoAD != null) && hasCache && canPlayVideo) {
            // Code 1 is sent before the hasShown and expiry check, so it goes out even when the ad
            // then proves unplayable and false is returned.
            Message message = new Message();
            message.what = 1;
            myHandler.sendMessage(message);


            boolean shown = false;
            // A reward video can be played only once, and only before it expires; the 1000 ms
            // margin skips an ad that would expire while it is starting.
            if (!rewardVideoAD.hasShown() && SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - 1000)) {
                rewardVideoAD.showAD();
                Message message1 = new Message();
                message1.what = 6;
                myHandler.sendMessage(message1);
                shown = true;
            }
            // The ad object is dropped whether or not it was shown, because a shown or expired ad
            // cannot be played again; the next loadVideoAd is then free to create a new one.
            rewardVideoAD = null;
            showVideoAdAfterLoad = false;
            return shown;
        }
        return false;
    }

    @Override
    public void showVideoAd(AdDataObj videoAdDataObj) {
        super.showVideoAd(videoAdDataObj);
        Message message = new Message();
        message.what = 13;
        message.obj="qq";
        myHandler.sendMessage(message);

        // canPlayVideo is set first so that an already cached ad can play now. When playVideoAd
        // returns false, the request is remembered and a load is started, and onVideoCached later
        // completes the show. If an ad object is still loading, loadVideoAd returns early and that
        // ad's onVideoCached does the work.
        canPlayVideo = true;
        // 如果 hasShown 返回 true，说明该广告对象曾经用于播放，不能重复用于播放
        if (!playVideoAd()) {
            showVideoAdAfterLoad = true;
            loadVideoAd(videoAdDataObj, this.orientation);
        }
    }

    @Override
    public void stopVideoAd() {
        super.stopVideoAd();
        Message message = new Message();
        message.what = 2;
        message.obj="qq";
        myHandler.sendMessage(message);
        // Clearing canPlayVideo makes a later onVideoCached call playVideoAd without showing
        // anything; showVideoAdAfterLoad stays set.
        canPlayVideo = false;
    }


    //banner

    @Override
    public void showBannerAd(AdDataObj bannerAdDataObj) {
        // The previous data object is captured before super.showBannerAd runs, so
        // createAndShowBanner can compare the old posId with the new one.
        AdDataObj oldBannerAdDataObj = this.bannerAdDataObj;
        super.showBannerAd(bannerAdDataObj);
        createAndShowBanner(bannerAdDataObj,oldBannerAdDataObj);
        // Example: for a 1080x1920 root layout, a non-zero y gives 1920 - 1080/6.4 = 1751.25,
        // leaving a 168.75-pixel strip at the bottom. loadAD is called on every show, even when
        // the existing view is reused.
        if(bannerView!=null){
            bannerView.loadAD();
            // A y of 0 pins the banner to the top; any other value pins it to the bottom, assuming
            // a 6.4:1 banner.
            if (this.bannerAdDataObj.y == 0)
                bannerView.setY(0);
            else
                bannerView.setY(mainContext.rootLayout.getHeight() - mainContext.rootLayout.getWidth() / 6.4f);
        }
    }

    @Override
    public void hideBannerAd() {
        super.hideBannerAd();
        removeBanner();
    }

    private void removeBanner() {
        // The view is destroyed before it is detached. If detaching throws, for example because
        // getParent returns null, a toast is shown and the view is moved off-screen to x 10000
        // instead. The field is cleared either way, so the next show builds a new view.
        if (null != bannerView) {
            bannerView.destroy();
            try {
                bannerView.setVisibility(View.INVISIBLE);
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            } catch (Exception ex) {
                Toast.makeText(mainContext, "removeBanner 失败！", Toast.LENGTH_LONG).show();
                bannerView.setX(10000);
            }
            bannerView = null;
        }
    }

    @Override
    public void showInterstitialAd(AdDataObj interstitialAdDataObj) {
        // As with banners, the old data object is taken before the base call. The interstitial
        // shows itself from onADReceive, so loadAD is the whole show path.
        AdDataObj oldInterstitialAdDataObj = this.interstitialAdDataObj;
        super.showInterstitialAd(interstitialAdDataObj);
        getInterstitialAD(interstitialAdDataObj, oldInterstitialAdDataObj);
        if(interstitialAd!=null) {
            interstitialAd.loadAD();
        }
    }

    @Override
    public void loadVideoAd(AdDataObj videoAdDataObj, final int orientation) {
        // The method returns when the base videoState is 1 or an ad object already exists, so only
        // one RewardVideoAD is loading or waiting at a time.
        if(videoState == 1){
            return;
        }
        if(rewardVideoAD!=null){
            return ;
        }

        super.loadVideoAd(videoAdDataObj, orientation);

        // The new ad is not playable until its onVideoCached sets this flag again.
        hasCache = false;

        // A portrait configuration maps to VERTICAL and every other value maps to HORIZONTAL. The
        // activity orientation is then locked to match before the ad is built.
        int adOrientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            adOrientation = VERTICAL;
        } else {
            adOrientation = HORIZONTAL;
        }

        if (adOrientation == VERTICAL) {// 竖屏
            mainContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (adOrientation == HORIZONTAL) {//横屏
            mainContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The listener captures videoAdDataObj, so the reload after a rewarded close reuses the
        // same posId.
        rewardVideoAD = new RewardVideoAD(mainContext, adCfgObj.appId, videoAdDataObj.posId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
            }

            @Override
            public void onVideoCached() {
                // Playing from here is what completes a showVideoAd call that found no cached ad.
                hasCache = true;
                if (showVideoAdAfterLoad) {
                    playVideoAd();
                }
            }

            @Override
            public void onADShow() {
            }

            @Override
            public void onADExpose() {
                // 广告曝光
            }

            @Override
            public void onReward() {
                rewardCompleted = true;

            }

            @Override
            public void onADClick() {
                // 广告点击
                Message message = new Message();
                message.what = 3;
                myHandler.sendMessage(message);
            }

            @Override
            public void onVideoComplete() {
                // 视频播放完毕
            }

            @Override
            public void onADClose() {
                // 激励视频关闭
                if (rewardCompleted) {
                    // Only a rewarded close sends code 4 and starts a new load. The load is
                    // possible because playVideoAd already set rewardVideoAD to null.
                    // rewardCompleted is reset for the next ad, and a close without a reward sends
                    // and loads nothing.
                    Message message = new Message();
                    message.what = 4;
                    myHandler.sendMessage(message);
                    loadVideoAd(videoAdDataObj, QqAdControl.this.orientation);
                    rewardCompleted = false;
                }

            }

            @Override
            public void onError(AdError adError) {
                // 广告出错

                Toast.makeText(mainContext, "onError: " + adError.getErrorMsg(), Toast.LENGTH_LONG).show();
                // The failed ad holds no cache; dropping it lets the next loadVideoAd request a new one.
                rewardVideoAD = null;
                // Code 2 tagged "qq" is the same message that stopVideoAd sends.
                Message message = new Message();
                message.what =2;
                message.obj="qq";
                myHandler.sendMessage(message);

            }
        });
        // Loading is asynchronous, and its results arrive only through the listener above.
        rewardVideoAD.loadAD();


    }

    private UnifiedBannerView createAndShowBanner(AdDataObj bannerAdDataObj,AdDataObj oldBannerAdDataObj) {
        // The existing view is kept only when the old posId equals the new one; a null old data
        // object or a different posId removes the view and builds a new one. The old posId must be
        // non-null for equals to be called.
        if (bannerView != null && oldBannerAdDataObj != null && oldBannerAdDataObj.posId.equals(bannerAdDataObj.posId)) {
            return bannerView;
        } else {
            removeBanner();
        }
        // The listener posts code 11 when no ad is available, 10 on receive and 12 on click; the
        // other callbacks only log.
        bannerView = new UnifiedBannerView(mainContext,adCfgObj.appId,bannerAdDataObj.posId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                Message message = new Message();
                message.what = 11;
                myHandler.sendMessage(message);
            }

            @Override
            public void onADReceive() {

                Log.i("AD_DEMO", "onADReceive");

                Message message = new Message();
                message.what = 10;
                myHandler.sendMessage(message);
            }

            @Override
            public void onADExposure() {
                Log.i("AD_DEMO", "onADExposure");
            }

            @Override
            public void onADClosed() {
                Log.i("AD_DEMO", "onADClosed");
            }

            @Override
            public void onADClicked() {
                Log.i("AD_DEMO", "onADClicked");

                Message message = new Message();
                message.what = 12;
                myHandler.sendMessage(message);
            }

            @Override
            public void onADLeftApplication() {
                Log.i("AD_DEMO", "onADLeftApplication");
            }

            @Override
            public void onADOpenOverlay() {
                Log.i("AD_DEMO", "onADOpenOverlay");
            }

            @Override
            public void onADCloseOverlay() {
                Log.i("AD_DEMO", "onADCloseOverlay");
            }
        });
        // The refresh interval is set, and the view added to rootLayout, before showBannerAd
        // positions it.
        bannerView.setRefresh(10);
        mainContext.rootLayout.addView(bannerView);
        return bannerView;
    }

    private UnifiedInterstitialAD getInterstitialAD(AdDataObj interstitialAdDataObj,AdDataObj oldInterstitialAdDataObj) {
        // The same reuse rule as for banners applies, but a replaced ad is destroyed here rather
        // than in a helper.
        if (interstitialAd != null && oldInterstitialAdDataObj != null && oldInterstitialAdDataObj.posId.equals(interstitialAdDataObj.posId)) {
            return interstitialAd;
        } else {

            if (interstitialAd != null) {
                interstitialAd.destroy();
                interstitialAd = null;
            }
        }
        // The listener sends code 7 after showing a received ad, 8 when no ad is available and 9
        // on click; interstitialAd is read inside the callbacks, so they use whichever object the
        // field holds at that moment.
        interstitialAd = new UnifiedInterstitialAD(mainContext,adCfgObj.appId,interstitialAdDataObj.posId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                interstitialAd.show();

                Log.d("AD_DEMO", "eCPM = " + interstitialAd.getECPM() + " , eCPMLevel = " + interstitialAd.getECPMLevel());

                Message message = new Message();
                message.what = 7;
                myHandler.sendMessage(message);
            }

            @Override
            public void onVideoCached() {
                Log.i("AD_DEMO", "onVideoCached");
            }

            @Override
            public void onNoAD(AdError adError) {

                Message message = new Message();
                message.what = 8;
                myHandler.sendMessage(message);
            }

            @Override
            public void onADOpened() {
                Log.i("AD_DEMO", "onADOpened");
            }

            @Override
            public void onADExposure() {
                Log.i("AD_DEMO", "onADExposure");
            }

            @Override
            public void onADClicked() {
                Log.i("AD_DEMO", "onADClicked : " + (interstitialAd.getExt() != null ? interstitialAd.getExt().get("clickUrl") : ""));

                Message message = new Message();
                message.what = 9;
                myHandler.sendMessage(message);
            }

            @Override
            public void onADLeftApplication() {
                Log.i("AD_DEMO", "onADLeftApplication");
            }

            @Override
            public void onADClosed() {
                Log.i("AD_DEMO", "onADClosed");
            }
        });
        return interstitialAd;
    }
    @Override
    public boolean showSplashAd(AdDataObj splashAdDataObj){
        super.showSplashAd(splashAdDataObj);
        // A null or empty posId returns false without creating an ad.
        if (splashAdDataObj.posId == null || splashAdDataObj.posId.equals("")) {
            return false;
        }
        // The time allowed for fetching the splash ad; 0 leaves it to the SDK's default.
        int fetchDelay = 0;
        // onNoAD and onADDismissed both call goToMainActivity, so the splash view is removed
        // whether or not an ad was shown.
        splashAD = new SplashAD(mainContext, adCfgObj.appId,splashAdDataObj.posId, new SplashADListener() {

            @Override
            public void onNoAD(AdError error) {
                goToMainActivity();
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                Log.i("AD_DEMO", "SplashADFetch expireTimestamp:" + expireTimestamp);

            }

            @Override
            public void onADPresent() {
                Log.i("AD_DEMO", "SplashADPresent");
            }

            @Override
            public void onADClicked() {
                Log.i("AD_DEMO", "SplashADClicked clickUrl: " + (splashAD.getExt() != null ? splashAD.getExt().get("clickUrl") : ""));
            }

            @Override
            public void onADTick(long millisUntilFinished) {

                Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");

            }

            @Override
            public void onADExposure() {
                Log.i("AD_DEMO", "SplashADExposure");
            }

            @Override
            public void onADDismissed() {
                Log.i("AD_DEMO", "SplashADDismissed");

                goToMainActivity();
            }
        }, fetchDelay);
        // fetchAndShowIn both fetches the ad and displays it in the container, so true only means
        // the request started.
        splashAD.fetchAndShowIn(mainContext.mSplashContainer);
        return true;
    }

    private void goToMainActivity(){
        mainContext.removeSplashView();
    }

}
