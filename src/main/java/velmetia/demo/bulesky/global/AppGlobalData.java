/*
 * Mutable static fields, written by whichever code learns each value. Strings start empty rather
 * than null.
 */
package velmetia.demo.bulesky.global;

import velmetia.demo.bulesky.gameuser.bean.WXBindInfo;

/** What the app learns while it runs: the SDK account, the channel, the app's own data. */
public class AppGlobalData {
    /** The SDK's device id; the game server's openId. */
    public static String xmDeviceId = "";
    public static String xmUserId = "";
    /**
     * DemoApplication reads this when it starts the ad SDK, so the SDK gets the value held at that
     * moment.
     */
    public static String channelCode = "";
    /** Organic install (no paid channel): the app runs in review mode. */
    public static boolean isNatureChannel = false;
    /**
     * Both this and packageName are set in DemoApplication.onCreate.
     */
    public static String versionName = "";
    public static String packageName = "";
    public static String OAID = "";
    public static String marketingPlatform = "";
    public static int gameSelect = 0;
    /** The account's WeChat/Alipay binding, from the game server's login reply. */
    public static WXBindInfo xmWXUserLoginResult;
}
