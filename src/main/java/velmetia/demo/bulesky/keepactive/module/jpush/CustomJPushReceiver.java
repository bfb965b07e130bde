/*
 * Receives JPush broadcasts and logs the action of each one. A custom message that carries a
 * non-empty title posts the Wi-Fi notification through the shared KeepActiveMgr notifier, and the
 * message text is never shown. Registration, notification-arrival and notification-open actions
 * are only logged.
 */
package velmetia.demo.bulesky.keepactive.module.jpush;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.blankj.utilcode.util.StringUtils;

import java.util.HashMap;

import cn.jpush.android.api.JPushInterface;
import velmetia.demo.bulesky.keepactive.KeepActiveMgr;

/**
 * 处理自定义消息（极光推送）
 */
public class CustomJPushReceiver extends BroadcastReceiver {

    private static final String TAG = "CustomJPushReceiver";

    /**
     * Fetched on the first broadcast this receiver instance handles, then reused for later
     * broadcasts.
     */
    private NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (nm == null) {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();
        // Expects every intent to carry extras, because bundle is used here and in
        // processCustomMessage without a null check.
        Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + bundle.toString());

        // Each action constant is the receiver of equals, so a null action matches no branch and
        // reaches the final log.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Log.d(TAG, "JPush 用户注册成功");

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "接受到推送下来的自定义消息");
            processCustomMessage(context, bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "接受到推送下来的通知");

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "用户点击打开了通知");

        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }

    }

    /**
     * 不显示消息内容，标题不为空时发送 wifi 通知
     */
    private void processCustomMessage(Context context, Bundle bundle) {
        String title = bundle.getString(JPushInterface.EXTRA_TITLE);
        bundle.getString(JPushInterface.EXTRA_MESSAGE);
        // A missing title and an empty one are both rejected, so only titled custom messages lead
        // to a notification.
        if (StringUtils.isEmpty(title)) {
            Log.w(TAG, "Unexpected: empty title (friend). Give up");
            return;
        }
        // The payload plays no part here: each titled message posts the same layout under
        // NOTIFICID_WIFI, replacing the previous one.
        KeepActiveMgr.getInst().getNotific().sendWifi1(context);
    }

    private void unreadMessage(String friend, String channel){
        new Thread(){
            @Override
            public void run() {
                if (StringUtils.isEmpty(channel)){
                    String target = friend;
                }
                HashMap<String, Object> extra = new HashMap<>();
            }
        }.start();
    }
}
