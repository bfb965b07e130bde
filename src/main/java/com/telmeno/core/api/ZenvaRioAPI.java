/*
 * Lazily created singleton that connects the anti-addiction login module to the app. initLifeCycle
 * forwards process start and stop to ZenvaRioStateManager and records the latest activity.
 * checkAndLogin and logout drive one ZenvaRioLoginManager, which is built on first use, and the
 * session getters read UserSessionManager. getInstance installs a default tourist-timeout listener
 * that exits the app; the feature switches are plain fields that this class only stores and
 * returns.
 */
package com.telmeno.core.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.telmeno.core.adcore.core.SceneAdSdk;
import com.telmeno.core.base.utils.device.Machine;
import com.telmeno.core.login.dialogs.LoginView;

import app.zenvario.login.ZenvaRioFlow;
import app.zenvario.login.ZenvaRioLoginManager;
import app.sdk.core.util.ZenvaRioLogger;
import app.sdk.core.util.UserSessionManager;
import app.sdk.core.state.manager.ZenvaRioStateManager;

/**
 * 防沉迷SDK主要功能
 * - 暴露API（登录接口，退出登录接口）
 * - 注册生命周期监听
 *
 */
public class ZenvaRioAPI  implements IZenvaRioAPI, PresenterProvider {
   private static final String TAG = "ZenvaRioAPI";
   /**
    * Volatile, so the double-checked locking in getInstance publishes a fully built object,
    * default listener included.
    */
   private static volatile IZenvaRioAPI instance;

   private boolean touristTimeLimitEnable = true; // 控制游客限制总开关
   private boolean minorTimeLimitEnable = true; // 控制未成年人限制总开关
   private boolean androidIdAutoLogin = false; // 通过androidId登录
   private boolean touristModeEnable = false;// 控制访客使用总开关

    /**
     * Created by whichever of checkAndLogin or logout runs first, then shared by both, so logout
     * acts on the same flow that showed the login dialog.
     */
    private ZenvaRioFlow presenter;

   private TouristTimeoutListener touristTimeoutListener; // 访客过期回调
   private Activity currentActivity; // 记录当前Activity

   /**
    * Assigned in the initializer block below; getInstance installs it as the starting
    * touristTimeoutListener.
    */
   private final TouristTimeoutListener timeoutHandler;

   {
      timeoutHandler = ZenvaRioAPI::forceExit;
   }

   private static void forceExit() {
      // 强制退出
      ZenvaRioLogger.warn("anti_addiction", "触发防沉迷限制，强制退出游戏");
      AppUtils.exitApp();
   }

   private ZenvaRioAPI() {}

   /**
    * 获取API单例
    *
    */
   public static IZenvaRioAPI getInstance() {
      // The outer check avoids locking once the instance exists. The inner check stops two threads
      // that both saw null from building two objects.
      if (instance == null) {
         synchronized (ZenvaRioAPI.class) {
            if (instance == null) {
               ZenvaRioAPI api = new ZenvaRioAPI();
               // The listener is set before the volatile write, so no thread can obtain the
               // instance without it.
               api.setTouristTimeoutListener(api.timeoutHandler);
               instance = api;
            }
         }
      }
      return instance;
   }

