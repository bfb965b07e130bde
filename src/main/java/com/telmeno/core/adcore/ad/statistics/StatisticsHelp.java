/*
 * Builds analytics events for the ad lifecycle from a StatisticsAdBean or an AdShowRecord. The
 * lifecycle covers config and unit requests, per-source requests, cache events, impression, click,
 * reward, close, download, install, bid results and show-funnel steps. Most report methods fill a
 * fresh JSONObject through shared helpers (putPositionInfo, putBasicAdInfo, putBidInfo,
 * putLimitInfo), usually fold in the bean's extra event data, and hand it to a lazily created
 * singleton. The singleton adds device fields computed once at construction, plus per-call
 * network, location and timestamp fields, then passes the payload to AdEventReporter. Only
 * impression and click events also go to the third-party uploader. Source-request events are
 * further gated by a sampling flag and, for two strategy types, by a table of result codes.
 */
package com.telmeno.core.adcore.ad.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.JsonUtils;
import com.telmeno.core.adcore.ad.controller.AdEventReporter;
import com.telmeno.core.adcore.ad.data.PositionConfigBean;
import com.telmeno.core.adcore.ad.loader.config.AdConfigCenter;
import com.telmeno.core.adcore.ad.statistics.bean.AdErrorBean;
import com.telmeno.core.adcore.ad.statistics.bean.AdShowRecord;
import com.telmeno.core.adcore.ad.statistics.bean.StatisticsAdBean;
import com.telmeno.core.adcore.core.SceneAdSdk;
import com.telmeno.core.adcore.core.bean.ErrorInfo;
import com.telmeno.core.base.beans.wx.WxUserLoginResult;
import com.telmeno.core.base.services.IUserService;
import com.telmeno.core.base.services.ModuleService;
import com.telmeno.core.base.utils.SceneUtil;
import com.telmeno.core.base.utils.device.Machine;
import com.telmeno.core.base.utils.log.LogUtils;
import com.telmeno.core.base.utils.net.NetUtil;
import com.telmeno.core.base.utils.thread.ThreadUtils;
import com.telmeno.core.sensorsdata.StatisticsDataAUtils;
import com.telmeno.core.sensorsdata.utils.NetworkUtils;
import com.telmeno.core.statistics.third_party.ThirdPartyFactory;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告统计上报辅助类
 */
public class StatisticsHelp {

    /**
     * Log tag for the formatted JSON printed in debug mode, both for every tracked payload and for
     * source-request events that are dropped before tracking.
     */
    public static String AD_LOG_TAG = "xmscenesdk_AD_STATIST";

    /**
     * Device and app fields shared by all events. They are built once by buildCommonParams in the
     * constructor and held as an unmodifiable map, so buildEventPayload copies them into each
     * payload instead of editing them.
     */
    private final Map<String, Object> commonParams;
    //高价池/兜底池的非bid请求，只有结果与此列表匹配时才上报
    private static final Map<Integer, String> errorMessages = new HashMap<>();

    static {
        // Table read by isReportedError. The key is a result code and the value is the message
        // that must match exactly. A value containing the XMILESOR separator lists several
        // accepted messages, and the empty value for code 200 accepts any message.
        errorMessages.put(310001, "appid不存在");
        errorMessages.put(40021, "apk签名SHA1值与媒体平台录入的SHA1不一致");
        errorMessages.put(40006, "广告位ID不合法");
        errorMessages.put(40004, "视频资源缓存失败");
        errorMessages.put(40003, "广告数据为空");
        errorMessages.put(20001, "该代码位设置了底价，此次出价未过底价XMILESOR因屏蔽导致的广告填充不足，请优化平台中该代码位的屏蔽内容。如关键词屏蔽和包名屏蔽是否过多");
        errorMessages.put(6000, "未知错误，详细码：102006");
        errorMessages.put(5004, "没有广告");
        errorMessages.put(200, "");
    }

    /**
     * Initialization-on-demand holder. The JVM creates the instance, and with it the common
     * params, on the first getInstance call, and class initialization guarantees this happens once
     * even across threads.
     */
    private static class InstanceHolder {
        private final static StatisticsHelp instance = new StatisticsHelp();
    }

