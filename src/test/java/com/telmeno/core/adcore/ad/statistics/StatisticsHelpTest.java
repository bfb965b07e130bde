/*
 * Checks that StatisticsHelp turns beans and show records into named analytics events, as
 * AdTestSupport records them. It covers four things: every helper emits its event with common
 * fields, a show error code splits off an impression error, fields never set are left out, and
 * pool source requests are filtered by result. Events are found by name plus one field value,
 * usually session_id, so each test uses its own session ids to keep its events apart. awaitEvents
 * waits for a minimum count, while events reads only what has arrived so far.
 */
package com.telmeno.core.adcore.ad.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.telmeno.core.adcore.AdTestSupport;
import com.telmeno.core.adcore.ad.loader.cache.AdLoaderCachePool;
import com.telmeno.core.adcore.ad.statistics.bean.AdShowRecord;
import com.telmeno.core.adcore.ad.statistics.bean.StatisticsAdBean;
import com.telmeno.core.adcore.ad.statistics.bean.StatisticsErrorBean;
import com.telmeno.core.adcore.core.bean.ErrorInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Calls StatisticsHelp's static methods directly; no ad is loaded in these tests.
 */
@RunWith(velmetia.demo.DemoTestRunner.class)
@Config(application = Application.class)
public class StatisticsHelpTest {

    @Before
    public void setUp() throws Exception {
        AdTestSupport.start(false);
    }

    @After
    public void tearDown() {
        AdTestSupport.finish();
    }

    /**
     * Fixed ad fields, with only the session id varying. Every lookup in these tests filters on
     * that id.
     */
    private static StatisticsAdBean bean(String session) {
        StatisticsAdBean bean = new StatisticsAdBean();
        bean.setSessionId(session);
        bean.setAdPosId("20100");
        bean.setPlacementId("bd_inter_4");
        bean.setSourceId("baidu");
        bean.setPriority("1");
        return bean;
    }

    @Test
    public void eachEventReachesTheAnalyticsUploadWithItsFields() throws Exception {
        StatisticsAdBean bean = bean("s-events");
        // One call per helper, all on the same bean; the events array below lists, in the same
        // order, the event each call must produce.
        StatisticsHelp.doAdRequestStatistic(bean);
        StatisticsHelp.mustangAdStart(bean);
        StatisticsHelp.adUnitRequestStatistic(bean, 1, 2, 1);
        StatisticsHelp.adSourceRequestStatistic(bean, 200, "ok");
        StatisticsHelp.adImpressionStatistic(bean, null, 200, "ok");
        StatisticsHelp.adClickStatistic(bean);
        StatisticsHelp.adCloseStatistic(bean);
        StatisticsHelp.adClickRewardedStatistic(bean);
        StatisticsHelp.adRewardedStatistic(bean);
        StatisticsHelp.adRewardedCloseStatistic(bean);
        StatisticsHelp.adRewardedFailStatistic(bean, new ErrorInfo(3, "no reward"));
        StatisticsHelp.adMustangDownloadStart(bean);
        StatisticsHelp.adMustangDownloadFinish(bean);
        StatisticsHelp.adMustangInstallStart(bean);
        StatisticsHelp.adMustangInstallFinish(bean);
        StatisticsHelp.adInstallSuccessStatistic(bean);
        StatisticsHelp.adLimit(bean, 4);
        StatisticsHelp.adShowDurationLimit(bean, 1);
        StatisticsHelp.adCacheNoticeStatistic(bean);
        StatisticsHelp.adCachePoolEventStatistic(bean, "20100", AdLoaderCachePool.CACHE_EVENT_PUT, "put");
        StatisticsHelp.trackBidResult(bean, true, 120);
        // Note that adShowDurationLimit is paired with Mustang_ad_cache_limit, not with an event
        // named after duration.
        String[] events = {"Mustang_ad_config_request", "Mustang_ad_start", "Mustang_ad_unit_request", "Mustang_ad_source_request",
                "Mustang_ad_impression", "Mustang_ad_click", "Mustang_ad_close", "Mustang_click_rewarded", "Mustang_ad_rewarded",
                "Mustang_ad_rewarded_close", "Mustang_rewarded_failure", "Mustang_download_start", "Mustang_download_finish",
                "Mustang_install_start", "Mustang_install_finish", "Mustang_install_success", "Mustang_ad_limit",
                "Mustang_ad_cache_limit", "Mustang_ad_notice", "Mustang_ad_cache_event", "Bid_result_postback"};
        // The bean sets neither $os nor ad_event_insertion_timestamp, so each event must have
        // gained them on the way to upload.
        for (String event : events) {
            JSONObject record = AdTestSupport.awaitEvents(event, "session_id", "s-events", 1).get(0);
            assertTrue(event, record.has("$os") && record.has("ad_event_insertion_timestamp"));
        }
        assertEquals("bd_inter_4", AdTestSupport.events("Mustang_ad_click", "session_id", "s-events").get(0).getString("placement_id"));
        // adLimit's second argument, 4, becomes limit_type.
        assertEquals(4, AdTestSupport.events("Mustang_ad_limit", "session_id", "s-events").get(0).getInt("limit_type"));
        // trackBidResult with true is recorded as the win value in bid_result.
        assertEquals("竞胜", AdTestSupport.events("Bid_result_postback", "session_id", "s-events").get(0).getString("bid_result"));
        // impression and click also go to the third-party uploader, the others do not
        assertEquals(2, AdTestSupport.awaitEvents("Mustang_ad_impression", "session_id", "s-events", 2).size());
        assertEquals(2, AdTestSupport.awaitEvents("Mustang_ad_click", "session_id", "s-events", 2).size());
        assertEquals(1, AdTestSupport.events("Mustang_ad_close", "session_id", "s-events").size());

        // Error beans are found by error_scene, not by session, and their message lands in
        // error_message.
        StatisticsErrorBean error = new StatisticsErrorBean();
        error.errorScene = "获取高价值广告池配置";
        error.errorMessage = "timeout";
        StatisticsHelp.collectError(error);
        assertEquals("timeout", AdTestSupport.awaitEvents("sceneadsdk_new_error_event", "error_scene", "获取高价值广告池配置", 1).get(0).getString("error_message"));
        // onCommonError's text is recorded as result_info in common_error_event and found by that
        // text.
        StatisticsHelp.onCommonError(1, "loop at x");
        AdTestSupport.awaitEvents("common_error_event", "result_info", "loop at x", 1);

        // The record's first argument becomes the session_id of all four M_ events.
        AdShowRecord record = new AdShowRecord("m-1", "20100");
        StatisticsHelp.trackMPrepare(record);
        // The first flag here becomes is_fill in M_get, and 70 becomes ad_ecpm_number in M_show.
        record.setFill(true, false, 70, 1, 1, 1);
        StatisticsHelp.trackMGet(record);
        // Takes the position and session id directly rather than the record, matching the record's
        // values.
        StatisticsHelp.trackMShowStart("20100", "m-1");
        record.setShowResult(true, 200, "ok", 0);
        StatisticsHelp.trackMShow(record);
        for (String event : new String[]{"M_prepare", "M_get", "M_show_start", "M_show"}) {
            AdTestSupport.awaitEvents(event, "session_id", "m-1", 1);
        }
        assertTrue(AdTestSupport.events("M_get", "session_id", "m-1").get(0).getBoolean("is_fill"));
        assertEquals(70, AdTestSupport.events("M_show", "session_id", "m-1").get(0).getDouble("ad_ecpm_number"), 0);
    }

