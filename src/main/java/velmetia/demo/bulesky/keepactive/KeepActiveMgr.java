/*
 * Singleton that holds the notification, floating-window, push, widget and wallpaper helpers. Init
 * must run before onStop does anything: it creates the helpers, starts JPush with the given
 * context, and picks a random starting notification. Each onStop posts one of five notifications
 * in rotation and sends the push registration id to the offline-push endpoint. Before Init, the
 * helpers are null and both steps are skipped.
 */
package velmetia.demo.bulesky.keepactive;

import android.app.Activity;
import android.content.Context;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import velmetia.demo.application.DemoApplication;
import velmetia.demo.bulesky.gameuser.interfaces.IGameNetCallBack;
import velmetia.demo.bulesky.gameuser.net.GameNetMgr;
import velmetia.demo.bulesky.gameuser.net.GameNetName;
import velmetia.demo.bulesky.keepactive.module.floatwin.FloatWin;
import velmetia.demo.bulesky.keepactive.module.jpush.JPush;
import velmetia.demo.bulesky.keepactive.module.notific.Notific;
import velmetia.demo.bulesky.keepactive.module.wallpaper.WallPaper;
import velmetia.demo.bulesky.keepactive.module.widget.Widget;
import velmetia.demo.bulesky.utils.LogUtil;

public class KeepActiveMgr {
    private static KeepActiveMgr inst;

    //----------------------------------保活实例---------------------------------------------------------
    private WallPaper wallPaper;
    private Widget widget;
    private Notific notific;
    /**
     * Index of the next notification to show, kept in the range 0 to notificMax-1 across onStop
     * calls.
     */
    private int notificId;
    /**
     * This matches the five sendWifi cases in showRandomNotific. If the value were raised above 5,
     * the extra ids would fall to the default branch and repeat sendWifi0.
     */
    private int notificMax = 5;
    private JPush jPush;
    private FloatWin floatWin;

    public WallPaper getWallPaper() {
        return wallPaper;
    }

    public Widget getWidget() {
        return widget;
    }

    public Notific getNotific(){ return notific;}

    public JPush getJPush(){ return jPush; }

    public FloatWin getFloatWin(){
        return floatWin;
    }

    //----------------------------------生命周期---------------------------------------------------------

    /**
     * 获得单例
     *
     * @return
     */
    public static KeepActiveMgr getInst() {
        if (inst == null) {
            inst = new KeepActiveMgr();
        }
        return inst;
    }

    /**
     * 初始化自己
     *
     * @param context
     */
    public void Init(Context context) {
        //初始化保活的各个功能
        notific = new Notific();
        floatWin = new FloatWin();

        jPush = new JPush();
        jPush.init(context,true);
        widget =new Widget();
        wallPaper = new WallPaper();

        // nextInt(5) gives a value from 0 to 4, so the first notification shown differs from one
        // run to the next.
        notificId = new Random().nextInt(notificMax);
    }


    public void onStop(Activity activity){
        if (getNotific() != null) {
            // Each stop shows a notification and advances the rotation, so every stop changes
            // which one comes next.
            showRandomNotific(activity);
        }

        if(getJPush() != null){
            sendOfflinePush();
        }
    }

    /**
     * 随机发一个消息
     *
     * @param activity
     */
    private void showRandomNotific(Activity activity) {
        if (getNotific() == null) {
            return;
        }

        switch (notificId) {
            case 0:
                getNotific().sendWifi0(activity);
                break;
            case 1:
                getNotific().sendWifi1(activity);
                break;
            case 2:
                getNotific().sendWifi2(activity);
                break;
            case 3:
                getNotific().sendWifi3(activity);
                break;
            case 4:
                getNotific().sendWifi4(activity);
                break;
            // This branch can be reached only if notificId is outside 0 to 4, which the wrap below
            // prevents while notificMax is 5.
            default:
                getNotific().sendWifi0(activity);
                break;
        }

        // This wraps the rotation around: starting at 3, successive stops show 3, 4, 0, 1 and so
        // on.
        notificId = notificId + 1;
        if(notificId >= notificMax){
            notificId = 0;
        }
    }

    /**
     * 发送推送
     */
    private void sendOfflinePush(){
        try {
            JSONObject jsonParm = new JSONObject();
            // The registration id is read through the singleton using the application context.
            // onStop has already checked that JPush exists.
            jsonParm.put("rgId",KeepActiveMgr.getInst().getJPush().getRgId(DemoApplication.getInstance()));

            LogUtil.i("发送推送: ");

            // needAtk is true, so this relies on GameNetMgr.setATK having been called. Both
            // callbacks only log, and nothing is retried.
            GameNetMgr.getInstance().sendMsg(GameNetName.jpushOffline, jsonParm, true, new IGameNetCallBack() {
                @Override
                public void Success(String data) {
                    LogUtil.i("发送推送(成功): "+data);
                }

                @Override
                public void Error(int code, String msg) {
                    LogUtil.i("发送推送(失败): "+msg);
                }
            });

        } catch (JSONException e) {
            // A JSONException can come only from put, and in that case no request is sent.
            e.printStackTrace();
        }
    }
}
