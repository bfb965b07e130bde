/*
 * Builds every service address by appending a fixed path to host(). host() reads the system
 * property on each call, so changing the property changes every URL built afterwards.
 */
package com.telmeno.core.base.net;

/**
 * The one place that says where the servers are. Every address the app and its SDKs call starts
 * with {@link #host()}: by default the stand-in server on this machine, or the value of the system
 * property {@code velmetia.server}.
 */
public final class ServerSettings {

    /** The AES key of the request and reply bodies, shared with the server. */
    public static final String AES_KEY = "velmetiaDemoKey1";

    public static final int DEFAULT_PORT = 18080;

    private ServerSettings() {
    }

    public static String host() {
        return System.getProperty("velmetia.server", "http://127.0.0.1:" + DEFAULT_PORT);
    }

    /** Analytics upload (Sensors events, ad events). */
    public static String analyticsUrl() {
        // Each path ends in a slash, so callers append a relative name such as "upload".
        return host() + "/analytics/";
    }

    /** Anti-addiction account server. */
    public static String accountUrl() {
        return host() + "/account/";
    }

    /** Ad platform: account, game config, channel, position configs. */
    public static String adPlatformUrl() {
        return host() + "/ad/";
    }

    /** Game server; channel paths follow with no leading slash. */
    public static String gameServerUrl() {
        return host() + "/game/";
    }
}
