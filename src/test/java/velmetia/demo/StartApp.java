/*
 * Launches the app the way a user would and reports what it shows. It opens the manifest's
 * launcher activity, agrees to the privacy dialog if one is shown, then follows started activities
 * until a PassTrue or PassFalse main activity is reached. Splash screens along the way are waited
 * out, and their result is handed back to the launcher. Each screen's visible texts are printed,
 * and the last screen is drawn to a PNG file.
 */
package velmetia.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

import velmetia.demo.bulesky.AppRun;
import velmetia.demo.bulesky.passfalse.activity.PassFalseMainActivity;
import velmetia.demo.bulesky.passtrue.activity.PassTrueMainActivity;

/**
 * Starts the app as a user would: the stand-in server, then the launcher activity the manifest
 * names, through the privacy agreement (agreed) and the start steps to the main screen. Prints
 * each screen reached with its texts and saves the last one as target/start-screen.png.
 * Run: mvn -q test -Dtest=StartApp (the channel is the stand-in config's "channel").
 */
@RunWith(DemoTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Before the application is created: it reads the server's address. */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted(0);
    }

    @Test
    public void start() throws Exception {
        // Setting the system property startapp.log to true sends Robolectric's log output to
        // stdout.
        if (Boolean.getBoolean("startapp.log")) {
            ShadowLog.stream = System.out;
        }
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<? extends Activity> launch = AppRun.open(intent);
        Activity screen = launch.get();
        print(screen);
        // Only a dialog that is still showing is treated as the privacy dialog, and it is agreed
        // to through its agree button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog\n" + AppRun.texts(dialog.getWindow().getDecorView()));
            dialog.findViewById(R.id.btn_privacy_agree).performClick();
            System.out.println("   (agreed)");
        }
        // At most five hops. The loop ends early when the launcher itself is already a main
        // screen, or when no further activity is started in time.
        for (int i = 0; i < 5 && !(screen instanceof PassTrueMainActivity || screen instanceof PassFalseMainActivity); i++) {
            // Each round of the wait moves the clock 100 ms. A null return means nothing new was
            // started within the wait.
            Intent next = AppRun.nextStarted(100);
            if (next == null) {
                break;
            }
            ActivityController<? extends Activity> controller = AppRun.open(next);
            Activity opened = controller.get();
            // Any activity that is not a main screen is printed and then treated as a splash.
            if (!(opened instanceof PassTrueMainActivity || opened instanceof PassFalseMainActivity)) {
                print(opened);
                // a splash: wait for it to close, then hand its result to the launcher
                AppRun.until(opened::isFinishing, 100);
                // The splash's result code is delivered to the launcher activity as the result for
                // the intent that started it.
                shadowOf(launch.get()).receiveResult(next, shadowOf(opened).getResultCode(), null);
                System.out.println("   (closed, result " + shadowOf(opened).getResultCode() + ")");
            }
            screen = opened;
        }
        AppRun.until(() -> true, 1000);
        print(screen);
        View root = screen.getWindow().getDecorView();
        // Math.max(1, …) keeps the bitmap at least 1×1, because a view that was never laid out
        // reports zero size and createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so under Maven it lands in the module's
        // target folder.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getPath());
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + "\n" + AppRun.texts(activity.getWindow().getDecorView()));
    }
}
