/*
 * Declares the contract an ad plugin implements: it shows or hides several kinds of ads for a
 * given ad ID and activity, receives pause, resume and destroy calls, and takes banner and native
 * configuration. It also loads custom ads that report through a listener, opens another
 * application, and requests permissions.
 */
package cn.veltefen.sdk.plugin.interfaces;

import android.app.Activity;
import android.app.Application;
import android.widget.LinearLayout;

import cn.veltefen.sdk.entity.BannerConfig;
import cn.veltefen.sdk.entity.NativeConfig;
import cn.veltefen.sdk.entity.PlayResult;
import cn.veltefen.sdk.listener.IVeltefenAdListener;

/**
 * Ad模块接口
 */
public interface IVeltefenAd extends IVeltefenPlugin{

    /**
     * 展示广告
     * @param adId 广告ID
     * @param activity Android activity对象
     */
    void showAd(String adId, Activity activity);

    /**
     * These lifecycle calls take no activity or ad ID, so an implementation must keep any ad state
     * they act on itself.
     */
    void onPause();
    void onResume();
    void onDestroy();

    void showInterstalAd(String adId, Activity activity);

    void showNativeAd(String adId, Activity activity);

    /**
     * This is the only show method that returns something, a PlayResult, to its caller.
     */
    PlayResult showRewardAd(String adId, Activity activity);

    /**
     * The config takes no ad ID or activity, so this contract does not tie it to one placement.
     */
    void setBannerConfig(BannerConfig config);

    void setNativeConfig(NativeConfig config);
    /**
     * 加载广告插件自定义的广告
     */
    void loadVeltefenCustomAds(int type, String adId, IVeltefenAdListener adListener);

    /**
     * 隐藏自定义广告广告位
     */
    void hideNativeAdView(String adId, Activity activity);

    /**
     * Show and hide for native banners take the same ad ID and activity pair.
     */
    void showNativeBannerAd(String adId, Activity activity);
    void hideNativeBannerView(String adId, Activity activity);

    /**
     * 打开指定应用
     */
    void openApplication(Activity activity, String packageName, String className, String action);

    /**
     * 请求权限
     */
    void requestPermissionIfNecessary(Application application);

    /**
     * 显示广告插件自定义的公用广告
     */
    void showBaseNativeAds(LinearLayout adLayout);

    /**
     * 隐藏广告插件自定义的公用广告
     */
    void hideBaseNativeAdView();
}
