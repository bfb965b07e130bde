/*
 * Endpoint paths that GameNetMgr.sendMsg appends to the game server base URL. Each value is also
 * the key under which that endpoint's last response is cached.
 */
package velmetia.demo.bulesky.gameuser.net;

public class GameNetName {
    public static final String userLogin="userLogin";//游戏用户登录
    public static final String jpushOffline="jpush/offlinePush";//离线推送
    public static final String homeData="home";//首页数据
    public static final String baiduToken="baiduai/token";//文本审核token
    public static final String gameAdInfo="log/gameAdInfo";//广告上报
}
