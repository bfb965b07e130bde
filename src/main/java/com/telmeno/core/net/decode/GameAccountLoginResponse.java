/*
 * Getter-only data holder. Nothing here assigns the fields, so each keeps its Java default (null,
 * false, 0.0) unless filled from outside.
 */
package com.telmeno.core.net.decode;

/**
 * The account server's answer to a login or token login: the session token, the device id it
 * keeps for the account, whether the holder of the real-name ID is an adult, and how many hours a
 * minor may play today.
 */
public class GameAccountLoginResponse {

    private String token;
    private String deviceId;
    private boolean isAdult;
    /**
     * A fractional value, so half an hour can be given as 0.5.
     */
    private double juvenilesPlayGameMaxHour;

    public String getToken() {
        return token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean getIsAdult() {
        return isAdult;
    }

    public double getJuvenilesPlayGameMaxHour() {
        return juvenilesPlayGameMaxHour;
    }
}
