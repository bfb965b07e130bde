// Stand-in for JPush's cn.jpush.android.api.JPushInterface (the JPush push service is not rebuilt):
// init, the registration id of this install and the custom notification builders. A test or the start
// plays the service's part with deliverMessage and deliverNotification: the app's receivers get what
// the service would send them.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class JPushInterface {
    /**
     * Nothing here ever broadcasts this action, while JPush sends it once registration completes.
     */
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    /** The broadcast that JPushMessageReceiver subclasses get, with the callback named in EXTRA_CALLBACK. */
    public static final String ACTION_RECEIVER_MESSAGE = "cn.jpush.android.intent.RECEIVER_MESSAGE";
    public static final String EXTRA_CALLBACK = "cn.jpush.android.CALLBACK";
    public static final String CALLBACK_ARRIVED = "arrived";
    public static final String CALLBACK_OPENED = "opened";
    private static final String CHANNEL_ID = "jpush_standin";

    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static final Map<Integer, CustomPushNotificationBuilder> builders = new HashMap<>();
    private static boolean debugMode;
    private static boolean initialized;
    private static int notificationId;

    public static void setDebugMode(boolean debug) {
        // Here the flag only adds the one log line in init, whereas JPush's debug mode turns on
        // the SDK's own debug logging.
        debugMode = debug;
    }

    /** Starts the service: this install gets its registration id once and keeps it. */
    public static void init(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains(KEY_REGISTRATION_ID)) {
            // The id is a random UUID with its dashes removed, made on the device and kept in
            // preferences; JPush's registration id is assigned by its server.
            prefs.edit().putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString().replace("-", "")).apply();
        }
        initialized = true;
        if (debugMode) {
            Log.d(TAG, "init, registration id " + getRegistrationID(context));
        }
    }

    /** The registration id, or "" before init. */
    public static String getRegistrationID(Context context) {
        if (!initialized) {
            return "";
        }
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
    }

    public static void setPushNotificationBuilder(Integer builderId, CustomPushNotificationBuilder builder) {
        builders.put(builderId, builder);
    }

    /** A custom message reaches the app: the receivers of ACTION_MESSAGE_RECEIVED get its title and text. */
    public static void deliverMessage(Context context, String title, String message) {
        context.sendBroadcast(toApp(context, new Intent(ACTION_MESSAGE_RECEIVED))
                .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_MESSAGE, message));
    }

    /**
     * A notification push reaches the app: it is shown in the style of the builder with this id (the
     * default style if none is set), and the receivers hear it arrive. Tapping it tells them it was
     * opened. Returns the notification's id.
     */
    public static int deliverNotification(Context context, int builderId, String title, String alert) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "JPush", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = ++notificationId;
        Intent opened = toApp(context, new Intent(ACTION_RECEIVER_MESSAGE))
                .putExtra(EXTRA_CALLBACK, CALLBACK_OPENED).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_ALERT, alert);
        Notification.Builder notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context))
                .setContentTitle(title).setContentText(alert).setAutoCancel(true)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentIntent(PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_IMMUTABLE));
        CustomPushNotificationBuilder style = builders.get(builderId);
        if (style != null) {
            RemoteViews views = new RemoteViews(context.getPackageName(), style.layoutId);
            views.setImageViewResource(style.iconViewId, style.layoutIconDrawable);
            views.setTextViewText(style.titleViewId, title);
            views.setTextViewText(style.textViewId, alert);
            views.setTextViewText(style.timeViewId, DateFormat.format("HH:mm", System.currentTimeMillis()));
            notification.setSmallIcon(style.statusBarDrawable).setContent(views);
        }
        Notification shown = notification.build();
        if (style != null) {
            shown.flags |= style.notificationFlags;
            shown.defaults |= style.notificationDefaults;
        }
        manager.notify(id, shown);
        context.sendBroadcast(toApp(context, new Intent(ACTION_NOTIFICATION_RECEIVED))
                .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_ALERT, alert));
        context.sendBroadcast(toApp(context, new Intent(ACTION_RECEIVER_MESSAGE))
                .putExtra(EXTRA_CALLBACK, CALLBACK_ARRIVED).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_ALERT, alert));
        return id;
    }

    private static Intent toApp(Context context, Intent intent) {
        return intent.setPackage(context.getPackageName()).addCategory(context.getPackageName());
    }
}
