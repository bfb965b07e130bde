/*
 * Builds and posts the app's notifications. Each send method ensures the channel exists on Android
 * 8.0 and later, prepares a RemoteViews layout or plain text, and attaches a PendingIntent that
 * opens NoticOpenActivity. It then posts through NotificationManagerCompat. A post under an ID
 * that is already showing replaces that notification, so sendWifi0, sendWifi2 and sendWifi4 share
 * one slot, sendWifi1 and sendWifi3 share another, and sendNormal uses the third. The class holds
 * no state, so the methods can be called in any order.
 */
package velmetia.demo.bulesky.keepactive.module.notific;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import velmetia.demo.R;
import velmetia.demo.bulesky.gameuser.GameUserMgr;
import velmetia.demo.bulesky.launch.activity.NoticOpenActivity;

/**
 * 通知类
 * NotificationCompat 这个类解决的就是各个版本的兼容问题;
 * NotificationManager 用来管理Notification的类;
 * PendingIntent 点击通知时要触发的行为
 */
public class Notific {
    /**
     * Every builder here uses this channel. On Android 8.0 and later a notification posted to a
     * channel that doesn't exist is not shown, which is why each send method creates the channel
     * first.
     */
    public static final String CHANNEL_ID = "push_channel";//渠道ID
    public static final String CHANNEL_NAME = "推送";//渠道名称
    public static final String CHANNEL_TYPE1 = "type1";//渠道类型

    /**
     * A repeated notify under the same ID updates the shown notification instead of adding a
     * second one.
     */
    public static final int NOTIFICID_NORMAL = 665;//通知ID
    public static final int NOTIFICID_REDBAG = 666;//通知ID
    public static final int NOTIFICID_WIFI = 667;//通知ID


