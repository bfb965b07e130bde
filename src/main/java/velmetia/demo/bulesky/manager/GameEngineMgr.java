package velmetia.demo.bulesky.manager;

import android.os.CountDownTimer;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import velmetia.demo.bulesky.bridge.NativeBridge;
import velmetia.demo.bulesky.gameuser.GameUserMgr;
import velmetia.demo.bulesky.global.AppConfigDef;
import velmetia.demo.bulesky.global.AppGlobalData;
import velmetia.demo.bulesky.passfalse.activity.PassFalseMainActivity;
import velmetia.demo.bulesky.utils.JsonUtils;
import velmetia.demo.bulesky.utils.LogUtil;
import velmetia.demo.bulesky.xmile.XMMgr;
import velmetia.demo.bulesky.xmile.report.ReportDef;
import velmetia.demo.bulesky.xmile.report.ReportUtil;

import zuo.biao.library.base.AppActivity;

//游戏启动流程管理
public class GameEngineMgr {

    private static final String TAG = "GameEngineMgr";


    private static GameEngineMgr mInstance;
    public static GameEngineMgr getInstance(){
        if(mInstance == null){
            mInstance = new GameEngineMgr();
        }
        return mInstance;
    }
    private ReadyData gameReady;// 游戏引擎是否启动完毕
    private ReadyData xmAccountReady;//小迈userid是否获取
    private ReadyData xmChannelReady;// 渠道是否准备完毕
    private ReadyData xmConfigReady;//小脉config是否获取
    private int hotLaunchCNT;

    private final int STARTCHECKDELAY = 200;
    private final int STARTCHECKLONG = 1000*60*1;
    public GameEngineMgr() {

    }

    //小迈配置是否获取
    public boolean isXmConfigReady() {
        if (xmConfigReady==null)
            return false;
        return xmConfigReady.isReady;
    }

    public void setXmConfigReady() {
        if( !xmConfigReady.isReady){
            LogUtil.i(TAG + "::setGameReady->小迈配置准备完毕");
            xmConfigReady.isReady = true;
            ReportUtil.reportByShenCe(ReportDef.JOINPREPARE,ReportDef.JOINPREPARE_KEY_POSTION,"901");
        }
    }

    public boolean isGameReady() {
        if (gameReady==null)
            return false;
        return gameReady.isReady;
    }

    public void setGameReady() {
        if(gameReady == null){
            gameReady = new ReadyData();
        }
        if( !gameReady.isReady){
            LogUtil.i(TAG + "::setGameReady->游戏引擎准备完毕");
            gameReady.isReady = true;
            ReportUtil.reportByShenCe(ReportDef.JOINPREPARE,ReportDef.JOINPREPARE_KEY_POSTION,"900");
        }
        runClientReadyback();
    }

    //小迈登录成功，且获取到有效account
    public boolean isXmAccountReady() {
        if (xmAccountReady==null)
            return false;
        return xmAccountReady.isReady;
    }

    public void setXmAccountReady() {
        if( !xmAccountReady.isReady){
            LogUtil.i(TAG + "::setXmAccountReady->小迈账号准备完毕");
            xmAccountReady.isReady = true;
            ReportUtil.reportByShenCe(ReportDef.JOINPREPARE,ReportDef.JOINPREPARE_KEY_POSTION,"902");
            runClientReadyback();
        }
    }

    public boolean isXmChannelReady() {
        if (xmChannelReady==null)
            return false;
        return xmChannelReady.isReady;
    }

    public void setXmChannelReady() {
        if( !xmChannelReady.isReady){
            LogUtil.i(TAG + "::setXmChannelReady->小迈渠道准备完毕");
            xmChannelReady.isReady = true;
            ReportUtil.reportByShenCe(ReportDef.JOINPREPARE,ReportDef.JOINPREPARE_KEY_POSTION,"903");
            runClientReadyback();
        }
    }

    public void init () {
        if(gameReady == null){
            gameReady = new ReadyData();
        }
        xmAccountReady = new ReadyData(3 * 1000);
        xmChannelReady = new ReadyData();
        xmConfigReady = new ReadyData(3 * 1000);
    }

    public void invoke (String js) {
        if(isGameReady()){
            NativeBridge.loadJSFunc(js);
        }else{
            LogUtil.e(TAG+"::invoke->游戏引擎还未启动");
        }
    }


