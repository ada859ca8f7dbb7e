/*
 * Mutable holder of ad settings; unset fields stay null, zero or false.
 */
package ads.qq;

class Config {
    String appName;
    String appId;
    String posId;
    //是否控制方向
    int orientation;

    //是否预读广告素材
    boolean preLoadVideoAd;
}
