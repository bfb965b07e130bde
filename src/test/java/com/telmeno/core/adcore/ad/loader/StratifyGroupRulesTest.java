/*
 * Drives AdWorker loads for named test positions and checks which placement wins: the best eCPM
 * within a tier, a later tier only after a failure, a timeout window, bids against the waterfall,
 * show caps and high-eCPM fills. Each test gets a fresh activity after AdTestSupport.start and
 * ends with AdTestSupport.finish. Outcomes are read from the worker's AdInfo and from the
 * analytics events that AdTestSupport records.
 */
package com.telmeno.core.adcore.ad.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.telmeno.core.adcore.AdTestSupport;
import com.telmeno.core.adcore.ad.loader.cache.AdLoaderCachePool;
import com.telmeno.core.adcore.core.AdWorker;
import com.telmeno.core.adcore.core.bean.ErrorInfo;
import com.telmeno.core.adcore.core.bean.HighEcpmFillBean;
import com.telmeno.core.base.common.ad.SceneAdRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The loader groups' rules, with the test source "fake" (AdTestSupport). */
@RunWith(velmetia.demo.DemoTestRunner.class)
@Config(application = Application.class)
public class StratifyGroupRulesTest {
    /**
     * Rebuilt before every test, so each AdWorker gets a started activity as its context.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Must run before the activity is built; it is paired with AdTestSupport.finish in
        // tearDown, so no test sees another test's state.
        AdTestSupport.start(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AdTestSupport.finish();
    }

    /**
     * Starts a load and waits for the first callback, loaded or failed, so the returned worker's
     * AdInfo already holds the outcome. A new Recorder per call keeps callbacks from earlier loads
     * out of the check.
     */
    private AdWorker load(String position, AdTestSupport.Recorder listener) throws Exception {
        AdWorker worker = new AdWorker(activity, new SceneAdRequest(position), null, listener);
        worker.load();
        AdTestSupport.await(() -> !listener.heard.isEmpty());
        return worker;
    }

    @Test
    public void aTierPicksItsHighestEcpmAndTheNextTierLoadsOnlyWhenItFails() throws Exception {
        assertEquals("ok:80", load("t_waterfall", new AdTestSupport.Recorder()).getAdInfo().getPlacementId());
        // events reads without waiting, so this checks that no request for ok:200 was ever made: a
        // placement outside the winning tier was never asked.
        assertTrue(AdTestSupport.events("Mustang_ad_source_request", "placement_id", "ok:200").isEmpty());
        // t_next settles on ok:30, which per the test name comes from the next tier after the
        // first one fails.
        assertEquals("ok:30", load("t_next", new AdTestSupport.Recorder()).getAdInfo().getPlacementId());
        // equal eCPM and priority: the higher weight wins
        assertEquals("ok:b", load("t_tie", new AdTestSupport.Recorder()).getAdInfo().getPlacementId());
    }

    @Test
    public void theWindowClosesAfterOverTimeWithWhatHasLoaded() throws Exception {
        AdTestSupport.Recorder listener = new AdTestSupport.Recorder();
        AdWorker worker = new AdWorker(activity, new SceneAdRequest("t_timeout"), null, listener);
        worker.load();
        // Waits for the config answer rather than for a callback, so the manual clock below counts
        // from a loaded config.
        AdTestSupport.await(() -> worker.getUnitBean().getConfigResultCode() == 200);
        // At 2000 ms the window is still open and the listener has heard nothing.
        AdTestSupport.advance(2000);
        assertTrue(listener.heard.isEmpty());
        // 1100 ms more, 3100 ms in total, passes the limit, which therefore lies between the two
        // points. Exactly one loaded callback arrives and it carries ok:40.
        AdTestSupport.advance(1100);
        assertEquals("[loaded]", listener.heard.toString());
        assertEquals("ok:40", worker.getAdInfo().getPlacementId());
    }

    @Test
    public void theBestBidBeatsTheWaterfallAndTheOtherBidIsToldItLostAndNeverShown() throws Exception {
        AdWorker worker = load("t_bid", new AdTestSupport.Recorder());
        assertEquals("bid:150", worker.getAdInfo().getPlacementId());
        // Postbacks arrive asynchronously, so one event per placement is awaited: bid:70 carries
        // the loss value and bid:150 the win value in bid_result.
        assertEquals("竞败", AdTestSupport.awaitEvents("Bid_result_postback", "placement_id", "bid:70", 1).get(0).getString("bid_result"));
        assertEquals("竞胜", AdTestSupport.awaitEvents("Bid_result_postback", "placement_id", "bid:150", 1).get(0).getString("bid_result"));
        // each show names the ad it showed; the waterfall's ad is left, the lost bid never is
        List<String> named = new ArrayList<>();
        // Swaps the listener so that each show appends the placement current in AdInfo at that
        // moment.
        worker.setAdListener(new AdTestSupport.Recorder() {
            @Override public void onAdShowed() { named.add(worker.getAdInfo().getPlacementId()); }
            @Override public void onAdShowFailed(ErrorInfo error) { named.add("showFailed"); }
        });
        // Three shows against one load give bid:150 first, then ok:120 left over from the
        // waterfall, then a show failure once nothing is left; bid:70 is never shown.
        for (int i = 0; i < 3; i++) {
            worker.show(activity);
        }
        assertEquals("[bid:150, ok:120, showFailed]", named.toString());
    }

    @Test
    public void aCodePositionAtItsShowCapIsNotLoadedAgain() throws Exception {
        AdTestSupport.Recorder first = new AdTestSupport.Recorder();
        AdWorker worker = load("t_capped", first);
        assertEquals("ok:capped", worker.getAdInfo().getPlacementId());
        // This show brings ok:capped to its cap, so the next load of the same position skips it
        // and returns ok:free.
        worker.show(activity);
        assertEquals("[loaded, showed]", first.heard.toString());
        assertEquals("ok:free", load("t_capped", new AdTestSupport.Recorder()).getAdInfo().getPlacementId());
        // The skip is reported as a limit event with limit_type 4 for the capped placement.
        assertEquals(4, AdTestSupport.awaitEvents("Mustang_ad_limit", "placement_id", "ok:capped", 1).get(0).getInt("limit_type"));
    }

    @Test
    public void aFillAgainstACachedAdLoadsOnlySourcesAboveItsEcpm() throws Exception {
        AdTestSupport.Recorder listener = new AdTestSupport.Recorder();
        AdWorker worker = new AdWorker(activity, new SceneAdRequest("t_waterfall"), null, listener);
        HighEcpmFillBean bean = new HighEcpmFillBean();
        // An eCPM of 80 is the bar: only sources above it load, so ok:200 wins and also goes into
        // the normal cache pool under the key t_waterfall.
        bean.setEcpm(80);
        worker.loadFillHighEcpm(bean);
        AdTestSupport.await(() -> !listener.heard.isEmpty());
        assertEquals("ok:200", AdLoaderCachePool.getNormalCachePool().getCache("t_waterfall").getPositionId());
        assertEquals("ok:200", worker.getAdInfo().getPlacementId());
    }
}