    public void startCheck () {
        new CountDownTimer(STARTCHECKLONG, STARTCHECKDELAY) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(checkNeedRepeatData()){
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                cancel();
            }
        }.start();
    }


    //使用轮询的方法获取某些数据
    private boolean checkNeedRepeatData(){
        //依次检查 userid & config 是否有效
        if(checkXMUserIdReady()){
            if(checkXmConfigReady()){
                return true;
            }
        }
        return false;
    }

    //检查用户Id
    private boolean checkXMUserIdReady(){
        if(isXmAccountReady()){
            return true;
        }
        xmAccountReady.ReLoadTM += STARTCHECKDELAY;
        if(xmAccountReady.ReLoadTM >= xmAccountReady.ReLoadDelay){
            xmAccountReady.ReLoadTM = 0;
            LogUtil.i(TAG+"::checkXMUserIdReady->重新获取小迈账号");
            XMMgr.getInstance().getXMAccount();
        }
        return false;
    }


    //检查小迈的config
    private boolean checkXmConfigReady(){
        if(isXmConfigReady()){
            return true;
        }
        xmConfigReady.ReLoadTM += STARTCHECKDELAY;
        if(xmConfigReady.ReLoadTM >= xmConfigReady.ReLoadDelay){
            xmConfigReady.ReLoadTM = 0;
            LogUtil.i(TAG+"::checkXMUserIdReady->重新获取小迈配置");
            XMMgr.getInstance().getGameConfig(AppActivity.Inst,null);
        }
        return false;
    }

    public boolean isApplicationOnStart = false;
    public boolean isAppActivityOnResume = false;

    public void setApplicationOnStart(boolean isApplicationOnStart) {
        this.isApplicationOnStart = isApplicationOnStart;
    }

    public void setAppActivityOnResume(boolean isAppActivityOnResume) {
        this.isAppActivityOnResume = isAppActivityOnResume;
    }

    public void onPause() {
        if(isGameReady()){
            invoke("xm_jsbridge_onpause()");
        }
    }

    public void onResume() {
        if(isGameReady() && isAppActivityOnResume && isApplicationOnStart){
            invoke("xm_jsbridge_onresume()");
        }
    }


    public void runClientReadyback () {
        if(isGameReady() && isXmAccountReady() && isXmChannelReady()){
            LogUtil.i(TAG + "::runClientReadyback->all ready! ");
            JSONObject ret = new JSONObject();
            String strData = "";

            try {
                if(TextUtils.isEmpty(AppGlobalData.xmUserId)){
                    AppGlobalData.xmUserId = "" + System.currentTimeMillis();
                    LogUtil.i(TAG + "::runClientReadyback->xmUserId 未获取到,自动生成: "+ AppGlobalData.xmUserId);
                }

                ret.put("debug", AppConfigDef.debug);
                ret.put("gameid", AppConfigDef.gameId);
                ret.put("gameName", AppConfigDef.gameName);
                ret.put("hotupdateurl", AppConfigDef.hotUpdateUrl);
                ret.put("gameserverurl", AppConfigDef.gameServerUrl);
                ret.put("versionCode", AppGlobalData.versionName);
                ret.put("userId", AppGlobalData.xmUserId);
                ret.put("deviceId", AppGlobalData.xmDeviceId);
                ret.put("channelCode", AppGlobalData.channelCode);
                ret.put("isNatureChannel", AppGlobalData.isNatureChannel);
                ret.put("marketingPlatform", AppGlobalData.marketingPlatform);
                ret.put("isBindWx", AppGlobalData.xmWXUserLoginResult != null ? AppGlobalData.xmWXUserLoginResult.isBindWeixinFlag() : false);
                ret.put("isBindAli", AppGlobalData.xmWXUserLoginResult != null ? AppGlobalData.xmWXUserLoginResult.isBindAliFlag() : false);
                ret.put("wxUserName", AppGlobalData.xmWXUserLoginResult != null ? AppGlobalData.xmWXUserLoginResult.getWeixinName() : "用户未登录");
                ret.put("wxUserIcon", AppGlobalData.xmWXUserLoginResult != null ? AppGlobalData.xmWXUserLoginResult.getHeadImgUrl() : "");
                ret.put("packageName", AppGlobalData.packageName);
                ret.put("gameSelect", AppGlobalData.gameSelect);
                ret.put("nowTime", GameUserMgr.getInstance().getNowTime());
                ret.put("oaid", AppGlobalData.OAID);
                ret.put("hotLaunchCNT", hotLaunchCNT);
                ret.put("loginData", JsonUtils.toJSONObject(GameUserMgr.getInstance().getUserLoginBean()));

                strData = ret.toString();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("Exception:"+e.getMessage());
            }

            // 转义后放入单引号包裹的 JS 字符串
            invoke("xm_jsbridge_clientreadyback('" + strData.replace("\\", "\\\\").replace("'", "\\'") + "')");
            hotLaunchCNT++;

            try {
                JSONObject reportJson = new JSONObject();
                reportJson.put("game_version",AppGlobalData.versionName);
                reportJson.put("native",AppGlobalData.isNatureChannel); // 是否是自然渠道
                reportJson.put("channel_code",AppGlobalData.channelCode);// 上报渠道号
                ReportUtil.reportByShenCe(ReportDef.UNITY_LOGINPROCESS,reportJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            LogUtil.i(TAG + "::runClientReadyback->some data not ready! " +
                    "isGameReady:" + isGameReady() +
                    "isXmAccountReady:" +  isXmAccountReady() +
                    "isXmChannelReady:" +  isXmChannelReady());
        }
    }

    private void startPassCheckActivity (String data) {
        LogUtil.i(TAG+"::startPassCheckActivity->");
        AppActivity.Inst.startActivity(PassFalseMainActivity.createIntent(AppActivity.Inst));
        AppActivity.Inst.overridePendingTransition(0, 0);
    }

}