   /**
    * Each call adds another observer and another set of activity callbacks, so a second call
    * doubles the background and foreground notifications.
    */
   @Override
   public void initLifeCycle(Application application) {
      // 根据调试模式设置日志开关
      setLogEnable(SceneAdSdk.isDebug());

      ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
         @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
         public void onAppBackground() {
            ZenvaRioAPI.this.onAppBackToHome();
         }

         @OnLifecycleEvent(Lifecycle.Event.ON_START)
         public void onAppForeground() {
            ZenvaRioAPI.this.onAppBringToFront();
         }
      });
      // currentActivity follows created, started and resumed events and is not cleared on stop or
      // destroy. It is null until the first such event after registration.
      application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
         @Override
         public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
            currentActivity = activity;
         }
         @Override
         public void onActivityResumed(Activity activity) {
            currentActivity = activity;
         }
         @Override
         public void onActivityStarted(Activity activity) {
            currentActivity = activity;
         }
         @Override
         public void onActivityDestroyed(Activity activity) {
         }
         @Override
         public void onActivityPaused(Activity activity) {
         }
         @Override
         public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
         }
         @Override
         public void onActivityStopped(Activity activity) {
         }
      });
   }


   /**
    * Returns true only when a user is already fully logged in and loginDefault has been started.
    * It returns false when a dialog is open or a login flow had to begin, so the result never
    * reports whether login succeeded. Example: first launch with auto-login off calls
    * startLogin(callback) and returns false.
    */
   @Override
   public boolean checkAndLogin(final ILoginCallback callback) {
      if (presenter == null) {
         presenter = new ZenvaRioLoginManager();
      }
      // 已有弹窗在展示中，跳过
      if (presenter.isDialogShowing()) {
         ZenvaRioLogger.debug("anti_addiction", "已有弹窗在展示中，跳过登录弹窗展示");
         return false;
      }
      // 未登录
      if (!UserSessionManager.getInstance().isLoggedIn()) {
         if (ZenvaRioAPI.getInstance().isAndroidIdAutoLogin()) { // 开启了androidId自动登录，自动登录
            // Passes the Android ID as both string arguments. This LoginView reacts only to the
            // exact user-not-found text, by opening the manual login; any other error or event is
            // ignored here.
            presenter.loginWithAccount(new LoginView() {
               @Override
               public void showLoginError(String errorMessage) {
                  if ("用户不存在".equals(errorMessage)) {
                     // 账号不存在，手动登录
                     presenter.startLogin(callback);
                  }
               }
               @Override
               public void showPasswordError() {
               }
               @Override
               public void showPrivacyError() {
               }
               @Override
               public void dismissDialog() {
               }
               @Override
               public void hideDialog() {
               }
            }, Machine.getAndroidId(Utils.getApp()), Machine.getAndroidId(Utils.getApp()), callback);
         } else { // 未开启androidId自动登录，手动登录
            presenter.startLogin(callback);
         }
         return false;
      }
      // 登录过，默认登录
      presenter.loginDefault(callback);
      return true;
   }

   @Override
   public Activity getCurrentActivity() {
      return currentActivity;
   }

   /**
    * Checked in this order, so a session that is both logged in and a tourist reports 2.
    */
   @Override
   public int getLoginState() {
      if (UserSessionManager.getInstance().isLoggedIn()) {
         return 2;
      } else if (UserSessionManager.getInstance().isTouristLoggedIn()) {
         return 1;
      }
      return 0;
   }

    @Override
    public ZenvaRioFlow getPresenter() {
        return presenter;
    }

    @Override
   public TouristTimeoutListener getTouristTimeoutListener() {
      return touristTimeoutListener;
   }

   @Override
   public String getUserDeviceId() {
      if (isLoggedIn()) {
         return UserSessionManager.getInstance().getUserDeviceId();
      }
      return null;
   }

   @Override
   public String getUserName() {
      if (isLoggedIn()) {
         return UserSessionManager.getInstance().getUserName();
      }
      return null;
   }

   @Override
   public String getUserToken() {
      if (isLoggedIn()) {
         return UserSessionManager.getInstance().getToken();
      }
      return null;
   }

   @Override
   public boolean isAndroidIdAutoLogin() {
      return androidIdAutoLogin;
   }

   @Override
   public boolean isMinorTimeLimitEnable() {
      return minorTimeLimitEnable;
   }

    /**
     * Not declared in IZenvaRioAPI, so a caller must cast the result of getInstance to reach it.
     */
    public boolean isTouristModeEnable() {
        return touristModeEnable;
    }

    @Override
   public boolean isTouristTimeLimitEnable() {
      return touristTimeLimitEnable;
   }

   /**
    * Builds the presenter as well, so logout works even if checkAndLogin never ran.
    */
   @Override
   public void logout(final LogoutCallback callback) {
        if (presenter == null) {
            presenter = new ZenvaRioLoginManager();
        }
      presenter.logout(callback);
   }

   public void onAppBackToHome() {
      ZenvaRioLogger.debug("anti_addiction", "监听到app退回后台");
      ZenvaRioStateManager.getInstance().onAppBackground();
   }

   public void onAppBringToFront() {
      ZenvaRioLogger.debug("anti_addiction", "监听到app返回前台");
      ZenvaRioStateManager.getInstance().onAppForeground();

   }

   @Override
   public void setAndroidIdAutoLogin(boolean androidIdAutoLogin) {
      this.androidIdAutoLogin = androidIdAutoLogin;
   }

   /**
    * Sets a static switch on ZenvaRioStateManager. A later initLifeCycle call overwrites it with
    * SceneAdSdk.isDebug().
    */
   @Override
   public void setLogEnable(boolean logEnable) {
      ZenvaRioStateManager.setLogEnable(logEnable);
   }

   @Override
   public void setMinorTimeLimitEnable(boolean minorTimeLimitEnable) {
      this.minorTimeLimitEnable = minorTimeLimitEnable;
   }

    @Override
    public void setTouristModeEnable(boolean touristModeEnable) {
       this.touristModeEnable = touristModeEnable;
    }

    @Override
   public void setTouristTimeLimitEnable(boolean touristTimeLimitEnable) {
      this.touristTimeLimitEnable = touristTimeLimitEnable;
   }

   /**
    * Replaces the default exit-the-app listener; passing null makes getTouristTimeoutListener
    * return null.
    */
   @Override
   public void setTouristTimeoutListener(TouristTimeoutListener timeoutListener) {
      this.touristTimeoutListener = timeoutListener;
   }

   private boolean isLoggedIn() {
      return getLoginState() == 2;
   }


}