    @Test
    public void aShowErrorCodeIsAnImpressionErrorAndUnsetFieldsAreLeftOut() throws Exception {
        StatisticsAdBean bean = bean("s-impression");
        // Result code -100 sends this show to Mustang_ad_impression_error instead of the normal
        // impression event.
        StatisticsHelp.adImpressionStatistic(bean, null, -100, "not ready");
        JSONObject error = AdTestSupport.awaitEvents("Mustang_ad_impression_error", "session_id", "s-impression", 1).get(0);
        assertEquals(-100, error.getInt("result_code"));
        // best_waiting, cache_placement_ecpm and get_take were never set, so the keys are absent
        // rather than zero or null.
        assertFalse(error.has("best_waiting") || error.has("cache_placement_ecpm") || error.has("get_take"));
        // A null record also leaves out the M_ fields.
        assertFalse(error.has("M_session_id") || error.has("is_fill"));

        StatisticsAdBean shown = bean("s-impression-2");
        // Once set, best waiting appears as best_waiting. Passing a record adds its session as
        // M_session_id and its fill flag as is_fill.
        shown.setStratifyBestWaiting(3000);
        AdShowRecord record = new AdShowRecord("m-2", "20100");
        record.setFill(true, true, 80, 1, 1, 1);
        StatisticsHelp.adImpressionStatistic(shown, record, 200, "ok");
        JSONObject impression = AdTestSupport.awaitEvents("Mustang_ad_impression", "session_id", "s-impression-2", 1).get(0);
        assertEquals(3000, impression.getLong("best_waiting"));
        assertEquals("m-2", impression.getString("M_session_id"));
        assertTrue(impression.getBoolean("is_fill"));
        // A 200 result produces no error event for that session.
        assertTrue(AdTestSupport.events("Mustang_ad_impression_error", "session_id", "s-impression-2").isEmpty());
    }

    @Test
    public void poolSourceRequestsOtherThanBidsAreSentOnlyForListedResults() throws Exception {
        StatisticsAdBean pool = bean("s-pool");
        // With stg type 3 only the listed results are sent: of 502, 5004 and 40003, only 5004 gets
        // through.
        pool.setStgType("3");
        StatisticsHelp.adSourceRequestStatistic(pool, 502, "未依赖广告源sdk");
        StatisticsHelp.adSourceRequestStatistic(pool, 5004, "没有广告");
        StatisticsHelp.adSourceRequestStatistic(pool, 40003, "other text");
        StatisticsAdBean bid = bean("s-pool-bid");
        // Stg type 6 with priority bid is exempt from the filter, so even 502 is sent.
        bid.setStgType("6");
        bid.setPriority("bid");
        StatisticsHelp.adSourceRequestStatistic(bid, 502, "未依赖广告源sdk");
        // Waiting for the later bid event first gives the earlier pool calls time to be recorded
        // before the single pool event is counted.
        AdTestSupport.awaitEvents("Mustang_ad_source_request", "session_id", "s-pool-bid", 1);
        List<JSONObject> sent = AdTestSupport.awaitEvents("Mustang_ad_source_request", "session_id", "s-pool", 1);
        assertEquals(1, sent.size());
        assertEquals(5004, sent.get(0).getInt("result_code"));
    }
}
