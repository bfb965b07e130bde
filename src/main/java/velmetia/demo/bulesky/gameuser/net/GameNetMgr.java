/*
 * Sends POST requests to the game server and keeps the last response for each endpoint. sendMsg
 * first checks the game id and device id. It then builds a query string, either plain through
 * getMethodParam or encrypted with atk through getEncodeMethodParam, and uses that same string as
 * both the URL query and the body. On a response it decodes with atk when asked, caches the text
 * under the channel, and hands it to the callback. setATK must be called before any request with
 * needAtk true, because both the encoding and the decoding read atk.
 */
package velmetia.demo.bulesky.gameuser.net;

import android.net.Uri;
import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

import velmetia.demo.bulesky.gameuser.GameUserMgr;
import velmetia.demo.bulesky.gameuser.interfaces.IGameNetCallBack;
import velmetia.demo.bulesky.global.AppConfigDef;
import velmetia.demo.bulesky.global.AppGlobalData;
import velmetia.demo.bulesky.security.QMOHelperToServer;
import velmetia.demo.bulesky.utils.LogUtil;

public class GameNetMgr {
    private static final String TAG = "GameNetMgr ";
    //缓存消息
    private Dictionary<String,String> msgCache;

    //单例
    private static GameNetMgr mInstance;

    /**
     * This key is read again when the response arrives, so a change made between sending and
     * receiving decodes the response with the new key.
     */
    private String atk;      //密钥
    //----------------------------------生命周期---------------------------------------------------------
    /**
     * 获得单例
     * @return
     */
    public static GameNetMgr getInstance() {
        // The instance is created on the first call. The constructor is public, so other instances
        // with their own caches can also exist.
        if (mInstance == null) {
            mInstance = new GameNetMgr();
        }
        return mInstance;
    }

    /**
     * 构造
     */
    public GameNetMgr(){
        // A Hashtable rejects null keys and values. A null channel or null decoded text makes put
        // throw, and the response handler's catch turns that into Error(0, ...).
        msgCache = new Hashtable<>();
    }

    /**
     * 设置atk密钥
     * @param atk
     */
    public void setATK(String atk){
        this.atk = atk;
    }

    /**
     * Returns the last decoded body received for that channel, or null if none has arrived yet.
     */
    public String getCacheMsg(String key) { return msgCache.get(key); }

    /**
     * 发送请求
     * @param jsonParm
     */
    public void sendMsg(String channel, JSONObject jsonParm,boolean needAtk){
        // Runs without a callback, but a successful response is still cached.
        sendMsg(channel,jsonParm,needAtk,null);
    }

    public void sendMsg(final String channel, JSONObject jsonParm, final boolean needAtk, final IGameNetCallBack callBack){
        final String gameId = AppConfigDef.gameId;
        final String openId = AppGlobalData.xmDeviceId;

        // The method returns here without ever calling callBack, so a caller waiting on it hears
        // nothing.
        if(TextUtils.isEmpty(gameId) || TextUtils.isEmpty(openId)){
            LogUtil.e(TAG+channel+"sendMsg 系统参数错误");
            return;
        }

        if(null == jsonParm){
            jsonParm = new JSONObject();
        }

        String methodParam="";

        // The encrypted form adds openId, gameId and a timestamp into the caller's jsonParm before
        // encoding it.
        if(needAtk){
            methodParam = getEncodeMethodParam(jsonParm);
        }else{
            methodParam = getMethodParam(jsonParm);
        }


        LogUtil.i(TAG+"请求地址: "+ AppConfigDef.gameServerUrl+channel);
        LogUtil.i(TAG+"请求参数: "+methodParam);

        // The URL is the base address plus the channel, for example
        // "userLogin?parm=...&openId=...&gameId=...".
        OkHttpUtils
                .postString()
                .url(AppConfigDef.gameServerUrl+channel+"?"+methodParam)
                .content(methodParam)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.i(TAG+channel+" onError:"+e.getMessage());
                        if(null != callBack){
                            callBack.Error(id,e.getMessage());
                        }
                    }


                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            String strJsonData=response;
                            // The response is decoded before caching, so msgCache and the callback
                            // both receive the decoded text.
                            if(needAtk){
                                strJsonData = QMOHelperToServer.decodeString(response,atk);
                            }

                            msgCache.put(channel,strJsonData);
                            LogUtil.i(TAG+channel+" onResponse:"+strJsonData);

                            if(null != callBack){
                                callBack.Success(strJsonData);
                            }
                        }catch (Exception e){
                            if(null != callBack){
                                callBack.Error(0,"解析出错");
                            }
                        }
                    }
                });
    }

    /**
     * This mutates the passed object. The result has the form "parm=<encrypted
     * json>&openId=..&gameId..", and only the parm part is encrypted.
     */
    private String getEncodeMethodParam(JSONObject jsonParm){
        if(null == jsonParm){
            return "";
        }

        final String gameId = AppConfigDef.gameId;
        final String openId = AppGlobalData.xmDeviceId;

        try {
            jsonParm.put("openId",openId);
            jsonParm.put("gameId",gameId);
            // The timestamp comes from GameUserMgr and is sealed inside the encrypted payload.
            jsonParm.put("timeStramp",GameUserMgr.getInstance().getNowTime());
        }catch (JSONException e){
            e.printStackTrace();
        }

        String encodeStr = QMOHelperToServer.encodeString(jsonParm.toString(),atk);

        return "parm="+encodeStr+"&openId="+openId+"&gameId="+gameId;
    }

    /**
     * Each value is URL-encoded, so a '&' or '=' in it stays in its value. {"a":1,"b":"x&y"} gives
     * "parm=a=1&b=x%26y&openId=..&gameId=.."; an empty object gives "parm=&openId=..&gameId=..".
     */
    private String getMethodParam(JSONObject jsonParm){
        if(null == jsonParm){
            jsonParm = new JSONObject();
        }

        // Pairs are joined in the order the JSONObject yields its keys. Keys are not URL-encoded.
        Iterator iterator = jsonParm.keys();
        String key = null;
        String value = null;
        String methodParam = "";

        try {
            while (iterator.hasNext()) {
                key = (String) iterator.next();
                value = jsonParm.getString(key);
                methodParam += key + "=" + Uri.encode(value) + "&";
            }

            // This removes the separator left after the last pair. An empty object leaves the
            // string as "".
            if (methodParam.endsWith("&")) {
                methodParam = methodParam.substring(0, methodParam.length() - 1);
            }

        }catch (JSONException e){
            e.printStackTrace();
        }


        final String gameId = AppConfigDef.gameId;
        final String openId = AppGlobalData.xmDeviceId;

        methodParam = "parm="+methodParam+"&openId="+openId+"&gameId="+gameId;

        return methodParam;
    }

}
