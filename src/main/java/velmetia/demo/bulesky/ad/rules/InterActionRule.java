/*
 * Caches interstitial ads by ad code and forwards load, show, close and destroy requests to them.
 * A null, empty or "default" code is first resolved by getAdCode, which picks a config slot from
 * today's splash play count kept in local storage. The resolved code is the cache key, so the slot
 * chosen can change during the day and produce separate cached ads. init must run before any other
 * call.
 */
package velmetia.demo.bulesky.ad.rules;

import android.text.TextUtils;

import com.telmeno.core.adcore.core.bean.ErrorInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import velmetia.demo.bulesky.ad.interaction.XMInterActionAD;
import velmetia.demo.bulesky.ad.interfaces.IInterActionLoadBack;
import velmetia.demo.bulesky.ad.interfaces.IInterActionShowBack;
import velmetia.demo.bulesky.global.SharePreferenceKey;
import velmetia.demo.bulesky.utils.LocalDataUtil;
import velmetia.demo.bulesky.utils.LogUtil;
import velmetia.demo.bulesky.utils.Utils;
import velmetia.demo.bulesky.xmile.XMMgr;

import zuo.biao.library.base.AppActivity;
import zuo.biao.library.util.StringUtil;

public class InterActionRule {

    private static final String TAG = "InterActionRule";

    /**
     * Keyed by resolved ad code; entries are never removed here.
     */
    private Map<String, XMInterActionAD> mAdMap;

    public void init() {
        mAdMap = new HashMap<>();
    }

    /**
     * After a lookup or creation, the ad's context is reset to AppActivity.Inst on every call, so
     * a cached ad always uses the current instance.
     */
    private XMInterActionAD getOrCreateAD(String code) {
        if (StringUtil.isEmpty(code) || "default".equals(code)) {
            code = getAdCode();
        }
        XMInterActionAD ad = mAdMap.get(code);
        if (ad == null) {
            ad = XMInterActionAD.creator(AppActivity.Inst, code);
            if (ad != null) {
                mAdMap.put(code, ad);
            }
        }
        if (ad != null) {
            ad.setmContext(AppActivity.Inst);
        }
        return ad;
    }

    /**
     * If the stored last splash time is not today, the stored count is reset to "0" before it is
     * read. For example, yesterday's time with a count of 5 resets to 0 and picks the high slot,
     * while today with a count of 3 picks "interstitialads". This method only resets the count and
     * never increments it or writes the time. A stored value that isn't numeric makes parseLong or
     * parseInt throw NumberFormatException, which isn't caught here.
     */
    private String getAdCode() {
        long lastPlayTime = Long.parseLong(LocalDataUtil.getData(SharePreferenceKey.LAST_PLAY_SPLASH_TIME, "0"));
        boolean isSameDay = Utils.isSameDay(System.currentTimeMillis(), lastPlayTime);
        if (!isSameDay) {
            LocalDataUtil.saveData(SharePreferenceKey.TODAY_PLAY_SPLASH_COUNT, "0");
        }
        int todayPlayCount = Integer.parseInt(LocalDataUtil.getData(SharePreferenceKey.TODAY_PLAY_SPLASH_COUNT, "0"));
        // The high-value slot is used until three splashes have played today
        String key;
        if (!isSameDay || todayPlayCount < 3) {
            key = "interstitialads_high";
        } else {
            key = "interstitialads";
        }
        // Fallback code, kept when the chosen key is missing, its array is empty or parsing fails.
        // Otherwise the first array element's "code" is used.
        String adId = "20098";
        JSONObject gameConfig = XMMgr.getInstance().getGameConfig(AppActivity.Inst, null);
        if (gameConfig != null && gameConfig.has(key)) {
            try {
                JSONArray adCodes = new JSONArray(gameConfig.getString(key));
                if (adCodes != null && adCodes.length() > 0) {
                    adId = adCodes.getJSONObject(0).getString("code");
                    LogUtil.i("InterActionRule::getOrCreatorAD->没有广告位,播放默认广告位: " + adId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return adId;
    }

    /**
     * Loads the default slot with no callback.
     */
    public void loadAd() {
        loadAd(null, null);
    }

    public void loadAd(String code, IInterActionLoadBack loadBack) {
        XMInterActionAD ad = getOrCreateAD(code);
        if (ad == null) {
            LogUtil.e("InterActionRule::loadAd->创建广告失败！！" + code);
            if (loadBack != null) {
                loadBack.onAdFailed();
            }
            return;
        }
        ad.loadAd(loadBack);
    }

    public void showAd(IInterActionShowBack showBackInfo) {
        showAd(null, showBackInfo);
    }

    public void showAd() {
        showAd(null, null);
    }

    /**
     * On creation failure, showBackInfo gets an ErrorInfo with code 0 and show is not called.
     */
    public void showAd(String code, IInterActionShowBack showBackInfo) {
        XMInterActionAD ad = getOrCreateAD(code);
        if (ad == null) {
            LogUtil.e("InterActionRule::showAd->创建广告失败！！" + code);
            if (showBackInfo != null) {
                showBackInfo.onAdShowFailed(new ErrorInfo(0, "广告位不存在"));
            }
            return;
        }
        ad.show(showBackInfo);
    }


    /**
     * An empty code closes only the ads already cached and creates none. A non-empty code goes
     * through getOrCreateAD, which may create an ad just to close it.
     */
    public void closeAd(String code) {
        if (TextUtils.isEmpty(code)) {
            if (mAdMap != null && mAdMap.size() > 0) {
                for (String id : mAdMap.keySet()) {
                    XMInterActionAD xmInterActionAD = mAdMap.get(id);
                    xmInterActionAD.close();
                }
            }
        }else{
            XMInterActionAD xmInterActionAD = getOrCreateAD(code);
            if(xmInterActionAD != null){
                xmInterActionAD.close();
            }
        }
    }


    /**
     * Destroys every cached ad and leaves the map unchanged.
     */
    public void onDestroy() {
        for (String id : mAdMap.keySet()) {
            XMInterActionAD ad = mAdMap.get(id);
            if (ad != null) {
                ad.destroy();
            }
        }
    }
}
