/*
 * Keeps one XMFeedAd per container view and sends load, show, close and destroy requests to it.
 * Loads and shows both go through getOrCreateAD, so the first call for a container creates the ad
 * with that call's activity and render, and later calls reuse it. init must run before any other
 * method, because mAdMap is only created there. When an ad can't be created, the caller's callback
 * gets the failure instead.
 */
package velmetia.demo.bulesky.ad.rules;

import android.app.Activity;
import android.view.ViewGroup;

import com.telmeno.core.adcore.ad.view.style.BaseFeedRender;
import com.telmeno.core.adcore.core.bean.ErrorInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import velmetia.demo.bulesky.ad.feed.XMFeedAd;
import velmetia.demo.bulesky.ad.interfaces.IFeedLoadBack;
import velmetia.demo.bulesky.ad.interfaces.IFeedShowBack;
import velmetia.demo.bulesky.utils.LogUtil;
import velmetia.demo.bulesky.xmile.XMMgr;

import zuo.biao.library.base.AppActivity;

public class FeedRule {

    private static final String TAG = "FeedRule";


    /**
     * Keyed by container view; this class never removes entries, so an ad stays cached until the
     * FeedRule itself is dropped.
     */
    private Map<ViewGroup, XMFeedAd> mAdMap;

    public void init() {
        mAdMap = new HashMap<>();
    }

    /**
     * An ad is created only when the container has no entry yet; if creator returns null nothing
     * is stored, so the next call tries again.
     */
    private XMFeedAd getOrCreateAD(Activity activity, ViewGroup adLayout, BaseFeedRender render) {
        String adId = getFeedAdCode();
        XMFeedAd ad = mAdMap.get(adLayout);
        if (ad == null) {
            ad = XMFeedAd.creator(activity, adId, adLayout, render);
            if (ad != null) {
                mAdMap.put(adLayout, ad);
            }
        }
        return ad;
    }

    /**
     * A null loadBack is allowed; on creation failure it just logs and returns without calling
     * XMFeedAd.loadAd.
     */
    public void loadAd(Activity activity, ViewGroup viewGroup, BaseFeedRender render, IFeedLoadBack loadBack) {
        XMFeedAd ad = getOrCreateAD(activity, viewGroup, render);
        if (ad == null) {
            LogUtil.e("FeedRule::loadAd->创建广告失败！！");
            if (loadBack != null) {
                loadBack.onAdFailed();
            }
            return;
        }
        ad.loadAd(loadBack);
    }

    public void showAd(Activity activity, ViewGroup adLayout, BaseFeedRender render, IFeedShowBack showBackInfo) {
        // Uses topMargin -1 and scales of 1.
        showAd(activity, -1, 1, 1, adLayout, render, showBackInfo);
    }

    /**
     * On creation failure, showBackInfo gets an ErrorInfo with code 0 and show is not called.
     */
    public void showAd(Activity activity, int topMargin, float scaleX, float scaleY, ViewGroup viewGroup, BaseFeedRender render, IFeedShowBack showBackInfo) {
        XMFeedAd ad = getOrCreateAD(activity, viewGroup, render);
        if (ad == null) {
            LogUtil.e("FeedRule::showAd->创建广告失败！！");
            if (showBackInfo != null) {
                showBackInfo.onAdShowFailed(new ErrorInfo(0, "广告位不存在"));
            }
            return;
        }
        ad.show(topMargin, scaleX, scaleY, showBackInfo);
    }


    /**
     * A null itemView closes every cached ad; otherwise only the entry whose key is the same
     * object as itemView is closed.
     */
    public void closeAd(ViewGroup itemView) {
        if(mAdMap != null && mAdMap.size() > 0) {
            for (ViewGroup viewGroup : mAdMap.keySet()) {
                if(itemView == null || itemView == viewGroup){
                    XMFeedAd xmFeedAd = mAdMap.get(viewGroup);
                    xmFeedAd.close();
                }
            }
        }
    }


    /**
     * Destroys each cached ad but leaves the entries in the map.
     */
    public void onDestroy() {
        for (ViewGroup viewGroup : mAdMap.keySet()) {
            XMFeedAd ad = mAdMap.get(viewGroup);
            if (ad != null) {
                ad.destroy();
            }
        }
    }

    /**
     * Takes the first element's "code" from the JSON array string under "expressads"; for example
     * '[{"code":"A"},{"code":"B"}]' gives "A". A missing key, an empty array or a JSONException
     * leaves the fallback code.
     */
    private String getFeedAdCode() {
        String adId = "20099";
        JSONObject gameConfig = XMMgr.getInstance().getGameConfig(AppActivity.Inst, null);
        if (gameConfig != null && gameConfig.has("expressads")) {
            try {
                JSONArray adCodes = new JSONArray(gameConfig.getString("expressads"));
                if (adCodes != null && adCodes.length() > 0) {
                    adId = adCodes.getJSONObject(0).getString("code");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return adId;
    }
}
