/*
 * Static settings fixed when the class loads. The two server URLs are computed once from
 * ServerSettings, so later changes there are not seen here.
 */
package velmetia.demo.bulesky.global;

import com.telmeno.core.base.net.ServerSettings;

/** The app's settings. The addresses come from ServerSettings. */
public class AppConfigDef {
    /**
     * Also passed to the ad SDK as its product id.
     */
    public static String gameId = "velmetia_demo";
    public static String gameName = "Velmetia";
    /** Ends with "/": the game server's channel names follow it. */
    public static String gameServerUrl = ServerSettings.gameServerUrl();
    /** Where the game page's files are served. */
    public static String hotUpdateUrl = ServerSettings.gameServerUrl() + "web/";
    /** The launch splash preloaded before the game config is read. */
    public static String splashId = "20096";
    /** The Baidu ad SDK's app id. */
    public static String baiduAppId = "velmetia_demo";
    /**
     * Passed as the ad SDK's debug flag in DemoApplication.
     */
    public static boolean debug = true;
}