    public void sendWifi0(Activity app) {
        NotificationManager notificationManager = (NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose ID already exists doesn't reset its importance, so this block
        // can run on every send.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("描述");
            // 是否开启红点
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        RemoteViews remote = new RemoteViews(app.getPackageName(),
                R.layout.bulesky_notific_wifi0);
        // Stays 0 when no user is logged in, so the text then reads 0.00.
        float chargeMoney = 0;
        if (GameUserMgr.getInstance().getUserLoginBean() != null) {
            // The stored amount is divided by 100 as a float. For example, 1234 becomes 12.34 and
            // is formatted below as "12.34".
            chargeMoney = GameUserMgr.getInstance().getUserLoginBean().MAINMONEY / (float) 100;
        }
        // Html.fromHtml renders the amount big and red, followed by the fixed "/150元" suffix.
        remote.setTextViewText(R.id.notific_candraw_text1, Html
                .fromHtml("<big><font color='red' size=40>" + String.format("%.2f", chargeMoney)
                + "元</font></big><font size=20>/150元</font>"));

        // Every send method uses request code 0 with the same target Intent, so all of them
        // resolve to one shared PendingIntent. Only the button it is attached to differs.
        PendingIntent pendingIntent = PendingIntent.getActivity(app, 0,
                new Intent(app, NoticOpenActivity.class), 0);
        remote.setOnClickPendingIntent(
                R.id.notific_candraw_btn2, pendingIntent);

        // Title and text are empty because the custom layout supplies everything visible.
        Notification notification = createNotification(app, "",
                "", remote);
        // Posted under NOTIFICID_REDBAG, replacing whatever sendWifi2 or sendWifi4 last showed
        // there.
        NotificationManagerCompat.from(app).notify(NOTIFICID_REDBAG, notification);
    }

    public void sendWifi1(Context app) {
        NotificationManager notificationManager = (NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("描述");
            // 是否开启红点
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        RemoteViews remote = new RemoteViews(app.getPackageName(),
                R.layout.bulesky_notific_wifi1);

        PendingIntent pendingIntent = PendingIntent.getActivity(app, 0,
                new Intent(app, NoticOpenActivity.class), 0);
        remote.setOnClickPendingIntent(
                R.id.notific_wifi_btn2, pendingIntent);

        Notification notification = createNotification(app, "",
                "", remote);
        notification.contentView = remote;
        // Shares NOTIFICID_WIFI with sendWifi3, so whichever of the two ran last is the one shown.
        NotificationManagerCompat.from(app).notify(NOTIFICID_WIFI, notification);
    }

    /**
     * Same flow as sendWifi1, but with the wifi2 layout and posted under NOTIFICID_REDBAG.
     */
    public void sendWifi2(Context app) {
        NotificationManager notificationManager = (NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("描述");
            // 是否开启红点
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        RemoteViews remote = new RemoteViews(app.getPackageName(),
                R.layout.bulesky_notific_wifi2);

        PendingIntent pendingIntent = PendingIntent.getActivity(app, 0,
                new Intent(app, NoticOpenActivity.class), 0);
        remote.setOnClickPendingIntent(
                R.id.notific_wifi_btn2, pendingIntent);

        Notification notification = createNotification(app, "",
                "", remote);
        notification.contentView = remote;
        NotificationManagerCompat.from(app).notify(NOTIFICID_REDBAG, notification);
    }

    /**
     * Same flow as sendWifi1 with the wifi3 layout and the same NOTIFICID_WIFI, so the two replace
     * each other.
     */
    public void sendWifi3(Context app) {
        NotificationManager notificationManager = (NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("描述");
            // 是否开启红点
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        RemoteViews remote = new RemoteViews(app.getPackageName(),
                R.layout.bulesky_notific_wifi3);

        PendingIntent pendingIntent = PendingIntent.getActivity(app, 0,
                new Intent(app, NoticOpenActivity.class), 0);
        remote.setOnClickPendingIntent(
                R.id.notific_wifi_btn2, pendingIntent);

        Notification notification = createNotification(app, "",
                "", remote);
        notification.contentView = remote;
        NotificationManagerCompat.from(app).notify(NOTIFICID_WIFI, notification);
    }

    /**
     * Same flow as sendWifi2 with the wifi4 layout, and it too posts under NOTIFICID_REDBAG.
     */
    public void sendWifi4(Context app) {
        NotificationManager notificationManager = (NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("描述");
            // 是否开启红点
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        RemoteViews remote = new RemoteViews(app.getPackageName(),
                R.layout.bulesky_notific_wifi4);

        PendingIntent pendingIntent = PendingIntent.getActivity(app, 0,
                new Intent(app, NoticOpenActivity.class), 0);
        remote.setOnClickPendingIntent(
                R.id.notific_wifi_btn2, pendingIntent);

        Notification notification = createNotification(app, "",
                "", remote);
        notification.contentView = remote;
        NotificationManagerCompat.from(app).notify(NOTIFICID_REDBAG, notification);
    }

    /**
     * Shared builder for the layout-based methods. It sets the channel, small icon, priority and
     * ongoing flag, then replaces the built notification's contentView with the given RemoteViews.
     * The small icon is required, or the system rejects the notification. Priority only matters
     * below Android 8.0; from 8.0 on, the channel's default importance applies.
     */
    private Notification createNotification(Context context, String title, String text, RemoteViews remoteViews) {
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(Notification.PRIORITY_HIGH)
                .setOngoing(true)
                .setAutoCancel(true)
                .build();
        //设置通知显示内容
        notification.contentView = remoteViews;
        return notification;
    }

    /**
     * Passes 0, which means no large icon.
     */
    public void sendNormal(Activity app, String title, String text) {
        sendNormal(app, title, text, 0);
    }

    /**
     * Posts a plain text notification, and tapping its body opens NoticOpenActivity through the
     * content intent.
     */
    public void sendNormal(Activity app, String title, String text, int drawable) {
        NotificationManager notificationManager = (NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("描述");
            // 是否开启红点
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        // 点击通知时打开 NoticOpenActivity
        PendingIntent pendingIntent = PendingIntent.getActivity(app, 0,
                new Intent(app, NoticOpenActivity.class), 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, CHANNEL_ID)
                //标题
                .setContentTitle(title)
                //正文
                .setContentText(text)
                //小图标
                .setSmallIcon(R.mipmap.ic_launcher)
                //设置优先级
                .setPriority(Notification.PRIORITY_HIGH)
                // 常驻
                .setContentIntent(pendingIntent).setOngoing(true)
                // 通知自动消失
                .setAutoCancel(true);
        // 设置大图标
        if (drawable != 0) {
            // Any nonzero drawable argument selects the fixed ui_smtbg resource. The argument's
            // value only acts as this switch.
            Bitmap bitmap = BitmapFactory.decodeResource(app.getResources(),
                    R.drawable.ui_smtbg);
            builder.setLargeIcon(bitmap);
        }
        // Always posted under NOTIFICID_NORMAL, so a second call replaces the first notification's
        // title and text.
        NotificationManagerCompat.from(app).notify(NOTIFICID_NORMAL, builder.build());
    }
}
