/*
 * Runs once per process. It stores itself as the singleton, initialises utilcode, records package
 * and version in AppGlobalData, starts the ad SDK and the login SDK's lifecycle hook, then
 * registers activity callbacks. The callbacks count started activities to tell foreground from
 * background. They keep AppActivity.Inst on the newest created or resumed activity and relay
 * resume and pause to GameEngineMgr.
 */
package velmetia.demo.application;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.telmeno.core.adcore.core.SceneAdParams;
import com.telmeno.core.adcore.core.SceneAdSdk;
import com.telmeno.core.api.ZenvaRioAPI;

import velmetia.demo.bulesky.ad.AdManager;
import velmetia.demo.bulesky.global.AppConfigDef;
import velmetia.demo.bulesky.global.AppGlobalData;
import velmetia.demo.bulesky.manager.GameEngineMgr;
import velmetia.demo.bulesky.passtrue.activity.PassTrueMainActivity;

import zuo.biao.library.base.AppActivity;

/**
 * The application: brings up the ad SDK, the context keeper and the login SDK's lifecycle
 * tracking; keeps AppActivity.Inst as the current activity and tells GameEngineMgr when the app
 * and its activities come and go. Coming back to the main screen from the background may show
 * the in-game splash.
 */
public class DemoApplication extends Application {
    private static DemoApplication instance;

    /**
     * Activities between onStart and onStop; 0 means the app is in the background.
     */
    private int startedActivities;
    /**
     * Set once the app has been in the background at least once; this code never sets it back to
     * false.
     */
    private boolean wasInBackground;

    public static DemoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // utilcode's application: ContextKeeper hands it out
        Utils.init(this);
        AppGlobalData.packageName = getPackageName();
        try {
            // If the lookup fails, versionName keeps whatever it held before.
            AppGlobalData.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SceneAdSdk.init(this, new SceneAdParams()
                .setPrdid(AppConfigDef.gameId)
                .setChannel(AppGlobalData.channelCode)
                .setDebug(AppConfigDef.debug)
                .setBaiduAppId(AppConfigDef.baiduAppId));
        ZenvaRioAPI.getInstance().initLifeCycle(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AppActivity.Inst = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment, so only the 0 to 1 step (the app reaching the foreground) runs
                // this block. For example, with one activity started and a second starting, the
                // count goes 1 to 2 and nothing runs.
                if (startedActivities++ == 0) {
                    GameEngineMgr.getInstance().setApplicationOnStart(true);
                    // The in-game splash shows only on a return from background, and only when the
                    // activity coming forward is PassTrueMainActivity. It never shows on the first
                    // launch.
                    if (wasInBackground && activity instanceof PassTrueMainActivity) {
                        AdManager.getInstance().getSplashRule().showSplashAd(activity);
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Reset on every resume, so Inst also follows back-navigation to an older
                // activity.
                AppActivity.Inst = activity;
                GameEngineMgr.getInstance().setAppActivityOnResume(true);
                GameEngineMgr.getInstance().onResume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                GameEngineMgr.getInstance().setAppActivityOnResume(false);
                GameEngineMgr.getInstance().onPause();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pre-decrement, so this runs when the last started activity stops, for example
                // pressing home with one activity takes the count from 1 to 0.
                if (--startedActivities == 0) {
                    GameEngineMgr.getInstance().setApplicationOnStart(false);
                    wasInBackground = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only if the destroyed activity is still the current one, so destroying
                // an older activity does not drop a newer reference.
                if (AppActivity.Inst == activity) {
                    AppActivity.Inst = null;
                }
            }
        });
    }
}
