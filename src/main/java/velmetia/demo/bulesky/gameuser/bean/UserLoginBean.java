package velmetia.demo.bulesky.gameuser.bean;

import org.json.JSONObject;

/**
 * Field holder for the login reply; the time fields are epoch milliseconds.
 */
public class UserLoginBean {
    public int error;
    public int LoginDayCount;
    public String sk;
    public boolean isBind;
    public long CreateTime;//用户创建时间（毫秒
    public long nowTime;//当前时间（毫秒
    public int MAINMONEY;//新用户 主钱包余额
    public JSONObject dangermap;//危险品仓库
    public int NewPlayerMainMoney;//新用户总金额
    public int NewPlayerStatus;//1-新用户 每日可以获取奖励，过期后，每天不可以获取奖励
    public boolean isBindAli;//是否绑定支付宝
    public long ttTime;//每日0点零时的当前时间（毫秒
    public WXBindInfo userBindInfo;//绑定信息
}
