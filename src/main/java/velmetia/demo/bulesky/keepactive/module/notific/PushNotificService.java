package velmetia.demo.bulesky.keepactive.module.notific;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;

/**
 * Started-only service: onBind returns null, so it cannot be bound.
 */
public class PushNotificService extends Service{

    private NotificationManager manager;
    private PendingIntent pi;
    private Notification notification;
    private NotifyThread notifyThread;
    private volatile boolean running = true;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        System.out.println("abcd "+"oncreate()");
        // Each onCreate starts one worker thread that waits 5 seconds, calls notification() once
        // unless the service was destroyed by then, and then ends.
        notifyThread = new NotifyThread();
        notifyThread.start();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        running = false;
        System.out.println("abcd "+"service onDestroy");
        super.onDestroy();
    }

    private class NotifyThread extends Thread{
        @Override
        public void run() {
            System.out.println("abcd "+"发送请求");
            try {
                Thread.sleep(DateUtils.SECOND_IN_MILLIS*5);
                System.out.println("abcd "+"发送消息0");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // An interrupt only cuts the wait short; notification() is still called afterwards
            // while the service runs.
            System.out.println("abcd "+"发送消息1");
            if (running) {
                notification("content", "number", "date");
            }
        }
    }

    private void notification(String content, String number, String date) {
        System.out.println("abcd "+"发送消息");
    }
}
