/*
 * A lazy singleton holding the last successful login reply. Login sends the request through
 * GameNetMgr and validates the parsed reply. It then stores the reply, stamps the elapsed clock,
 * gives the key to GameNetMgr and the binding info to AppGlobalData, and only after that calls
 * back. getNowTime combines the stored nowTime and the stamp to follow the server clock.
 */
package velmetia.demo.bulesky.gameuser;

import android.os.SystemClock;

import velmetia.demo.bulesky.gameuser.bean.UserLoginBean;
import velmetia.demo.bulesky.gameuser.interfaces.IGameNetCallBack;
import velmetia.demo.bulesky.gameuser.net.GameNetMgr;
import velmetia.demo.bulesky.gameuser.net.GameNetName;
import velmetia.demo.bulesky.global.AppGlobalData;
import velmetia.demo.bulesky.utils.JsonUtils;
import velmetia.demo.bulesky.utils.LogUtil;

/** The game server's user: login, the login reply, the server's clock. */
public class GameUserMgr {
    private static GameUserMgr mInstance;

    private UserLoginBean userLoginBean;
    /** elapsedRealtime when the login reply arrived, to move the server's nowTime on. */
    private long loginElapsed;

    public static GameUserMgr getInstance() {
        if (mInstance == null) {
            mInstance = new GameUserMgr();
        }
        return mInstance;
    }

    /** null before the first successful login. */
    public UserLoginBean getUserLoginBean() {
        return userLoginBean;
    }

    /**
     * Logs in with the SDK's device id. On success the reply is kept, its key encodes the later
     * requests, and the callback gets the reply's text; an error code in the reply, or a reply
     * that can't be read, goes to Error.
     */
    public void Login(IGameNetCallBack callBack) {
        GameNetMgr.getInstance().sendMsg(GameNetName.userLogin, null, false, new IGameNetCallBack() {
            @Override
            public void Success(String data) {
                UserLoginBean bean;
                try {
                    // A parse exception counts as a null reply, so unreadable text ends in Error
                    // instead of throwing.
                    bean = JsonUtils.fromJson(data, UserLoginBean.class);
                } catch (RuntimeException e) {
                    bean = null;
                }
                if (bean == null || bean.error != 0 || bean.sk == null) {
                    LogUtil.e("GameUserMgr::Login->" + data);
                    // Code 0 when the reply could not be parsed, otherwise the reply's own error
                    // code. msg is always the raw reply text.
                    callBack.Error(bean == null ? 0 : bean.error, data);
                    return;
                }
                userLoginBean = bean;
                // elapsedRealtime, not wall time, so changing the device clock does not shift the
                // derived server time.
                loginElapsed = SystemClock.elapsedRealtime();
                GameNetMgr.getInstance().setATK(bean.sk);
                AppGlobalData.xmWXUserLoginResult = bean.userBindInfo;
                callBack.Success(data);
            }

            @Override
            public void Error(int code, String msg) {
                callBack.Error(code, msg);
            }
        });
    }

    /** The server's time in epoch ms: the login reply's nowTime moved on since, else the device's clock. */
    public long getNowTime() {
        if (userLoginBean == null || userLoginBean.nowTime == 0) {
            return System.currentTimeMillis();
        }
        // For example, nowTime 1,000,000 with login at elapsed 5,000 and now elapsed 65,000
        // returns 1,060,000.
        return userLoginBean.nowTime + SystemClock.elapsedRealtime() - loginElapsed;
    }
}
