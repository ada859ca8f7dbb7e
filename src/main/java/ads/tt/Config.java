package ads.tt;

/**
 * Gson fills these fields by name from the ad configuration JSON string.
 */
class Config {
    String appName;
    boolean preLoadVideoAd;//是否预加载激励视频广告
    String codeId;
    int orientation;
    String appId;
}
