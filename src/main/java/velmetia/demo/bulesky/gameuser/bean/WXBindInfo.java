/*
 * Four read-only fields with getters. GameUserMgr copies the login reply's instance into
 * AppGlobalData. Absent flags read as false.
 */
package velmetia.demo.bulesky.gameuser.bean;

/** The account's WeChat and Alipay binding, part of the login reply. */
public class WXBindInfo {
    private boolean bindWeixinFlag;
    private boolean bindAliFlag;
    private String weixinName;
    private String headImgUrl;

    public boolean isBindWeixinFlag() {
        return bindWeixinFlag;
    }

    public boolean isBindAliFlag() {
        return bindAliFlag;
    }

    public String getWeixinName() {
        return weixinName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }
}
