package velmetia.demo.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import zuo.biao.library.base.AppActivity;

/**
 * The application: keeps itself as the instance, and AppActivity.Inst as the current activity.
 */
public class DemoApplication extends Application {
    private static DemoApplication instance;

    public static DemoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AppActivity.Inst = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                AppActivity.Inst = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (AppActivity.Inst == activity) {
                    AppActivity.Inst = null;
                }
            }
        });
    }
}
