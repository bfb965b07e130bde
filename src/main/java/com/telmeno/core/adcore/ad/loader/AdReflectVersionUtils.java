/*
 * Reads the SDK version of each supported ad source at run time and keeps one result per source.
 * adVersionBySource, filled once in the static block, maps a source name to its AdVersion, which
 * gives a class name through getBuildConfigName along with a target code and name.
 * reflectVersionInfoByAdSource loads that class by reflection, reads its static version fields and
 * stores the outcome in versionInfoCache. getTargetVersionInfo returns the AdVersion's target
 * values without reflection.
 */
package com.telmeno.core.adcore.ad.loader;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.telmeno.core.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class AdReflectVersionUtils {

    /**
     * Names of the static fields read from each source's class; getDeclaredField needs an exact
     * match.
     */
    public static final String VERSION_CODE_KEY = "VERSION_CODE";
    public static final String VERSION_NAME_KEY = "VERSION_NAME";

    /**
     * 广告来源对应的版本配置
     */
    public static final Map<String, AdVersion> adVersionBySource = new HashMap<>();

    /**
     * Per source, the stored reflection result, failed ones included; this class never removes
     * entries.
     */
    public static final Map<String, VersionInfo> versionInfoCache = new HashMap<>();


    static {
        adVersionBySource.put("CSJ", AdVersion.CSJ);
        adVersionBySource.put("GDT", AdVersion.GDT);
        adVersionBySource.put("KuaiShou", AdVersion.KuaiShou);
        adVersionBySource.put("mobvista", AdVersion.MOBVISTA);
        adVersionBySource.put("AdTalk", AdVersion.AdTalk);
        adVersionBySource.put("baidu", AdVersion.BAIDU);
        adVersionBySource.put("HongYi", AdVersion.HongYi);
        adVersionBySource.put("oneway", AdVersion.OneWay);
        adVersionBySource.put("Plb", AdVersion.Plb);
        adVersionBySource.put("Sigmob", AdVersion.Sigmob);
        adVersionBySource.put("TongWan", AdVersion.TongWan);
        adVersionBySource.put("tuia", AdVersion.Tuia);
        adVersionBySource.put("TuiaFox", AdVersion.TuiaFox);
        adVersionBySource.put("Vloveplay", AdVersion.Vloveplay);
        adVersionBySource.put("WangMai", AdVersion.WangMai);
        adVersionBySource.put("YiXuan", AdVersion.YiXuan);
        adVersionBySource.put("Mustang", AdVersion.MUSTANG);
        adVersionBySource.put("CSJMediation", AdVersion.CSJMediation);
        adVersionBySource.put("TopOn", AdVersion.TopOn);
        adVersionBySource.put("bingomobi", AdVersion.Bingomobi);
        adVersionBySource.put("inmobi", AdVersion.Inmobi);
        adVersionBySource.put("mobtech", AdVersion.MobTech);
        adVersionBySource.put("Qihoo360", AdVersion.Qiooh);
        adVersionBySource.put("OPPO", AdVersion.OPPO);
        adVersionBySource.put("VIVO", AdVersion.VIVO);
        adVersionBySource.put("tanx", AdVersion.TANX);
        adVersionBySource.put("ZhongJian", AdVersion.ZJ);
    }

    /**
     * Warms versionInfoCache for every mapped source; a source whose class or fields can't be read
     * is logged, and the loop goes on.
     */
    public static void reflectAllVersionInfo(){
        for (String adSource : adVersionBySource.keySet()) {
            reflectVersionInfoByAdSource(adSource);
        }

    }

    public static VersionInfo reflectVersionInfoByAdSource(String adSource){
        AdVersion targetVersion = adVersionBySource.get(adSource);
        // Unknown sources, and sources with no class name, return null without being cached, so
        // they are checked again on every call.
        if (targetVersion == null){
            return null;
        }
        if (versionInfoCache.containsKey(adSource)){
            return versionInfoCache.get(adSource);
        }
        String buildConfigName = targetVersion.getBuildConfigName();
        if (TextUtils.isEmpty(buildConfigName)){
            return null;
        }
        VersionInfo info = new VersionInfo();
        try {
            Class<?> cls = Class.forName(buildConfigName);
            Field vCodeField = cls.getDeclaredField(VERSION_CODE_KEY);
            Field vNameField = cls.getDeclaredField(VERSION_NAME_KEY);
            vCodeField.setAccessible(true);
            vNameField.setAccessible(true);
            // get(null) reads the static value; the cast unboxes it, and a field of another type
            // throws into the catch.
            info.mVersionCode = (int) vCodeField.get(null);
            info.mVersionName = (String) vNameField.get(null);
            versionInfoCache.put(adSource, info);
            return info;
        } catch (Exception e) {
            // The finally stores this failed info too, so only the first call for the source
            // returns null; later calls get the cached info with code Integer.MAX_VALUE and a null
            // name.
            info.mVersionCode = Integer.MAX_VALUE;
            LogUtils.loge("AdVersionLog", "reflectVersionInfoByAdSource "+ adSource + "fail :"+e.getMessage());
        } finally {
            versionInfoCache.put(adSource, info);
        }
        return null;
    }

    public static final class VersionInfo {
        public int mVersionCode;
        public String mVersionName;

        public int getVersionCode() {
            return mVersionCode;
        }

        public String getVersionName() {
            return mVersionName;
        }
    }

    /**
     * Never returns null: an unknown source gets code 0 and a null name, and a known one gets the
     * target code and name held by its AdVersion.
     */
    @NonNull
    public static VersionInfo getTargetVersionInfo(String adSource) {
        VersionInfo info = new VersionInfo();
        AdVersion targetVersion = adVersionBySource.get(adSource);
        if (targetVersion == null){
            return info;
        }
        info.mVersionCode = targetVersion.getTargetCode();
        info.mVersionName = targetVersion.getTargetName();
        return info;
    }
}
