/*
 * Decides when to show splash ads and opens SplashActivity to display them, passing the splash
 * code, the launch flag and the ecpm floor as intent extras. Ads are cached by code in mAdMap,
 * created lazily by getOrCreateAD. The launch path depends on SplashConfig and whether this is the
 * first launch. The in-game path depends on SplashConfig and the time since mNoSplashStamp. Both
 * paths do nothing while setSplashConfig hasn't supplied a config. onDestroy needs the map to
 * exist, so init or getOrCreateAD must have run first.
 */
package velmetia.demo.bulesky.ad.rules;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.telmeno.core.adcore.ad.data.AdInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import velmetia.demo.activity.SplashActivity;
import velmetia.demo.bulesky.ad.splash.XMSplashAD;
import velmetia.demo.bulesky.global.AppConfigDef;
import velmetia.demo.bulesky.manager.GameEngineMgr;
import velmetia.demo.bulesky.utils.LogUtil;
import velmetia.demo.bulesky.xmile.XMMgr;
import velmetia.demo.bulesky.xmile.beans.SplashConfig;

import zuo.biao.library.base.AppActivity;

public class SplashRule {
    private static final String TAG = "SplashRule";
    /**
     * Request code that startActivityForResult uses for the launch splash, so the caller can tell
     * its result apart.
     */
    public static final int LAUNCH_SPLASH_REQUEST_CODE = 1;
    public static final int LAUNCH_SPLASH_RESULT_CODE = 2;

    private Map<String, XMSplashAD> mAdMap;
    private SplashConfig mSplashConfig;
    /**
     * Millisecond timestamp that showSplashAd measures the in-game interval from. At 0, the
     * elapsed time equals the current epoch time, so the first interval check passes.
     */
    private long mNoSplashStamp = 0;

    /**
     * Guarded so that calling it again keeps the existing cache.
     */
    public void init() {
        if (mAdMap == null) {
            mAdMap = new HashMap<>();
        }
    }

    public void setNoSplashStamp(long mNoSplashStamp) {
        this.mNoSplashStamp = mNoSplashStamp;
    }

    public long getNoSplashStamp() {
        return this.mNoSplashStamp;
    }

    public SplashConfig getSplashConfig() {
        return this.mSplashConfig;
    }

    public XMSplashAD getOrCreateAD(String code) {
        if (mAdMap == null) {
            init();
        }
        XMSplashAD ad = mAdMap.get(code);
        if (ad == null) {
            ad = XMSplashAD.creator(AppActivity.Inst, code);
            if (ad != null) {
                mAdMap.put(code, ad);
            }
        }
        return ad;
    }

