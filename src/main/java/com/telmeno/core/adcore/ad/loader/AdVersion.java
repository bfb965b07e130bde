/*
 * Each constant carries three values: the class name of its SDK's build config, a target version
 * code and a target version name. The getters only expose them. Here only BAIDU names a class;
 * every other constant carries null, 0 and null.
 */
package com.telmeno.core.adcore.ad.loader;

/**
 * Per ad SDK: the class holding its build version (VERSION_CODE, VERSION_NAME), read by
 * AdReflectVersionUtils, and the version this SDK was built against. Only the SDKs in the app
 * name their class; the others have none and report no version.
 */
public enum AdVersion {
    CSJ(null, 0, null),
    GDT(null, 0, null),
    KuaiShou(null, 0, null),
    MOBVISTA(null, 0, null),
    AdTalk(null, 0, null),
    BAIDU("com.baidu.mobads.sdk.BuildConfig", 1, "1.0.0-standin"),
    HongYi(null, 0, null),
    OneWay(null, 0, null),
    Plb(null, 0, null),
    Sigmob(null, 0, null),
    TongWan(null, 0, null),
    Tuia(null, 0, null),
    TuiaFox(null, 0, null),
    Vloveplay(null, 0, null),
    WangMai(null, 0, null),
    YiXuan(null, 0, null),
    MUSTANG(null, 0, null),
    CSJMediation(null, 0, null),
    TopOn(null, 0, null),
    Bingomobi(null, 0, null),
    Inmobi(null, 0, null),
    MobTech(null, 0, null),
    Qiooh(null, 0, null),
    OPPO(null, 0, null),
    VIVO(null, 0, null),
    TANX(null, 0, null),
    ZJ(null, 0, null);

    /**
     * Null for an SDK with no build config class to read.
     */
    private final String buildConfigName;
    /**
     * 0 when no target version is given.
     */
    private final int targetCode;
    private final String targetName;

    AdVersion(String buildConfigName, int targetCode, String targetName) {
        this.buildConfigName = buildConfigName;
        this.targetCode = targetCode;
        this.targetName = targetName;
    }

    public String getBuildConfigName() {
        return buildConfigName;
    }

    public int getTargetCode() {
        return targetCode;
    }

    public String getTargetName() {
        return targetName;
    }
}
