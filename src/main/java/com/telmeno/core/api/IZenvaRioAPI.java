/*
 * Public contract of the anti-addiction login module. It covers lifecycle setup, the login check,
 * session getters, logout, and switches for minor limits, tourist limits, tourist mode and
 * Android-ID auto-login. Callers get an object from ZenvaRioAPI.getInstance(), whose return type
 * is this interface, so members outside it need a cast.
 */
package com.telmeno.core.api;

import android.app.Activity;
import android.app.Application;

public interface IZenvaRioAPI {
    /**
     * 初始化生命周期监听，监听app前后台
     */
    void initLifeCycle(Application app);



    /**
     * 检查登录，判断是否需要登录，如必要显示登录窗口
     *
     */
    boolean checkAndLogin(final ILoginCallback callback);

    /**
     * 获取当前Activity
     *
     */
    Activity getCurrentActivity();

    /**
     * 获取登录状态
     *
     */
    int getLoginState();

    /**
     * 获取游客过期监听器
     *
     */
    TouristTimeoutListener getTouristTimeoutListener();

    /**
     * In ZenvaRioAPI this gives null unless getLoginState() is 2.
     */
    String getUserDeviceId();

    /**
     * In ZenvaRioAPI this is null unless the login state is 2, just like the device id and the
     * token. A tourist session therefore gets null here.
     */
    String getUserName();

    /**
     * 获取用户登录token
     *
     */
    String getUserToken();

    /**
     * 是否通过androidId自动登录
     *
     */
    boolean isAndroidIdAutoLogin();

    /**
     * 未成年人时间限制是否可用
     *
     */
    boolean isMinorTimeLimitEnable();

    /**
     * 游客时间限制是否可用
     *
     */
    boolean isTouristTimeLimitEnable();

    /**
     * 退出登录
     *
     */
    void logout(final LogoutCallback callback);

    /**
     * 设置androidId自动登录
     *
     */
    void setAndroidIdAutoLogin(boolean androidIdAutoLogin);

    /**
     * 设置防沉迷模块日志开关
     *
     */
    void setLogEnable(boolean logEnable);

    /**
     * 设置未成年人时间限制是否可用
     *
     */
    void setMinorTimeLimitEnable(boolean minorTimeLimitEnable);

    /**
     * 设置访客模式是否可用
     *
     */
    void setTouristModeEnable(boolean touristModeEnable);

    /**
     * 设置游客时间限制是否可用
     *
     */
    void setTouristTimeLimitEnable(boolean touristTimeLimitEnable);

    /**
     * 设置游客过期监听器
     *
     */
    void setTouristTimeoutListener(TouristTimeoutListener timeoutListener);


}
