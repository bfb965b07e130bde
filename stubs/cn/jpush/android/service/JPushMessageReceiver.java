// Stand-in for JPush's JPushMessageReceiver (the JPush push service is not rebuilt): the receiver base
// class whose callbacks the app overrides; the service's ACTION_RECEIVER_MESSAGE broadcast names the callback.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationMessage message = new NotificationMessage();
        message.notificationTitle = intent.getStringExtra(JPushInterface.EXTRA_TITLE);
        message.notificationContent = intent.getStringExtra(JPushInterface.EXTRA_ALERT);
        // Only the opened and arrived callbacks are dispatched, and any other intent is dropped;
        // JPush's receiver also reports custom messages, registration and connection changes.
        String callback = intent.getStringExtra(JPushInterface.EXTRA_CALLBACK);
        if (JPushInterface.CALLBACK_OPENED.equals(callback)) {
            onNotifyMessageOpened(context, message);
        } else if (JPushInterface.CALLBACK_ARRIVED.equals(callback)) {
            onNotifyMessageArrived(context, message);
        }
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }
}
