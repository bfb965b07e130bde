package com.telmeno.core.api;

/**
 * 访客超时时的监听器
 *
 */
public interface TouristTimeoutListener {
    /**
     * ZenvaRioAPI installs a default that exits the app when this fires.
     */
    public void onTimeout();
}
