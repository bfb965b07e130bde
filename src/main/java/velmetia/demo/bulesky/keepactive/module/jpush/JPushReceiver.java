/*
 * Handles JPush notification callbacks. Opening a notification launches NoticOpenActivity, while
 * arrival is logged after the superclass has handled it.
 */
package velmetia.demo.bulesky.keepactive.module.jpush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import velmetia.demo.bulesky.launch.activity.NoticOpenActivity;

/**
 * 集成通讯回调类
 */
public class JPushReceiver extends JPushMessageReceiver {
    private static final String TAG = "JPushReceiver";

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        super.onNotifyMessageOpened(context, message);
        Intent intent = new Intent(context, NoticOpenActivity.class);
        // startActivity is called from a receiver's Context rather than an activity, so NEW_TASK
        // is required.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        super.onNotifyMessageArrived(context, message);
        Log.i(TAG, "onNotifyMessageArrived");
    }
}