    /**
     * The preload of AppConfigDef.splashId runs before any check, even when the account isn't
     * ready or no config is set. After that, "splashads" is preferred and "splashads_hot" is used
     * when it is empty. If neither yields a value, nothing is shown and no engine callback fires.
     * A JSONException, for example from a missing "code", is printed and ignored.
     */
    public void showLaunchSplash(Activity context) {
        loadAd(AppConfigDef.splashId);
        if (!GameEngineMgr.getInstance().isXmAccountReady()) {
            return;
        }
        if (mSplashConfig == null) {
            return;
        }
        try {
            String splashIdHotConfig = null;
            String splashIdConfig = null;
            if (XMMgr.getInstance().getGameConfig(AppActivity.Inst, null) != null && XMMgr.getInstance().getGameConfig(AppActivity.Inst, null).has("splashads")) {
                splashIdConfig = XMMgr.getInstance().getGameConfig(AppActivity.Inst, null).getString("splashads");
            }
            if (XMMgr.getInstance().getGameConfig(AppActivity.Inst, null) != null && XMMgr.getInstance().getGameConfig(AppActivity.Inst, null).has("splashads_hot")) {
                splashIdHotConfig = XMMgr.getInstance().getGameConfig(AppActivity.Inst, null).getString("splashads_hot");
            }
            if (TextUtils.isEmpty(splashIdConfig)) {
                splashIdConfig = splashIdHotConfig;
            }
            LogUtil.i("splashAd splashIdConfig:" + splashIdConfig);
            if (!TextUtils.isEmpty(splashIdConfig)) {
                JSONObject jsonObject = new JSONObject(splashIdConfig);
                String code = jsonObject.getString("code");
                // Shows the splash when this is the first launch and open_newPlayer is 1, or a
                // later launch and open_logon is 1. Otherwise the engine is told through
                // xm_jsbridge_noSplashBack. The -1 floor is passed on, and showAd applies a floor
                // only to values above 0.
                if (mSplashConfig != null &&
                        ((XMMgr.getInstance().isFirstLaunch() && mSplashConfig.getOpen_newPlayer() == 1)
                                || (!XMMgr.getInstance().isFirstLaunch() && mSplashConfig.getOpen_logon() == 1))) {
                    showAdBySplashActivity(context, code, true, -1);
                } else {
                    GameEngineMgr.getInstance().invoke("xm_jsbridge_noSplashBack()");
                    LogUtil.i("splashAd splashAd: no");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A creation failure is only logged; there is no callback.
     */
    public void loadAd(String code) {
        XMSplashAD ad = getOrCreateAD(code);
        if (ad == null) {
            LogUtil.e(TAG + "创建广告失败！！" + code);
            return;
        }
        ad.loadAd();
    }

    /**
     * The ecpm floor applies only when miniEcpm is above 0. For example, a floor of 5.0 with ecpm
     * 3.2 skips the show, and a null AdInfo shows anyway.
     */
    public void showAd(String code, double miniEcpm) {
        XMSplashAD ad = getOrCreateAD(code);
        if (ad == null) {
            LogUtil.e("SplashRule::showAd->创建广告失败！！" + code);
            return;
        }
        AdInfo info = ad.getAdInfo();
        if (miniEcpm > 0) {
            if (info != null && info.getEcpm() < miniEcpm) {
                LogUtil.e("SplashRule::showAd->ecpm低于预期值,不播放");
                return;
            }
        }
        ad.show();
    }

    /**
     * Nothing happens if the activity is finishing. Launch splashes use startActivityForResult
     * with request code 1, and others use startActivity. overridePendingTransition(0, 0) turns off
     * the transition animation.
     */
    public void showAdBySplashActivity(Activity context, String splashId, boolean isFromLaunch, double miniEcpm) {
        LogUtil.d("run step: activity.isFinishing()" + context.isFinishing());
        if (!context.isFinishing()) {
            Intent intent = new Intent(AppActivity.Inst, SplashActivity.class);
            intent.putExtra("splashId", splashId);
            intent.putExtra("isLaunchSplash", isFromLaunch);
            intent.putExtra("minEcpm", miniEcpm);
            if (isFromLaunch) {
                context.startActivityForResult(intent, LAUNCH_SPLASH_REQUEST_CODE);
            } else {
                context.startActivity(intent);
            }
            context.overridePendingTransition(0, 0);
        }
    }

    /**
     * Shows only when open_inGame is 1, time is set, the code is non-empty and more than time
     * seconds have passed since mNoSplashStamp. For example, with time 60, 30 s elapsed (30000 ≤
     * 60000) skips and 90 s shows. This method doesn't update the stamp.
     */
    public void showSplashAd(Activity context) {
        if (getSplashConfig() == null || getSplashConfig().getOpen_inGame() == null) {
            return;
        }
        if (getSplashConfig().getOpen_inGame() == 1) {
            long elapsed = System.currentTimeMillis() - getNoSplashStamp();
            LogUtil.d("splashAd 间隔时间：" + elapsed + ", 配置时间：" + getSplashConfig().getTime());
            if (getSplashConfig().getTime() != null && (elapsed > getSplashConfig().getTime() * DateUtils.SECOND_IN_MILLIS) && !TextUtils.isEmpty(getSplashAdId())) {
                showAdBySplashActivity(context, getSplashAdId(), false, -1);
            }
        }
    }

    public void setSplashConfig(SplashConfig mSplashConfig) {
        this.mSplashConfig = mSplashConfig;
    }

    /**
     * "splashads_hot" is parsed as one JSON object and its "code" is returned. A missing key or a
     * JSONException leaves the fallback code.
     */
    private String getSplashAdId() {
        String adId = "20096";
        JSONObject gameConfig = XMMgr.getInstance().getGameConfig(AppActivity.Inst, null);
        if (gameConfig != null && gameConfig.has("splashads_hot")) {
            try {
                JSONObject splashAdInfo = new JSONObject(gameConfig.getString("splashads_hot"));
                adId = splashAdInfo.getString("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return adId;
    }

    /**
     * Destroys each cached ad and keeps the map entries.
     */
    public void onDestroy() {
        for (String id : mAdMap.keySet()) {
            XMSplashAD ad = mAdMap.get(id);
            if (ad != null) {
                ad.destroy();
            }
        }
    }
}
