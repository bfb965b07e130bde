/*
 * Bean of the app's SDK settings, filled through chained setters that each return this. SceneAdSdk
 * keeps the one instance passed to init and reads the channel, product id and debug flag from it.
 */
package com.telmeno.core.adcore.core;

/**
 * What the app hands the SDK at init: its product id, channel, debug switch, the Baidu app id and
 * the channel ids of the app stores that the privacy gates treat apart.
 */
public class SceneAdParams {

    private String prdid;
    private String channel;
    /**
     * Turns logging on or off in SceneAdSdk.init and backs SceneAdSdk.isDebug.
     */
    private boolean isDebug;
    /**
     * SourceManager registers the Baidu source on its first lookup, and only when this is
     * non-empty.
     */
    private String baiduAppId;
    private String xiaomiChannel;
    private String yingyongbaoChannel;
    /**
     * Has no setter here, so it stays false.
     */
    private boolean supportGroupPackages;

    public String getPrdid() {
        return prdid;
    }

    /**
     * Returns this so that setters can be chained, e.g. new
     * SceneAdParams().setPrdid(id).setChannel(ch).
     */
    public SceneAdParams setPrdid(String prdid) {
        this.prdid = prdid;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public SceneAdParams setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public SceneAdParams setDebug(boolean debug) {
        isDebug = debug;
        return this;
    }

    public String getBaiduAppId() {
        return baiduAppId;
    }

    public SceneAdParams setBaiduAppId(String baiduAppId) {
        this.baiduAppId = baiduAppId;
        return this;
    }

    public String getXiaomiChannel() {
        return xiaomiChannel;
    }

    public SceneAdParams setXiaomiChannel(String xiaomiChannel) {
        this.xiaomiChannel = xiaomiChannel;
        return this;
    }

    public String getYingyongbaoChannel() {
        return yingyongbaoChannel;
    }

    public SceneAdParams setYingyongbaoChannel(String yingyongbaoChannel) {
        this.yingyongbaoChannel = yingyongbaoChannel;
        return this;
    }

    public boolean isSupportGroupPackages() {
        return supportGroupPackages;
    }
}
