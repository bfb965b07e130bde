/*
 * Exercises the keep-active modules: the widget pin and wallpaper requests made by the main
 * screen, the placed widget, LiveWallPaperService2's drawing and touch handling, and
 * PushNotificService's worker thread. Each test starts from KeepActiveTest.newProcess, which
 * resets the singletons, the config and WallpaperManagerShadow. Started activities, services and
 * broadcasts are read through Robolectric shadows and AppRun.nextStarted. Private framework and
 * app fields are read or set by reflection where no public call reaches them.
 */
package velmetia.demo.bulesky.keepactive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.util.List;

import velmetia.demo.DemoTestRunner;
import velmetia.demo.R;
import velmetia.demo.bulesky.AppRun;
import velmetia.demo.bulesky.keepactive.module.notific.PushNotificService;
import velmetia.demo.bulesky.keepactive.module.wallpaper.LiveWallPaperService2;
import velmetia.demo.bulesky.keepactive.module.widget.Widget;
import velmetia.demo.bulesky.keepactive.module.widget.WidgetProvider;
import velmetia.demo.bulesky.launch.activity.NoticOpenActivity;

/** The widget and the live wallpaper the main screen asks for, the wallpaper itself, PushNotificService. */
@RunWith(DemoTestRunner.class)
public class KeepActiveModulesTest {
    /**
     * The platform's extra naming the permissions in a permission request intent; the result
     * handed back must carry the same names.
     */
    private static final String REQUEST_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow lets the test turn pin support on and create widgets directly.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void setUp() throws Exception {
        KeepActiveTest.newProcess();
    }

    @Test
    public void theMainScreenAsksToPinTheWidgetAndForOurWallpaper() throws Exception {
        // Turned on before the main screen opens, so that the screen takes the pin-request path.
        widgets.setRequestPinAppWidgetSupported(true);
        Activity main = KeepActiveTest.mainScreen().get();
        // the launcher places the widget, then its callback opens the app; storage is asked for
        Intent ask = null;
        boolean opened = false;
        // Two starts are expected: one naming NoticOpenActivity, opened through the pin callback,
        // and the permission request, which has no component. The loop accepts them in either
        // order and keeps the request as ask.
        for (int i = 0; i < 2; i++) {
            Intent next = AppRun.nextStarted(10);
            opened |= next.getComponent() != null && next.getComponent().getClassName().equals(NoticOpenActivity.class.getName());
            ask = next.getComponent() == null ? next : ask;
        }
        assertTrue(opened);
        assertTrue(KeepActiveMgr.getInst().getWidget().isWidgetExist());
        // and the chooser opens on our wallpaper whatever the answer
        String[] asked = ask.getStringArrayExtra(REQUEST_NAMES);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, asked);
        // The request is answered with a denial; the chooser must open anyway.
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(REQUEST_NAMES, asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        Intent chooser = AppRun.nextStarted(10);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        // The chooser must be preset to this app's LiveWallPaperService2.
        assertEquals(new ComponentName(app, LiveWallPaperService2.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // Once the shadow holds our wallpaper, setWallPaper must start nothing.
        WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, LiveWallPaperService2.class));
        KeepActiveMgr.getInst().getWallPaper().setWallPaper(main);
        assertNull("not asked again once ours is set", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void thePlacedWidgetOpensTheAppAndGetsTheAppsUpdate() {
        // createWidget runs the provider with the widget layout; clicking the created view opens
        // NoticOpenActivity.
        int id = widgets.createWidget(WidgetProvider.class, R.layout.bulesky_widget);
        widgets.getViewFor(id).performClick();
        assertEquals(NoticOpenActivity.class.getName(), KeepActiveTest.startedScreen());

        assertTrue(new Widget().isWidgetExist());
        // The latest broadcast must be an update addressed to WidgetProvider that lists only the
        // created id.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent update = sent.get(sent.size() - 1);
        assertEquals(WidgetProvider.class.getName(), update.getComponent().getClassName());
        assertArrayEquals(new int[]{id}, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }

    @Test
    public void theWallpaperDrawsAndItsIconOpensTheAppOnATapNotOnADrag() throws Exception {
        LiveWallPaperService2 service = Robolectric.setupService(LiveWallPaperService2.class);
        LiveWallPaperService2.WallpaperEngine engine = (LiveWallPaperService2.WallpaperEngine) service.onCreateEngine();
        Point screen = new Point();
        // getRealSize gives the full display size, which the guide bitmap must match.
        app.getSystemService(WindowManager.class).getDefaultDisplay().getRealSize(screen);
        // before ours is set (the chooser's preview) the guide fills the screen
        assertEquals(screen.x, engine.createBitmap().getWidth());
        assertEquals(screen.y, engine.createBitmap().getHeight());

        WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, LiveWallPaperService2.class));
        // The framework's private Engine flag is set by hand because drawing is skipped while it
        // is false.
        Field drawing = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
        drawing.setAccessible(true);
        drawing.set(engine, true); // as the system does once the surface is there
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);

        // the icon sits at the right edge, mid-screen: a drag moves it down and opens nothing
        int x = screen.x - 5;
        touch(engine, MotionEvent.ACTION_DOWN, x, screen.y / 2 + 5);
        touch(engine, MotionEvent.ACTION_MOVE, x, screen.y / 2 + 200);
        touch(engine, MotionEvent.ACTION_UP, x, screen.y / 2 + 200);
        assertNull(shadowOf(app).getNextStartedActivity());
        touch(engine, MotionEvent.ACTION_DOWN, x, screen.y / 2 + 5);
        touch(engine, MotionEvent.ACTION_UP, x, screen.y / 2 + 5);
        assertNull("the icon is no longer there", shadowOf(app).getNextStartedActivity());
        touch(engine, MotionEvent.ACTION_DOWN, x, screen.y / 2 + 205);
        touch(engine, MotionEvent.ACTION_UP, x, screen.y / 2 + 205);
        assertEquals(NoticOpenActivity.class.getName(), KeepActiveTest.startedScreen());
    }

    private static void touch(WallpaperService.Engine engine, int action, float x, float y) {
        // Down time and event time are 0 and the meta state is 0; only the action and position
        // matter to the engine.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void pushNotificServiceRunsWhenStarted() throws Exception {
        app.startService(new Intent(app, PushNotificService.class));
        Intent started = shadowOf(app).getNextStartedService();
        // Resolving the started intent confirms the manifest declares the service.
        assertEquals(PushNotificService.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);

        PushNotificService service = Robolectric.buildService(PushNotificService.class, started).create().startCommand(0, 1).get();
        // notifyThread is private, so it is read by reflection to check that onStartCommand
        // started it.
        Field worker = PushNotificService.class.getDeclaredField("notifyThread");
        worker.setAccessible(true);
        Thread thread = (Thread) worker.get(service);
        assertTrue(thread.isAlive());
        thread.interrupt(); // only cuts the 5 s wait short
        // The join waits at most 2 s, and the thread must have ended by then, so an interrupt ends
        // its loop.
        thread.join(2000);
        assertFalse(thread.isAlive());
    }
}