    /**
     * Private, and the constructor is private too, so code outside this class reaches the tracking
     * pipeline only through the static report methods and trackCommonEvent.
     */
    private static StatisticsHelp getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 广告缓存通知上报
     *
     * @param statisticsAdBean
     */
    public static void adCacheNoticeStatistic(StatisticsAdBean statisticsAdBean) {
        // A null bean means nothing is reported. The same early return guards most bean-based
        // reports below.
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            putBasicAdInfo(statisticsAdBean, jsonObject);
            jsonObject.put("start_request_time", statisticsAdBean.getStartRequestTime());
            jsonObject.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
            // take here is the request duration, the same value adLimit and adShowDurationLimit
            // send. Click, close, reward and impression events instead send the duration of their
            // own stage.
            jsonObject.put("take", statisticsAdBean.getAdRequestTake());
            // Runs after the standard puts so the bean's extra event data is merged into the
            // finished attribute set just before tracking.
            mergeEventData(jsonObject, statisticsAdBean);
            StatisticsHelp.getInstance().trackEvent("Mustang_ad_notice", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告池缓存事件上报
     *
     * @param statisticsAdBean
     */
    public static void adCachePoolEventStatistic(StatisticsAdBean statisticsAdBean, String cacheEventCacheKey, int cacheEventType, String cacheEventInfo) {
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            putBasicAdInfo(statisticsAdBean, jsonObject);
            // cache_event_type is always sent, while the info and cache key strings are sent only
            // when non-empty.
            jsonObject.put("cache_event_type", cacheEventType);
            if (!TextUtils.isEmpty(cacheEventInfo)) {
                jsonObject.put("cache_event_info", cacheEventInfo);
            }
            if (!TextUtils.isEmpty(cacheEventCacheKey)) {
                jsonObject.put("cache_event_cache_key", cacheEventCacheKey);
            }
            if (!TextUtils.isEmpty(statisticsAdBean.getCachePoolStrWhenAdShow())) {
                jsonObject.put("cache_pool_status", statisticsAdBean.getCachePoolStrWhenAdShow());
            }
            // Impression order and type come from the bean as the pool recorded them, so cache
            // events can be joined with the matching impression event, which sends the same two
            // keys.
            jsonObject.put("impression_type", statisticsAdBean.getImpressionType());
            jsonObject.put("impression_order", statisticsAdBean.getImpressionOrder());
            jsonObject.put("start_request_time", statisticsAdBean.getStartRequestTime());
            jsonObject.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
            if (statisticsAdBean.getAdpoolAdposId() != null) {
                jsonObject.put("adpool_adpos_id", statisticsAdBean.getAdpoolAdposId());
            }
            // -1 marks an unset cache ecpm, so the key is left out rather than sent as -1. The
            // impression report applies the same rule.
            if (statisticsAdBean.getAdPoolCachePlacementEcpm() != -1) {
                jsonObject.put("cache_placement_ecpm", statisticsAdBean.getAdPoolCachePlacementEcpm());
            }
            // Today's and total impression counts are copied unconditionally. A bean that never
            // set them sends whatever default its getters return.
            jsonObject.put("today_imp_times", statisticsAdBean.getTodayImpTimes());
            jsonObject.put("total_imp_times", statisticsAdBean.getTotalImpTimes());
            mergeEventData(jsonObject, statisticsAdBean);
            StatisticsHelp.getInstance().trackEvent("Mustang_ad_cache_event", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 激励点击上报
     *
     * @param statisticsAdBean
     */
    public static void adClickRewardedStatistic(StatisticsAdBean statisticsAdBean) {
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            putBasicAdInfo(statisticsAdBean, jsonObject);
            jsonObject.put("unit_request_num", statisticsAdBean.getUnitRequestNum());
            jsonObject.put("unit_request_type", statisticsAdBean.getUnitRequestType());
            jsonObject.put("start_request_time", statisticsAdBean.getStartRequestTime());
            jsonObject.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
            // take is the reward-stage duration, the same value adRewardedFailStatistic and
            // adRewardedStatistic send.
            jsonObject.put("take", statisticsAdBean.getAdRewardTake());
            mergeEventData(jsonObject, statisticsAdBean);
            StatisticsHelp.getInstance().trackEvent("Mustang_click_rewarded", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告点击上报
     *
     * @param statisticsAdBean
     */
    public static void adClickStatistic(StatisticsAdBean statisticsAdBean) {
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            putBasicAdInfo(statisticsAdBean, jsonObject);
            jsonObject.put("unit_request_num", statisticsAdBean.getUnitRequestNum());
            jsonObject.put("unit_request_type", statisticsAdBean.getUnitRequestType());
            jsonObject.put("start_request_time", statisticsAdBean.getStartRequestTime());
            jsonObject.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
            // The ad-pool position id is optional. A null value omits the key instead of sending
            // JSON null.
            if (statisticsAdBean.getAdpoolAdposId() != null) {
                jsonObject.put("adpool_adpos_id", statisticsAdBean.getAdpoolAdposId());
            }
            jsonObject.put("take", statisticsAdBean.getAdClickTake());
            // is_install is sent with every click. The install-success report reuses the same
            // click fields.
            jsonObject.put("is_install", statisticsAdBean.isInstall());
            // getIsClickSame is a boxed flag. Null omits the key, so a missing key means the check
            // was not recorded rather than false.
            if (statisticsAdBean.getIsClickSame() != null) {
                jsonObject.put("check_click_same_position", statisticsAdBean.getIsClickSame());
            }
            mergeEventData(jsonObject, statisticsAdBean);
            StatisticsHelp.getInstance().trackEvent("Mustang_ad_click", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports an ad close with the close-stage duration as take and, when it was recorded, the
     * same click-position check the click report sends.
     */
    public static void adCloseStatistic(StatisticsAdBean statisticsAdBean) {
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            putBasicAdInfo(statisticsAdBean, jsonObject);
            jsonObject.put("unit_request_num", statisticsAdBean.getUnitRequestNum());
            jsonObject.put("unit_request_type", statisticsAdBean.getUnitRequestType());
            jsonObject.put("start_request_time", statisticsAdBean.getStartRequestTime());
            jsonObject.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
            jsonObject.put("take", statisticsAdBean.getAdCloseTake());
            if (statisticsAdBean.getIsClickSame() != null) {
                jsonObject.put("check_click_same_position", statisticsAdBean.getIsClickSame());
            }
            mergeEventData(jsonObject, statisticsAdBean);
            StatisticsHelp.getInstance().trackEvent("Mustang_ad_close", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告曝光上报，result_code 不为200时上报曝光失败
     *
     * @param statisticsAdBean
     * @param result_code
     * @param result_info
     */
    public static void adImpressionStatistic(StatisticsAdBean statisticsAdBean, AdShowRecord adShowRecord, int result_code, String result_info) {
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            putBasicAdInfo(statisticsAdBean, jsonObject);
            // result_code is sent as-is and also selects the event name at the end of this method.
            jsonObject.put("result_code", result_code);
            jsonObject.put("result_info", result_info);
            // The cache pool snapshot taken when the ad was shown is attached only when non-empty,
            // matching the cache-event report.
            if (!TextUtils.isEmpty(statisticsAdBean.getCachePoolStrWhenAdShow())) {
                jsonObject.put("cache_pool_status", statisticsAdBean.getCachePoolStrWhenAdShow());
            }
            jsonObject.put("impression_type", statisticsAdBean.getImpressionType());
            jsonObject.put("impression_order", statisticsAdBean.getImpressionOrder());
            jsonObject.put("start_request_time", statisticsAdBean.getStartRequestTime());
            jsonObject.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
            if (statisticsAdBean.getAdpoolAdposId() != null) {
                jsonObject.put("adpool_adpos_id", statisticsAdBean.getAdpoolAdposId());
            }
            jsonObject.put("take", statisticsAdBean.getAdImpressionTake());
            if (statisticsAdBean.getAdPoolCachePlacementEcpm() != -1) {
                jsonObject.put("cache_placement_ecpm", statisticsAdBean.getAdPoolCachePlacementEcpm());
            }
            // The fetch duration is sent as get_take only when positive. Zero or a negative value
            // means it was not measured, and the key is omitted.
            long getTake = statisticsAdBean.getAdImpressingTake();
            if (getTake > 0) {
                jsonObject.put("get_take", getTake);
            }
            // adShowRecord is optional. When it is null, or its session id is empty or its fill
            // flag null, those keys are simply absent.
            if (null != adShowRecord){
                if (!TextUtils.isEmpty(adShowRecord.getSessionId())){
                    jsonObject.put("M_session_id",adShowRecord.getSessionId());
                }
                if (null != adShowRecord.getIsFill()){
                    jsonObject.put("is_fill",adShowRecord.getIsFill());
                }
            }

            jsonObject.put("today_imp_times", statisticsAdBean.getTodayImpTimes());
            jsonObject.put("total_imp_times", statisticsAdBean.getTotalImpTimes());
            if (statisticsAdBean.getIsShowWithView() != null) {
                jsonObject.put("check_show_with_view", statisticsAdBean.getIsShowWithView());
            }
            if (statisticsAdBean.getIsSameResource() != null) {
                jsonObject.put("check_same_resource", statisticsAdBean.getIsSameResource());
            }
            // Developer-settings, USB-debug and VPN checks are evaluated on every impression call
            // rather than cached in the common params.
            jsonObject.put("check_is_devsetting", Machine.isOpenDevelopmentSettings(SceneAdSdk.getApplication()));
            jsonObject.put("check_is_usbdebug", Machine.isOpenUsbDebug(SceneAdSdk.getApplication()));
            jsonObject.put("check_is_vpn", NetUtil.isVPN());
            if (statisticsAdBean.getCachePrice() != null) {
                jsonObject.put("cache_price", statisticsAdBean.getCachePrice());
            }
            mergeEventData(jsonObject, statisticsAdBean);
            // Passing true adds wf_count. The source-request report passes false, so only
            // impressions and unit requests carry it.
            putBidInfo(jsonObject, statisticsAdBean, true);
            // Example: result_code 200 tracks Mustang_ad_impression, which trackEvent also
            // forwards to the third-party uploader. Any other code, such as 5004, tracks
            // Mustang_ad_impression_error, which goes to the reporter only.
            if (result_code == 200) {
                StatisticsHelp.getInstance().trackEvent("Mustang_ad_impression", jsonObject);
            } else {
                StatisticsHelp.getInstance().trackEvent("Mustang_ad_impression_error", jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用安装成功上报
     */
    public static void adInstallSuccessStatistic(StatisticsAdBean statisticsAdBean) {
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            putBasicAdInfo(statisticsAdBean, jsonObject);
            jsonObject.put("unit_request_num", statisticsAdBean.getUnitRequestNum());
            jsonObject.put("unit_request_type", statisticsAdBean.getUnitRequestType());
            jsonObject.put("start_request_time", statisticsAdBean.getStartRequestTime());
            jsonObject.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
            if (statisticsAdBean.getAdpoolAdposId() != null) {
                jsonObject.put("adpool_adpos_id", statisticsAdBean.getAdpoolAdposId());
            }
            // Install success reuses the click duration and install flag, so it carries the same
            // take as the click that led to it.
            jsonObject.put("take", statisticsAdBean.getAdClickTake());
            jsonObject.put("is_install", statisticsAdBean.isInstall());
            mergeEventData(jsonObject, statisticsAdBean);
            StatisticsHelp.getInstance().trackEvent("Mustang_install_success", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告自限上报
     *
     * @param statisticsAdBean
     */
    public static void adLimit(StatisticsAdBean statisticsAdBean, int limit_type) {
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            putBasicAdInfo(statisticsAdBean, jsonObject);
            jsonObject.put("start_request_time", statisticsAdBean.getStartRequestTime());
            jsonObject.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
            jsonObject.put("take", statisticsAdBean.getAdRequestTake());
            jsonObject.put("limit_type", limit_type);
            mergeEventData(jsonObject, statisticsAdBean);
            StatisticsHelp.getInstance().trackEvent("Mustang_ad_limit", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告开始下载
     */
    public static void adMustangDownloadStart(StatisticsAdBean statisticsAdBean) {
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // No try block is needed because putBasicAdInfo and mergeEventData catch or declare no
        // JSONException. The event carries only the basic ad info plus the bean's extra data, as
        // in the three methods that follow.
        putBasicAdInfo(statisticsAdBean, jsonObject);
        mergeEventData(jsonObject, statisticsAdBean);
        StatisticsHelp.getInstance().trackEvent("Mustang_download_start", jsonObject);
    }

    /**
     * 广告下载完成
     */
    public static void adMustangDownloadFinish(StatisticsAdBean statisticsAdBean) {
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        putBasicAdInfo(statisticsAdBean, jsonObject);
        mergeEventData(jsonObject, statisticsAdBean);
        StatisticsHelp.getInstance().trackEvent("Mustang_download_finish", jsonObject);
    }

    /**
     * 广告开始安装
     */
    public static void adMustangInstallStart(StatisticsAdBean statisticsAdBean) {
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        putBasicAdInfo(statisticsAdBean, jsonObject);
        mergeEventData(jsonObject, statisticsAdBean);
        StatisticsHelp.getInstance().trackEvent("Mustang_install_start", jsonObject);
    }

    /**
     * 广告安装完成
     */
    public static void adMustangInstallFinish(StatisticsAdBean statisticsAdBean) {
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        putBasicAdInfo(statisticsAdBean, jsonObject);
        mergeEventData(jsonObject, statisticsAdBean);
        StatisticsHelp.getInstance().trackEvent("Mustang_install_finish", jsonObject);
    }

    /**
     * 激励广告关闭上报
     *
     * @param statisticsAdBean
     */
    public static void adRewardedCloseStatistic(StatisticsAdBean statisticsAdBean) {
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            putBasicAdInfo(statisticsAdBean, jsonObject);
            jsonObject.put("unit_request_num", statisticsAdBean.getUnitRequestNum());
            jsonObject.put("unit_request_type", statisticsAdBean.getUnitRequestType());
            jsonObject.put("start_request_time", statisticsAdBean.getStartRequestTime());
            jsonObject.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
            jsonObject.put("take", statisticsAdBean.getAdRewardCloseTake());
            mergeEventData(jsonObject, statisticsAdBean);
            StatisticsHelp.getInstance().trackEvent("Mustang_ad_rewarded_close", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 激励未达成，上报激励失败
     *
     * @param statisticsAdBean
     */
    public static void adRewardedFailStatistic(StatisticsAdBean statisticsAdBean, ErrorInfo errorInfo) {
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            putBasicAdInfo(statisticsAdBean, jsonObject);
            // errorInfo must be non-null because its code and message are read directly. A
            // JSONException from these puts skips the event entirely.
            jsonObject.put("result_code", errorInfo.getCode());
            jsonObject.put("result_info", errorInfo.getMessage());
            jsonObject.put("start_request_time", statisticsAdBean.getStartRequestTime());
            jsonObject.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
            jsonObject.put("take", statisticsAdBean.getAdRewardTake());
            mergeEventData(jsonObject, statisticsAdBean);
            StatisticsHelp.getInstance().trackEvent("Mustang_rewarded_failure", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 激励达成上报
     *
     * @param statisticsAdBean
     */
    public static void adRewardedStatistic(StatisticsAdBean statisticsAdBean) {
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            putBasicAdInfo(statisticsAdBean, jsonObject);
            jsonObject.put("unit_request_num", statisticsAdBean.getUnitRequestNum());
            jsonObject.put("unit_request_type", statisticsAdBean.getUnitRequestType());
            jsonObject.put("start_request_time", statisticsAdBean.getStartRequestTime());
            jsonObject.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
            jsonObject.put("take", statisticsAdBean.getAdRewardTake());
            if (statisticsAdBean.getIsShowWithView()!= null) {
                jsonObject.put("check_show_with_view", statisticsAdBean.getIsShowWithView());
            }
            mergeEventData(jsonObject, statisticsAdBean);
            StatisticsHelp.getInstance().trackEvent("Mustang_ad_rewarded", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告池曝光时长限制
     *
     * @param statisticsAdBean
     */
    public static void adShowDurationLimit(StatisticsAdBean statisticsAdBean, int cache_limit_type) {
        if (statisticsAdBean == null) {
            // Unlike the other reports, a null bean is logged as a warning before returning, so a
            // missing cache-limit event can be traced in the log.
            LogUtils.logw("xmscenesdk_AD_LOADER_INTERCEPT", "上报埋点：Mustang_ad_cache_limit 异常：statisticsAdBean == null");
            return;
        }
        LogUtils.logd("xmscenesdk_AD_LOADER_INTERCEPT", "开始上报埋点：Mustang_ad_cache_limit[" + statisticsAdBean.getPlacementId() + "]");
        JSONObject jsonObject = new JSONObject();
        try {
            putBasicAdInfo(statisticsAdBean, jsonObject);
            jsonObject.put("start_request_time", statisticsAdBean.getStartRequestTime());
            jsonObject.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
            jsonObject.put("take", statisticsAdBean.getAdRequestTake());
            // cache_limit_type is sent as a string, while adLimit sends limit_type as an int.
            jsonObject.put("cache_limit_type", String.valueOf(cache_limit_type));
            mergeEventData(jsonObject, statisticsAdBean);
            StatisticsHelp.getInstance().trackEvent("Mustang_ad_cache_limit", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 单次广告源请求上报
     */
    public static void adSourceRequestStatistic(StatisticsAdBean statisticsAdBean, int result_code, String result_message) {
        if (statisticsAdBean == null) {
            return;
        }
        //根据采样率决策 是否需要采样上报
        if (!statisticsAdBean.isSourceRequestUpload()) {
            // When the bean's sampling flag is off, nothing is tracked. In debug mode the
            // attributes are still built and logged with a reason so the drop is visible. That
            // logged object lacks cache_price, bid_type, bid info and event data, which the
            // tracked event would carry.
            if (SceneAdSdk.isDebug()) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    putBasicAdInfo(statisticsAdBean, jsonObject);
                    jsonObject.put("result_code", result_code);
                    jsonObject.put("result_info", result_message);
                    jsonObject.put("start_request_time", statisticsAdBean.getStartRequestTime());
                    jsonObject.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
                    jsonObject.put("take", statisticsAdBean.getAdRequestTake());
                    if (statisticsAdBean.getS2SRequestPriceTake() > 0) {
                        jsonObject.put("price_take", statisticsAdBean.getS2SRequestPriceTake());
                    }
                    if (statisticsAdBean.getS2SRequestMaterialTake() > 0) {
                        jsonObject.put("material_take", statisticsAdBean.getS2SRequestMaterialTake());
                    }
                    JSONObject reasonObject = new JSONObject();
                    reasonObject.put("事件拦截", "不满足上传几率");
                    reasonObject.put("Mustang_ad_source_request", jsonObject);
                    LogUtils.logd(AD_LOG_TAG, JsonUtils.formatJson(reasonObject.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        //高价池/兜底池：bid 不拦截，非bid 只上报列表中的结果
        if (statisticsAdBean.getStgType().equals("3") || statisticsAdBean.getStgType().equals("6")) {
            if (!"bid".equals(statisticsAdBean.getPriority())) {
                if (!isReportedError(result_code, result_message)) {
                    if (SceneAdSdk.isDebug()) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            putBasicAdInfo(statisticsAdBean, jsonObject);
                            jsonObject.put("result_code", result_code);
                            jsonObject.put("result_info", result_message);
                            jsonObject.put("start_request_time", statisticsAdBean.getStartRequestTime());
                            jsonObject.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
                            jsonObject.put("take", statisticsAdBean.getAdRequestTake());
                            if (statisticsAdBean.getS2SRequestPriceTake() > 0) {
                                jsonObject.put("price_take", statisticsAdBean.getS2SRequestPriceTake());
                            }
                            if (statisticsAdBean.getS2SRequestMaterialTake() > 0) {
                                jsonObject.put("material_take", statisticsAdBean.getS2SRequestMaterialTake());
                            }
                            JSONObject reasonObject = new JSONObject();
                            reasonObject.put("事件拦截", "高价池请求事件拦击不上传");
                            reasonObject.put("Mustang_ad_source_request", jsonObject);
                            LogUtils.logd(AD_LOG_TAG, JsonUtils.formatJson(reasonObject.toString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Returning here means an unlisted non-bid result for these two strategy types
                    // never reaches trackEvent, even though it passed sampling.
                    return;
                }
            } else {
                LogUtils.logi(AD_LOG_TAG, "高价池/兜底池 Bidding不需要拦截请求事件");
            }
        }
        // Reached only when sampling allowed the event and the strategy gate either did not apply
        // or accepted the result.
        JSONObject jsonObject = new JSONObject();
        try {
            putBasicAdInfo(statisticsAdBean, jsonObject);
            jsonObject.put("result_code", result_code);
            jsonObject.put("result_info", result_message);
            jsonObject.put("start_request_time", statisticsAdBean.getStartRequestTime());
            jsonObject.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
            jsonObject.put("take", statisticsAdBean.getAdRequestTake());
            if (statisticsAdBean.getS2SRequestPriceTake() > 0) {
                jsonObject.put("price_take", statisticsAdBean.getS2SRequestPriceTake());
            }
            if (statisticsAdBean.getS2SRequestMaterialTake() > 0) {
                jsonObject.put("material_take", statisticsAdBean.getS2SRequestMaterialTake());
            }
            if (statisticsAdBean.getCachePrice() != null) {
                jsonObject.put("cache_price", statisticsAdBean.getCachePrice());
            }
            if (!TextUtils.isEmpty(statisticsAdBean.getBidType())) {
                jsonObject.put("bid_type", statisticsAdBean.getBidType());
            }
            // false omits wf_count for source requests. Bid info is written before mergeEventData,
            // so the bean's extra data is merged last.
            putBidInfo(jsonObject, statisticsAdBean, false);
            mergeEventData(jsonObject, statisticsAdBean);
            StatisticsHelp.getInstance().trackEvent("Mustang_ad_source_request", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the result should be reported, not when it is an error. Codes missing from
     * the table always return false. Example: 200 with any message is true; 5004 is true only when
     * the message equals its table entry; 20001 splits its entry on XMILESOR and is true when the
     * message equals either piece; 1234 is false.
     */
    private static boolean isReportedError(int result_code, String result_message) {
        if (errorMessages.containsKey(result_code)) {
            String msg = errorMessages.get(result_code);
            if (TextUtils.isEmpty(msg)) {
                return true;
            }
            if (msg != null) {
                if (msg.contains("XMILESOR")) {
                    //多条件检查
                    String[] msgs = msg.split("XMILESOR");
                    for (String msgStr : msgs) {
                        if (msgStr.equals(result_message)) {
                            return true;
                        }
                    }
                } else {
                    if (msg.equals(result_message)) {
                        //等于
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 在全局工作线程中异步上报广告源请求
     *
     * @param statisticsAdBean
     * @param result_code
     * @param result_message
     */
    public static void adSourceRequestStatisticAsync(StatisticsAdBean statisticsAdBean, int result_code, String result_message) {
        // The lambda captures the bean reference, so its fields are read when the worker thread
        // runs. Changes made to the bean after this call can therefore appear in the event.
        ThreadUtils.runInGlobalWorkThread(() -> reportSourceRequest(statisticsAdBean, result_code, result_message));
    }

    /**
     * Thin wrapper run on the worker thread. It applies exactly the same sampling and strategy
     * gates as the synchronous call.
     */
    private static void reportSourceRequest(StatisticsAdBean statisticsAdBean, int result_code, String result_message) {
        adSourceRequestStatistic(statisticsAdBean, result_code, result_message);
    }

    /**
     * 广告单元请求结果上报
     */
    public static void adUnitRequestStatistic(StatisticsAdBean statisticsAdBean, long start_time, long finish_time, long take) {
        // The bean must be non-null: unlike most reports there is no early return, and its getters
        // are called right away.
        JSONObject jsonObject = new JSONObject();
        try {
            // Uses position info only, not putBasicAdInfo, so ad-level keys such as mediation,
            // ad_type and headline are absent from unit-request events.
            putPositionInfo(statisticsAdBean, jsonObject);
            putBidInfo(jsonObject, statisticsAdBean, true);
            jsonObject.put("source_id", statisticsAdBean.getSourceId());
            jsonObject.put("placement_id", statisticsAdBean.getPlacementId());
            jsonObject.put("stg_id", statisticsAdBean.getStgId());
            jsonObject.put("stg_name", statisticsAdBean.getStgName());
            jsonObject.put("crowd_pack_id", statisticsAdBean.getCrowdId());
            jsonObject.put("ad_module", statisticsAdBean.getAdModule());
            jsonObject.put("ad_module_name", statisticsAdBean.getAdModuleName());
            jsonObject.put("stg_type", statisticsAdBean.getStgType());
            int fillCount = statisticsAdBean.getFillCount();
            jsonObject.put("fill_count", fillCount);
            //填充数为0时，价格真实与预期上报为0
            if (fillCount == 0) {
                jsonObject.put("ad_ecpm_number", 0);
                jsonObject.put("ad_ecpm_real", 0);
            } else {
                jsonObject.put("ad_ecpm_number", statisticsAdBean.getAdEcpm());
                jsonObject.put("ad_ecpm_real", statisticsAdBean.getAdEcpmReveal());
            }
            jsonObject.put("unit_request_num", statisticsAdBean.getUnitRequestNum());
            jsonObject.put("unit_request_type", statisticsAdBean.getUnitRequestType());
            jsonObject.put("priority", statisticsAdBean.getPriority());
            jsonObject.put("weight", statisticsAdBean.getWeight());
            jsonObject.put("best_waiting", statisticsAdBean.getStratifyBestWaiting());
            // Timing comes from the caller's arguments rather than the bean's stored request
            // times, so the caller decides which span counts as the unit request.
            jsonObject.put("start_request_time", start_time);
            jsonObject.put("finish_request_time", finish_time);
            jsonObject.put("take", take);
            jsonObject.put("session_id", statisticsAdBean.getSessionId());
            jsonObject.put("is_local_stg", statisticsAdBean.isUseLocalStg());
            if (!TextUtils.isEmpty(statisticsAdBean.getFetchLocalStgReason())) {
                jsonObject.put("local_reasons", statisticsAdBean.getFetchLocalStgReason());
            }
            jsonObject.put("cache_placement_id", statisticsAdBean.getCachePlacementId());
            jsonObject.put("cache_source_id", statisticsAdBean.getCacheSourceId());
            // -1 marks an unset cache or current ecpm, and the key is omitted in that case. The
            // priority keys beside them are always sent.
            if (statisticsAdBean.getCachePlacementEcpm() != -1) {
                jsonObject.put("cache_placement_ecpm", statisticsAdBean.getCachePlacementEcpm());
            }
            jsonObject.put("cache_placement_priority", statisticsAdBean.getCachePlacementPriority());
            jsonObject.put("current_placement_id", statisticsAdBean.getCurrentPlacementId());
            jsonObject.put("current_source_id", statisticsAdBean.getCurrentSourceId());
            if (statisticsAdBean.getCurrentPlacementEcpm() != -1) {
                jsonObject.put("current_placement_ecpm", statisticsAdBean.getCurrentPlacementEcpm());
            }
            jsonObject.put("current_placement_priority", statisticsAdBean.getCurrentPlacementPriority());
            if (statisticsAdBean.getCacheTake() > 0) {
                jsonObject.put("cache_take", statisticsAdBean.getCacheTake());
            }
            jsonObject.put("limit_type", statisticsAdBean.getLimitType());
            if (!TextUtils.isEmpty(statisticsAdBean.getLimitStg())) {
                jsonObject.put("limit_stg", statisticsAdBean.getLimitStg());
            }
            // Limit lists are sent only when non-null and non-empty, so an empty list and a
            // missing list look the same downstream.
            if (statisticsAdBean.getLimitAdId() != null && statisticsAdBean.getLimitAdId().size() > 0) {
                jsonObject.put("limit_placement", statisticsAdBean.getLimitAdId());
            }
            if (statisticsAdBean.getLimitPlatform() != null && statisticsAdBean.getLimitPlatform().size() > 0) {
                jsonObject.put("limit_source_id", statisticsAdBean.getLimitPlatform());
            }
            if (!TextUtils.isEmpty(statisticsAdBean.getMSessionId())) {
                jsonObject.put("M_session_id", statisticsAdBean.getMSessionId());
            }
            jsonObject.put("preload_type", statisticsAdBean.getPreloadType());
            jsonObject.put("is_predict", statisticsAdBean.isPredict());
            if (!TextUtils.isEmpty(statisticsAdBean.getPredictEcpm())) {
                jsonObject.put("predict_ecpm", statisticsAdBean.getPredictEcpm());
            }
            if (!TextUtils.isEmpty(statisticsAdBean.getPredictId())) {
                jsonObject.put("predict_id", statisticsAdBean.getPredictId());
            }
            if (statisticsAdBean.getCachePrice() != null) {
                jsonObject.put("cache_price", statisticsAdBean.getCachePrice());
            }
            // has_auto_config is a boxed flag sent only when set, alongside the auto-strategy keys
            // already added by putBidInfo.
            if (statisticsAdBean.getHasAutoConfig() != null) {
                jsonObject.put("has_auto_config", statisticsAdBean.getHasAutoConfig());
            }
            putLimitInfo(jsonObject, statisticsAdBean);
            mergeEventData(jsonObject, statisticsAdBean);
            StatisticsHelp.getInstance().trackEvent("Mustang_ad_unit_request", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 合并ad内部额外参数到event中
     *
     * @param jsonObject
     * @param statisticsAdBean
     */
    private static void mergeEventData(JSONObject jsonObject, StatisticsAdBean statisticsAdBean) {
        // Beans without extra event data leave the object unchanged. Otherwise
        // StatisticsDataAUtils merges the bean's JSON into the event object, with the bean data as
        // the first argument and the target second.
        if (statisticsAdBean.getEventDataJsonObject() != null) {
            StatisticsDataAUtils.mergeJSONObject(statisticsAdBean.getEventDataJsonObject(), jsonObject);
        }
    }

    /**
     * 异常采集上报
     *
     * @param adErrorBean
     */
    public static void collectError(AdErrorBean adErrorBean) {
        // adErrorBean must be non-null because getClass is called on it. fastjson serializes it
        // with AdErrorSerializer, and the string is reparsed into an org.json object, since
        // trackEvent expects that type.
        String result = JSON.toJSONString(adErrorBean, new AdErrorSerializer(adErrorBean.getClass()));
        try {
            JSONObject jsonObject = new JSONObject(result);
            StatisticsHelp.getInstance().trackEvent("sceneadsdk_new_error_event", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告位配置请求统计，包括成功或失败
     *
     * @param statisticsAdBean
     */
    public static void doAdRequestStatistic(StatisticsAdBean statisticsAdBean) {
        // The bean must be non-null because there is no early return.
        JSONObject jsonObject = new JSONObject();
        try {
            putPositionInfo(statisticsAdBean, jsonObject);
            jsonObject.put("stg_type", statisticsAdBean.getStgType());
            jsonObject.put("stg_id", statisticsAdBean.getStgId());
            jsonObject.put("stg_name", statisticsAdBean.getStgName());
            jsonObject.put("crowd_pack_id", statisticsAdBean.getCrowdId());
            jsonObject.put("ad_module", statisticsAdBean.getAdModule());
            jsonObject.put("ad_module_name", statisticsAdBean.getAdModuleName());
            jsonObject.put("config_result_code", statisticsAdBean.getConfigResultCode());
            jsonObject.put("config_result_message", statisticsAdBean.getConfigResultMessage());
            jsonObject.put("start_request_time", statisticsAdBean.getStartRequestTime());
            jsonObject.put("finish_request_time", statisticsAdBean.getFinishRequestTime());
            jsonObject.put("take", statisticsAdBean.getAdRequestTake());
            jsonObject.put("session_id", statisticsAdBean.getSessionId());
            // Limit info comes from the bean, so mergeAdLimitStatisticsBean has to run first for
            // limit keys to appear in this config event.
            putLimitInfo(jsonObject, statisticsAdBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Merging and tracking sit outside the try, so if a put throws, the partly filled object
        // is still sent.
        mergeEventData(jsonObject, statisticsAdBean);
        StatisticsHelp.getInstance().trackEvent("Mustang_ad_config_request", jsonObject);
    }

    public static void doPositionRequest(StatisticsAdBean statisticsAdBean) {
    }

    /**
     * 广告代码位 自限合并
     *
     * @param statisticsAdBean
     * @param positionConfigBean
     */
    public static void mergeAdLimitStatisticsBean(StatisticsAdBean statisticsAdBean, PositionConfigBean positionConfigBean) {
        // Example: a config whose limit strategy is non-empty sets limit type 7 and copies the
        // strategy; an empty one sets limit type 0 and leaves the bean's strategy as it was.
        if (!TextUtils.isEmpty(positionConfigBean.getLimitStg())) {
            LogUtils.logi("xmscenesdk_AD_LOADER_INTERCEPT", "setLimitStg " + positionConfigBean.getLimitStg());
            statisticsAdBean.setLimitStg(positionConfigBean.getLimitStg());
            statisticsAdBean.setLimitType(7);
        } else {
            statisticsAdBean.setLimitType(0);
        }
        // Lists are copied only when non-empty, so a null or empty list in the config keeps
        // whatever the bean already held.
        if (positionConfigBean.getLimitAdId() != null && positionConfigBean.getLimitAdId().size() > 0) {
            if (SceneAdSdk.isDebug()) {
                LogUtils.logi("xmscenesdk_AD_LOADER_INTERCEPT", "setLimitAdId " + JSON.toJSONString(positionConfigBean.getLimitAdId()));
            }
            statisticsAdBean.setLimitAdId(positionConfigBean.getLimitAdId());
        }
        if (positionConfigBean.getLimitPlatform() != null && positionConfigBean.getLimitPlatform().size() > 0) {
            if (SceneAdSdk.isDebug()) {
                LogUtils.logi("xmscenesdk_AD_LOADER_INTERCEPT", "setLimitPlatform " + JSON.toJSONString(positionConfigBean.getLimitPlatform()));
            }
            statisticsAdBean.setLimitPlatform(positionConfigBean.getLimitPlatform());
        }
    }

    /**
     * Minimal start event with position, session and project only. The bean must be non-null, and
     * tracking runs even if a put fails.
     */
    public static void mustangAdStart(StatisticsAdBean statisticsAdBean) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adpos_id", statisticsAdBean.getAdPosId());
            jsonObject.put("session_id", statisticsAdBean.getSessionId());
            jsonObject.put("project_id", AdConfigCenter.getInstance().getProjectId());
            jsonObject.put("is_sub_package", SceneAdSdk.getParams().isSupportGroupPackages());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mergeEventData(jsonObject, statisticsAdBean);
        StatisticsHelp.getInstance().trackEvent("Mustang_ad_start", jsonObject);
    }

    /**
     * Goes through trackNormalEvent, so the event never reaches the third-party uploader. A
     * JSONException is ignored, and in that case nothing is sent.
     */
    public static void onCommonError(int resultCode, String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result_code", resultCode);
            jsonObject.put("result_info", message);
            StatisticsHelp.trackCommonEvent("common_error_event", jsonObject);
        } catch (JSONException e) {
        }
    }

    /**
     * Session ids come from SceneUtil, so the ids used here match those generated elsewhere
     * through the same utility.
     */
    public static String randomSessionId() {
        return SceneUtil.newSessionId();
    }

    /**
     * Runs once, through the holder, so the device and app fields are gathered only on the first
     * tracking call.
     */
    private StatisticsHelp() {
        this.commonParams = buildCommonParams();
    }

    /**
     * Each of the three limit keys is written only when its value is non-empty. JSONException
     * propagates to the caller's try block.
     */
    private static void putLimitInfo(JSONObject jsonObject, StatisticsAdBean statisticsAdBean) throws JSONException {
        if (!TextUtils.isEmpty(statisticsAdBean.getLimitStg())) {
            jsonObject.put("limit_stg", statisticsAdBean.getLimitStg());
        }
        if (statisticsAdBean.getLimitAdId() != null && statisticsAdBean.getLimitAdId().size() > 0) {
            jsonObject.put("limit_placement", statisticsAdBean.getLimitAdId());
        }
        if (statisticsAdBean.getLimitPlatform() != null && statisticsAdBean.getLimitPlatform().size() > 0) {
            jsonObject.put("limit_source_id", statisticsAdBean.getLimitPlatform());
        }
    }

    /**
     * Starts with position info, then adds source, strategy, pricing and session keys. Creative
     * fields such as title or package name are added only when non-empty.
     */
    private static void putBasicAdInfo(StatisticsAdBean statisticsAdBean, JSONObject jsonObject) {
        putPositionInfo(statisticsAdBean, jsonObject);
        try {
            jsonObject.put("source_id", statisticsAdBean.getSourceId());
            jsonObject.put("placement_id", statisticsAdBean.getPlacementId());
            jsonObject.put("mediation", statisticsAdBean.getMediation());
            jsonObject.put("mediation_id", statisticsAdBean.getMediationId());
            jsonObject.put("stg_id", statisticsAdBean.getStgId());
            jsonObject.put("stg_name", statisticsAdBean.getStgName());
            jsonObject.put("crowd_pack_id", statisticsAdBean.getCrowdId());
            jsonObject.put("ad_module", statisticsAdBean.getAdModule());
            jsonObject.put("ad_module_name", statisticsAdBean.getAdModuleName());
            jsonObject.put("stg_type", statisticsAdBean.getStgType());
            long stratifyBestWaiting = statisticsAdBean.getStratifyBestWaiting();
            // -1 marks an unset best-waiting time, so the key is omitted rather than sent as -1.
            if (stratifyBestWaiting != -1) {
                jsonObject.put("best_waiting", stratifyBestWaiting);
            }
            if (!TextUtils.isEmpty(statisticsAdBean.getAderIds())) {
                jsonObject.put("ader_id", statisticsAdBean.getAderIds());
            }
            if (!TextUtils.isEmpty(statisticsAdBean.getAdFromId())) {
                jsonObject.put("from_id", statisticsAdBean.getAdFromId());
            }
            if (!TextUtils.isEmpty(statisticsAdBean.getAdAppName())) {
                jsonObject.put("app_name", statisticsAdBean.getAdAppName());
            }
            if (!TextUtils.isEmpty(statisticsAdBean.getAdAppPackageName())) {
                jsonObject.put("app_package_name", statisticsAdBean.getAdAppPackageName());
            }
            if (!TextUtils.isEmpty(statisticsAdBean.getAdAppDeveloperName())) {
                jsonObject.put("app_developer_name", statisticsAdBean.getAdAppDeveloperName());
            }
            if (!TextUtils.isEmpty(statisticsAdBean.getAdReflectionAbnormalClassName())) {
                jsonObject.put("reflection_abnormal_class_name", statisticsAdBean.getAdReflectionAbnormalClassName());
            }
            if (!TextUtils.isEmpty(statisticsAdBean.getAdvertiser())) {
                jsonObject.put("advertiser", statisticsAdBean.getAdvertiser());
            }
            if (!TextUtils.isEmpty(statisticsAdBean.getAdTitle())) {
                jsonObject.put("headline", statisticsAdBean.getAdTitle());
            }
            if (!TextUtils.isEmpty(statisticsAdBean.getAdDesc())) {
                jsonObject.put("summary", statisticsAdBean.getAdDesc());
            }
            if (statisticsAdBean.getPromotionPrdEcpm() != null) {
                jsonObject.put("promotion_prd_ecpm", statisticsAdBean.getPromotionPrdEcpm());
            }
            // Both ecpm values are always written here. adUnitRequestStatistic, which skips this
            // helper, is where zero fill forces them to 0.
            jsonObject.put("ad_ecpm_number", statisticsAdBean.getAdEcpm());
            jsonObject.put("ad_ecpm_real", statisticsAdBean.getAdEcpmReveal());
            jsonObject.put("ad_type", statisticsAdBean.getAdType());
            String adStyleName = statisticsAdBean.getAdStyleName();
            if (!TextUtils.isEmpty(adStyleName)) {
                jsonObject.put("ad_type_name", adStyleName);
            }
            jsonObject.put("ad_style", statisticsAdBean.getAdStyle());
            jsonObject.put("ad_mode", statisticsAdBean.getAdMode());
            jsonObject.put("priority", statisticsAdBean.getPriority());
            jsonObject.put("weight", statisticsAdBean.getWeight());

            jsonObject.put("session_id", statisticsAdBean.getSessionId());
            jsonObject.put("req_session_id", statisticsAdBean.getReqSessionId());
            jsonObject.put("is_single_share", statisticsAdBean.isSingleAdOpenShare());
            if (!TextUtils.isEmpty(statisticsAdBean.getSourceSessionId())) {
                jsonObject.put("source_session_id", statisticsAdBean.getSourceSessionId());
            }
            // The version code is sent only when the version name is non-empty, so the pair is
            // either complete or absent.
            if (!TextUtils.isEmpty(statisticsAdBean.getAdSdkVersionName())) {
                jsonObject.put("ad_source_sdk_version_code", statisticsAdBean.getAdSdkVersionCode());
                jsonObject.put("ad_source_sdk_version_name", statisticsAdBean.getAdSdkVersionName());
            }
            // The fill adpos decides whether both fill keys are sent; the fill type alone is never
            // written.
            if (!TextUtils.isEmpty(statisticsAdBean.getFillAdpos())) {
                jsonObject.put("fill_type", statisticsAdBean.getFillType());
                jsonObject.put("fill_adpos", statisticsAdBean.getFillAdpos());
            }
            // is_share always reflects the bean. share_ecpm is added only when the global share
            // pool is open and its limit ecpm is non-null.
            boolean openADCodeSharePool = AdConfigCenter.isOpenADCodeSharePool();
            jsonObject.put("is_share", statisticsAdBean.isOpenShare());
            if (openADCodeSharePool) {
                Double ecpm = AdConfigCenter.getADCodeSharePoolLimitEcpm();
                if (ecpm != null) {
                    jsonObject.put("share_ecpm", ecpm.doubleValue());
                }
            }
            jsonObject.put("is_predict", statisticsAdBean.isPredict());
            if (!TextUtils.isEmpty(statisticsAdBean.getPredictEcpm())) {
                jsonObject.put("predict_ecpm", statisticsAdBean.getPredictEcpm());
            }
            if (!TextUtils.isEmpty(statisticsAdBean.getPredictId())) {
                jsonObject.put("predict_id", statisticsAdBean.getPredictId());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the attributes in the common payload and sends them to AdEventReporter. If
     * buildEventPayload throws, the event is dropped silently.
     */
    public void trackEvent(String event, JSONObject attributes) {
        try {
            JSONObject properties = buildEventPayload(event, attributes);
            AdEventReporter.getInstance(SceneAdSdk.getApplication()).reportEvent(event,properties);
            // Only these two exact names go to the third-party uploader.
            // Mustang_ad_impression_error and every other event stay with the reporter.
            if (event.equals("Mustang_ad_impression") || event.equals("Mustang_ad_click")){
                ThirdPartyFactory.getStatistics().execUpload(SceneAdSdk.getApplication(), event, properties);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Same pipeline as trackEvent without the third-party upload. The M_ funnel, content and
     * common events use it.
     */
    public void trackNormalEvent(String event, JSONObject attributes) {
        try {
            JSONObject properties = buildEventPayload(event, attributes);
            AdEventReporter.getInstance(SceneAdSdk.getApplication()).reportEvent(event, properties);
        } catch (JSONException e) {
        }
    }


    private JSONObject buildEventPayload(String event, JSONObject jsonObject) throws JSONException {
        // Copies the shared map into a new object, so per-event puts never touch commonParams.
        JSONObject propertiesObject = new JSONObject(commonParams);

        String networkType = NetworkUtils.networkType(SceneAdSdk.getApplication());
        propertiesObject.put("xm_network_type", networkType);
        // Looks up the user service on every event. The city comes from the current login result
        // and may be null.
        IUserService userService = ModuleService.getService(IUserService.class);
        WxUserLoginResult wxUserInfo = userService.getWxUserInfo();
        String city = null;
        if (wxUserInfo != null) {
            city = wxUserInfo.getCurrentCity();
        }
        // With org.json, putting null removes the key, so user_location is absent when there is no
        // login result or no city.
        propertiesObject.put("user_location", city);
        // java.sql.Timestamp.toString gives a local-time string with fractional seconds, so the
        // value is text, not epoch milliseconds.
        propertiesObject.put("ad_event_insertion_timestamp", new Timestamp(System.currentTimeMillis()).toString());

        // Event attributes are merged into the payload that already holds the common fields.
        StatisticsDataAUtils.mergeJSONObject(jsonObject, propertiesObject);
        // These are written after the merge, so they always win over any same-named attribute.
        // $wifi is true only when the network type string is exactly WIFI.
        propertiesObject.put("$wifi", networkType.equals("WIFI"));
        propertiesObject.put("$network_type", networkType);
        propertiesObject.put("$is_first_day", true);

        if (SceneAdSdk.isDebug()) {
            JSONObject reasonObject = new JSONObject();
            // In debug mode, Mustang events log only their own attributes, while other events log
            // the full payload including device fields.
            if (event.startsWith("Mustang")) {
                reasonObject.put(event, jsonObject);
            } else {
                reasonObject.put(event, propertiesObject);
            }
            LogUtils.logd(AD_LOG_TAG, JsonUtils.formatJson(reasonObject.toString()));
        }
        return propertiesObject;
    }


    private Map<String, Object> buildCommonParams() {

        Map<String, Object> deviceInfo = new HashMap<>();
        String os = "Android";
        deviceInfo.put("$os", os);
        deviceInfo.put("xm_os", os);
        String osVersion = Build.VERSION.RELEASE;
        // A null release string is replaced with UNKNOWN so the OS version keys always carry a
        // value.
        deviceInfo.put("$os_version", osVersion == null ? "UNKNOWN" : osVersion);
        deviceInfo.put("xm_os_version", osVersion == null ? "UNKNOWN" : osVersion);
        deviceInfo.put("$manufacturer", StatisticsDataAUtils.getManufacturer());
        deviceInfo.put("xm_manufacturer", StatisticsDataAUtils.getManufacturer());

        // 基础公共字段
        deviceInfo.put("$brand", Build.BRAND);

        // An empty or null model becomes UNKNOWN; otherwise it is trimmed before being stored
        // under both key prefixes.
        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            deviceInfo.put("$model", "UNKNOWN");
            deviceInfo.put("xm_model", "UNKNOWN");
        } else {
            deviceInfo.put("$model", model.trim());
            deviceInfo.put("xm_model", model.trim());
        }

        // If the package lookup fails, the three app version keys are simply missing from every
        // event.
        try {
            PackageInfo packageInfo = SceneAdSdk.getApplication().getPackageManager().getPackageInfo(SceneAdSdk.getApplication().getPackageName(), 0);
            deviceInfo.put("$app_version", packageInfo.versionName);
            deviceInfo.put("app_version", packageInfo.versionCode);
            deviceInfo.put("app_version_name", packageInfo.versionName);
        } catch (Exception e) {
        }

        // Display metrics give the starting size, which the fallback below keeps if the window
        // path throws.
        DisplayMetrics displayMetrics = SceneAdSdk.getApplication().getResources().getDisplayMetrics();
        int realWidth = displayMetrics.widthPixels;
        int realHeight = displayMetrics.heightPixels;

        try {
            WindowManager windowManager = ((WindowManager) SceneAdSdk.getApplication().getSystemService(Context.WINDOW_SERVICE));
            Display display = windowManager.getDefaultDisplay();
            int rotation = display.getRotation();

            // On API 17 and later the real display size replaces the metrics size before both are
            // converted by StatisticsDataAUtils using the current rotation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Point size = new Point();
                display.getRealSize(size);
                realWidth = size.x;
                realHeight = size.y;
            }
            deviceInfo.put("$screen_width", StatisticsDataAUtils.getNaturalWidth(rotation, realWidth, realHeight));
            deviceInfo.put("$screen_height", StatisticsDataAUtils.getNaturalHeight(rotation, realWidth, realHeight));
            deviceInfo.put("xm_screen_width", StatisticsDataAUtils.getNaturalWidth(rotation, realWidth, realHeight));
            deviceInfo.put("xm_screen_height", StatisticsDataAUtils.getNaturalHeight(rotation, realWidth, realHeight));
        } catch (Exception e) {
            deviceInfo.put("$screen_width", realWidth);
            deviceInfo.put("$screen_height", realHeight);
            deviceInfo.put("xm_screen_width", realWidth);
            deviceInfo.put("xm_screen_height", realHeight);
        }

        // Device id keys are added only when the Android id is non-empty.
        String androidID = Machine.getAndroidId(SceneAdSdk.getApplication());
        if (!TextUtils.isEmpty(androidID)) {
            deviceInfo.put("device_id", androidID);
            deviceInfo.put("$device_id", androidID);
        }

        deviceInfo.put("prd_id", SceneAdSdk.getPrdid());

        deviceInfo.put("sdk_version", 23501);
        deviceInfo.put("sdk_version_name", "2.35.0.1");
        deviceInfo.put("xm_lib", "Android");
        deviceInfo.put("xm_lib_version", "2.35.0.1");

        // Wrapped as unmodifiable because the one map is shared by every event for the life of the
        // process.
        return Collections.unmodifiableMap(deviceInfo);
    }

    /**
     * 写入广告展示记录的公共字段
     *
     * @param adShowRecord
     * @throws JSONException
     */
    private static void putAdShowInfo(AdShowRecord adShowRecord, JSONObject jsonObject) throws JSONException {
        // Shared by trackMGet and trackMShow. JSONException propagates to their try blocks, so a
        // failure here skips the keys those methods would add after it.
        jsonObject.put("adpos_id", adShowRecord.getAdPosId());
        jsonObject.put("session_id", adShowRecord.getSessionId());
        jsonObject.put("ad_scene", adShowRecord.getAdScene());
        jsonObject.put("adpos_name", adShowRecord.getAdPosName());
        jsonObject.put("ad_pos_type", adShowRecord.getAdPosType());
        jsonObject.put("ad_pos_type_name", adShowRecord.getAdPosTypeName());
        // Example: an empty virtual id with position 101 named N sends v_adpos_id 101 and
        // v_adpos_name N. Otherwise the virtual id and its own name are sent.
        if (TextUtils.isEmpty(adShowRecord.getVAdPosId())) {
            jsonObject.put("v_adpos_id", adShowRecord.getAdPosId());
            jsonObject.put("v_adpos_name", adShowRecord.getAdPosName());
        } else {
            jsonObject.put("v_adpos_id", adShowRecord.getVAdPosId());
            jsonObject.put("v_adpos_name", adShowRecord.getVAdPosName());
        }
        jsonObject.put("stg_id", adShowRecord.getStgId());
        jsonObject.put("stg_name", adShowRecord.getStgName());
        jsonObject.put("crowd_pack_id", adShowRecord.getCrowdPackId());
        jsonObject.put("is_cache", adShowRecord.isCache());
        jsonObject.put("ad_ecpm_number", adShowRecord.getAdEcpmNumber());
        jsonObject.put("ad_ecpm_real", adShowRecord.getAdEcpmReal());
    }

    private static void putPositionInfo(StatisticsAdBean statisticsAdBean, JSONObject jsonObject) {
        try {
            jsonObject.put("content_id", statisticsAdBean.getPositionId());
            jsonObject.put("adpos_id", statisticsAdBean.getAdPosId());
            jsonObject.put("adpos_db_id", statisticsAdBean.getAdPosDbId());
            String vAdPosId = statisticsAdBean.getVAdPosId();
            // Same fallback as putAdShowInfo: with no virtual position, the virtual keys repeat
            // the real position id and name.
            if (TextUtils.isEmpty(vAdPosId)) {
                jsonObject.put("v_adpos_id", statisticsAdBean.getAdPosId());
                jsonObject.put("v_adpos_name", statisticsAdBean.getAdPosName());
            } else {
                jsonObject.put("v_adpos_id", vAdPosId);
                jsonObject.put("v_adpos_name", statisticsAdBean.getVAdPosName());
            }
            jsonObject.put("adpos_name", statisticsAdBean.getAdPosName());
            jsonObject.put("ad_pos_type", statisticsAdBean.getAdPositionType());
            jsonObject.put("ad_pos_type_name", statisticsAdBean.getAdPositionTypeName());
            jsonObject.put("show_limit", statisticsAdBean.getShowLimit());
            jsonObject.put("ecpm_limit", statisticsAdBean.getEcpmLimit());
            jsonObject.put("project_id", AdConfigCenter.getInstance().getProjectId());
            jsonObject.put("is_sub_package", SceneAdSdk.getParams().isSupportGroupPackages());
            jsonObject.put("mustang_load_mode", statisticsAdBean.getLoadMode());
            if (!TextUtils.isEmpty(statisticsAdBean.getCsjRequestId())) {
                jsonObject.put("csj_request_id", statisticsAdBean.getCsjRequestId());
            }
            if (!TextUtils.isEmpty(statisticsAdBean.getPlacementRequestId())) {
                jsonObject.put("placement_request_id", statisticsAdBean.getPlacementRequestId());
            }
            // Request IP and location keys appear only when the user service exists and has a
            // login result.
            IUserService userService = ModuleService.getService(IUserService.class);
            if (userService != null) {
                WxUserLoginResult wxUserInfo = userService.getWxUserInfo();
                if (wxUserInfo != null) {
                    jsonObject.put("request_IP", wxUserInfo.getCurrentIp());
                    jsonObject.put("aliyun_location", wxUserInfo.getCurrentCity());
                }
            }
            // The target ad worker hash code is sent with every position-based event so events can
            // be grouped by the worker that produced them.
            jsonObject.put("ad_worker_hash_code", statisticsAdBean.getTargetAdWorkerHashCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * bid_ecpm, bid_num and auto_stg_type are always written. Range, source and version keys are
     * written only when non-empty, and wf_num only together with a non-empty wf range.
     */
    private static void putBidInfo(JSONObject jsonObject, StatisticsAdBean statisticsAdBean, boolean hasWtf) throws JSONException {
        if (!TextUtils.isEmpty(statisticsAdBean.getBidRange())) {
            jsonObject.put("bid_range", statisticsAdBean.getBidRange());
        }
        jsonObject.put("bid_ecpm", statisticsAdBean.getBidPrice());
        jsonObject.put("bid_num", statisticsAdBean.getBidLevel());
        if (!TextUtils.isEmpty(statisticsAdBean.getWtfRange())) {
            jsonObject.put("wf_range", statisticsAdBean.getWtfRange());
            jsonObject.put("wf_num", statisticsAdBean.getWtfLevel());
        }
        if (!TextUtils.isEmpty(statisticsAdBean.getBidSourceId())) {
            jsonObject.put("bid_source_id", statisticsAdBean.getBidSourceId());
        }
        if (!TextUtils.isEmpty(statisticsAdBean.getAutoStrategyVersion())) {
            jsonObject.put("auto_stg", statisticsAdBean.getAutoStrategyVersion());
        }
        if (hasWtf) {
            jsonObject.put("wf_count", statisticsAdBean.getAutoConfigWtfCount());
        }
        jsonObject.put("auto_stg_type", statisticsAdBean.getAutoStrategyType());
    }

    /**
     * Records the prepare step of the show funnel from the record's position, session and scene,
     * without the record's other fields.
     */
    public static void trackMPrepare(AdShowRecord record) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adpos_id", record.getAdPosId());
            jsonObject.put("session_id", record.getSessionId());
            jsonObject.put("ad_scene", record.getAdScene());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatisticsHelp.getInstance().trackNormalEvent("M_prepare", jsonObject);
    }

    /**
     * Sends the fetch step with the common show fields, its duration and the fill flag. Tracking
     * runs even if a put fails.
     */
    public static void trackMGet(AdShowRecord record) {
        JSONObject jsonObject = new JSONObject();
        try {
            putAdShowInfo(record, jsonObject);
            jsonObject.put("take", record.getTake());
            jsonObject.put("is_fill", record.getIsFill());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatisticsHelp.getInstance().trackNormalEvent("M_get", jsonObject);
    }

    /**
     * Takes raw strings instead of a record, so it can fire before any record exists.
     */
    public static void trackMShowStart(String posId, String mSessionId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adpos_id", posId);
            jsonObject.put("session_id", mSessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatisticsHelp.getInstance().trackNormalEvent("M_show_start", jsonObject);
    }

    /**
     * Final funnel step carrying success, result and error type together with the stage durations
     * and feed counters.
     */
    public static void trackMShow(AdShowRecord record) {
        JSONObject jsonObject = new JSONObject();
        try {
            putAdShowInfo(record, jsonObject);
            jsonObject.put("is_success", record.isSuccess());
            jsonObject.put("result_code", record.getResultCode());
            jsonObject.put("result_info", record.getResultInfo());
            jsonObject.put("error_type", record.getErrorType());
            long unitTake = record.getUnitTake();
            if (unitTake > 0) {
                jsonObject.put("unit_take", unitTake);
            }
            jsonObject.put("pre_take", record.getPreTake());
            jsonObject.put("stg_feed", record.getStgFeed());
            int getFeed = record.getGetFeed();
            // Example: get feed -1 is sent as the string finish and 3 as 3. Fill feed 0 or any
            // negative is sent as -1, and 2 as 2.
            jsonObject.put("get_feed", getFeed >= 0 ? getFeed : "finish");
            int fillFeed = record.getFillFeed();
            jsonObject.put("fill_feed", fillFeed > 0 ? fillFeed : -1);
            LogUtils.logd("xmscenesdk_AD_LOAD", "=================================================");
            LogUtils.logd("xmscenesdk_AD_LOAD", "trackMShow ：unit_take[" + unitTake + "], pre_take[" + record.getPreTake() + "], stg_feed[" + record.getStgFeed() + "], get_feed[" + getFeed + "], fill_feed[" + fillFeed + "]");
            LogUtils.logd("xmscenesdk_AD_LOAD", "=================================================");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatisticsHelp.getInstance().trackNormalEvent("M_show", jsonObject);
    }

    /**
     * Sends bid win or loss with the postback price. It uses trackEvent, but this name is not one
     * that reaches the third-party uploader.
     */
    public static void trackBidResult(StatisticsAdBean statisticsAdBean, boolean isBidSuccess, int postBackPrice) {
        if (statisticsAdBean == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bid_result", isBidSuccess ? "竞胜" : "竞败");
            // The price is sent as a string, while the ecpm beside it keeps its numeric type.
            jsonObject.put("price_postback", String.valueOf(postBackPrice));
            jsonObject.put("source_id", statisticsAdBean.getSourceId());
            jsonObject.put("placement_id", statisticsAdBean.getPlacementId());
            jsonObject.put("ad_ecpm_number", statisticsAdBean.getAdEcpm());
            // The session key prefers the request session id, then the plain session id, and
            // otherwise an empty string, so it is always present.
            if (!TextUtils.isEmpty(statisticsAdBean.getReqSessionId())) {
                jsonObject.put("session_id", statisticsAdBean.getReqSessionId());
            } else if (!TextUtils.isEmpty(statisticsAdBean.getSessionId())) {
                jsonObject.put("session_id", statisticsAdBean.getSessionId());
            } else {
                jsonObject.put("session_id", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mergeEventData(jsonObject, statisticsAdBean);
        getInstance().trackEvent("Bid_result_postback", jsonObject);
    }

    /**
     * Entry point for callers outside this class. It goes through the normal pipeline without the
     * third-party upload.
     */
    public static void trackCommonEvent(String eventName, JSONObject jsonObject) {
        StatisticsHelp.getInstance().trackNormalEvent(eventName, jsonObject);
    }

    /**
     * Builds the event from plain strings with no bean, so no extra event data is merged. A put
     * failure still sends what was written.
     */
    public static void trackContentImpression(String info_position_id, String info_position_name, String source_id, String place_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("info_position_id", info_position_id);
            jsonObject.put("info_position_name", info_position_name);
            jsonObject.put("source_id", source_id);
            jsonObject.put("place_id", place_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatisticsHelp.getInstance().trackNormalEvent("Hummer_info_impression", jsonObject);
    }
}
