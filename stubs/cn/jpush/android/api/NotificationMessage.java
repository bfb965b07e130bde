// Stand-in for JPush's NotificationMessage (the JPush push service is not rebuilt): one notification.
package cn.jpush.android.api;

/**
 * Only the title and content are carried; JPush's NotificationMessage also holds the message id,
 * notification id, extras and more.
 */
public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;
}
