/*
 * Sets up the JPush SDK in a fixed order: debug logging, optional collection authorization, SDK
 * initialization, then a custom notification style registered as builder 1. getRgId reads back the
 * device's registration ID from the SDK.
 */
package velmetia.demo.bulesky.keepactive.module.jpush;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import velmetia.demo.R;

public class JPush {

    /**
     *
     * @param app 上下文
     * @param jcollectionAuth 是否开启集控认证，true:开启,false:关闭
     */
    public void init(Context app,boolean jcollectionAuth){
        JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
        //是否开启集控认证
        if (!jcollectionAuth){
            // Authorization is switched off before JPushInterface.init, and only when the caller
            // passes false. Passing true leaves the SDK's default untouched.
            JCollectionAuth.setAuth(app, false);
        }
        JPushInterface.init(app);     		// 初始化 JPush
        initPushNotificationBuilder(app);
    }

    /**
     * Builds a layout-based notification style and registers it under builder ID 1. The flag lines
     * mark these notifications as ongoing and not clearable by the user.
     */
    private void initPushNotificationBuilder(Context context) {
        // 自定义 Notification 样式，编号 1
        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(context,
                R.layout.bulesky_jpush_wifi1, R.id.icon, R.id.title, R.id.text, R.id.time);
        // The launcher icon is used for the status bar and for the layout's icon view, which is
        // passed above as R.id.icon.
        builder.statusBarDrawable = R.mipmap.ic_launcher; // 设置状态栏icon
        builder.layoutIconDrawable = R.mipmap.ic_launcher;
        builder.notificationFlags = (builder.notificationFlags | NotificationCompat.FLAG_NO_CLEAR);
        builder.notificationFlags = (builder.notificationFlags | NotificationCompat.FLAG_HIGH_PRIORITY);
        builder.notificationFlags = (builder.notificationFlags | NotificationCompat.FLAG_ONGOING_EVENT);
        builder.notificationDefaults = (builder.notificationDefaults | NotificationCompat.FLAG_NO_CLEAR);
        builder.notificationDefaults = (builder.notificationDefaults | NotificationCompat.FLAG_HIGH_PRIORITY);
        builder.notificationDefaults = (builder.notificationDefaults | NotificationCompat.FLAG_ONGOING_EVENT);
        JPushInterface.setPushNotificationBuilder(1, builder);
    }

    public String getRgId(Context context){
        return JPushInterface.getRegistrationID(context);
    }
}
