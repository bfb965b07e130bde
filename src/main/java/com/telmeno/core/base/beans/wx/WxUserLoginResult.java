/*
 * Read-only holder of the logged-in user's city and IP address, exposed through getters alone.
 */
package com.telmeno.core.base.beans.wx;

/** The logged-in WeChat user's location facts, as the SDK reports them. */
public class WxUserLoginResult {

    private String currentCity;
    private String currentIp;

    public String getCurrentCity() {
        return currentCity;
    }

    public String getCurrentIp() {
        return currentIp;
    }
}
