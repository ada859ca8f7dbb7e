/*
 * Holds app-wide static settings: the in-game version number, several server URLs, a JSON-like
 * config string for the ad SDK, the I/O buffer size and an app id.
 */
package utils;

/**
 * Every field is public static final, and even the concatenated ttConfigStr and IO_BUFFER_SIZE (2
 * * 1024 = 2048) are compile-time constants.
 */
public class Constants {

    //应用在游戏中的版本号
    public final static int apkVersion = 3;
    // 额外补充的请求头
    public final static String extraHeadersUrl = "http://www.sample-studio.example";
    // 分享图片存放在服务器中的地址
    public final static String shareImgDirUrl = "http://static-cdn.sample-studio.example/syll/resource/images/share/";

    //  初始化穿山甲配置,追加appName
    //  appId = 应用id, codeId = 中插广告id
    public final static String ttConfigStr = "{" +
            "'appName':'" + "英雄也疯狂" + "', " +
            "'appId':'YOUR_TT_APP_ID', " +
            "'codeId':'YOUR_TT_CODE_ID', " +
            "'orientation':1, " +
            "'preLoadVideoAd':true" +
    "}";
    /**
     * Buffer length in bytes.
     */
    public final static int IO_BUFFER_SIZE = 2 * 1024;
    public final static String gotoUrl = "http://www.sample-studio.example/mine.play?gameId=122&isFromApk=1";
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
