/*
 * Constant names for stored preference entries, plus one endpoint address kept alongside them.
 * Every key string equals its field name, except AUDIENCE_JSONINFO_URL, which holds an address
 * instead of a key.
 */
package velmetia.demo.bulesky.global;

/**全局存储key*/
public class SharePreferenceKey {

    /**保存的XMiileMdu信息*/
    public static final String XMILE_PREFERENCES = "XMILE_PREFERENCES";
    /**设备获取到的数据*/
    public static final String DEVICEACTIVATE_DATA = "DEVICEACTIVATE_DATA";
    /**设备的OpenID*/
    public static final String XMUSERKEY_ = "XMUSERKEY_";
    /**人群带出参数System-user*/
    public static final String AUDIENCE_JSONINFO_URL = "https://developer.example/commerce_developer_service/api/audience/getAudienceJsonInfo";
    /**系统读取广告配置信息*/
    public static final String USER_CONFIG_DATA = "USER_CONFIG_DATA";

    /**abtest 配置缓存*/
    public static final String ABTEST_CONFIG_CACHE = "ABTEST_CONFIG_CACHE";

    public static final String LAST_PLAY_SPLASH_TIME = "LAST_PLAY_SPLASH_TIME";

    public static final String TODAY_PLAY_SPLASH_COUNT= "TODAY_PLAY_SPLASH_COUNT";

    /**微信数据*/
    public static final String WXUSER_INFO_KEY = "WXUSER_INFO_KEY";
    /**支付宝数据 */
    public static final String ALIPAYUSER_INFO_KEY = "ALIPAYUSER_INFO_KEY";
}
