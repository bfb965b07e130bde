/*
 * A lazy singleton whose Init asks the game server for a token and stores the reply's access_token
 * field. A reply without that field, or a request error, is only logged and leaves accessToken as
 * it was.
 */
package velmetia.demo.bulesky.baiduai;

import org.json.JSONException;
import org.json.JSONObject;

import velmetia.demo.bulesky.gameuser.interfaces.IGameNetCallBack;
import velmetia.demo.bulesky.gameuser.net.GameNetMgr;
import velmetia.demo.bulesky.gameuser.net.GameNetName;
import velmetia.demo.bulesky.utils.LogUtil;

/** The text-review service's access token, fetched from the game server after login. */
public class BaiduAIMgr {
    private static BaiduAIMgr inst;

    /**
     * null until a reply with access_token arrives; each successful Init overwrites it.
     */
    private String accessToken;

    public static BaiduAIMgr getInst() {
        if (inst == null) {
            inst = new BaiduAIMgr();
        }
        return inst;
    }

    public void Init() {
        // Sent with null data. The reply comes back through the callback, so accessToken is not
        // yet set when Init returns.
        GameNetMgr.getInstance().sendMsg(GameNetName.baiduToken, null, true, new IGameNetCallBack() {
            @Override
            public void Success(String data) {
                try {
                    accessToken = new JSONObject(data).getString("access_token");
                    LogUtil.i("BaiduAIMgr::Init->token " + accessToken);
                } catch (JSONException e) {
                    LogUtil.e("BaiduAIMgr::Init->" + data);
                }
            }

            @Override
            public void Error(int code, String msg) {
                LogUtil.e("BaiduAIMgr::Init->" + code + " " + msg);
            }
        });
    }
}
