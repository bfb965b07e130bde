/*
 * Runs complete AdWorker flows for single ad types: an interstitial shown in a dialog, then
 * clicked and closed; a position whose only source is unsupported; a splash placed in and removed
 * from a container; and a feed ad rendered through a custom render factory. AdTestSupport.Recorder
 * collects listener callbacks in order, so tests compare whole callback sequences. Timed steps use
 * AdTestSupport.advance, and asynchronous analytics use awaitEvents.
 */
package com.telmeno.core.adcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import android.widget.TextView;

import com.telmeno.core.adcore.AdTestSupport;
import com.telmeno.core.adcore.ad.view.style.BaseFeedRender;
import com.telmeno.core.base.common.ad.SceneAdRequest;
import com.telmeno.core.ext.AdWorkerExt;
import com.telmeno.core.ext.SimpleAdListenerExt;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(velmetia.demo.DemoTestRunner.class)
@Config(application = Application.class)
public class AdWorkerTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.start(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AdTestSupport.finish();
    }

    @Test
    public void interstitialLoadsShowsAndIsClickedAndClosed() throws Exception {
        AdTestSupport.Recorder listener = new AdTestSupport.Recorder();
        // AdWorkerExt takes a SimpleAdListenerExt, so ext() wraps the recorder and forwards each
        // callback.
        AdWorkerExt worker = new AdWorkerExt(activity, new SceneAdRequest("20100"), null, ext(listener));
        worker.load();
        AdTestSupport.await(() -> listener.heard.contains("loaded"));
        assertTrue(worker.isReady());
        assertEquals("bd_inter_4", worker.getAdInfo().getPlacementId());
        // getEcpm is compared as a floating value with a delta of 0, so it must be exactly 70.
        assertEquals(70, worker.getAdInfo().getEcpm(), 0);

        worker.show(activity);
        assertEquals("bd_inter_4", worker.getAdInfo().getPlacementId());
        // The interstitial is shown as a dialog, and the first child of its content view is the
        // ad.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup ad = dialog.findViewById(android.R.id.content);
        // Clicking the ad root reports clicked; clicking its second child closes the dialog.
        ad.getChildAt(0).performClick();
        ((ViewGroup) ad.getChildAt(0)).getChildAt(1).performClick();
        // Moving the clock 10 ms lets the pending close work run before the sequence is compared.
        AdTestSupport.advance(10);
        assertEquals(Arrays.asList("loaded", "showed", "clicked", "closed"), listener.heard);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aPositionWhoseOnlySourceIsUnsupportedFails() throws Exception {
        AdTestSupport.Recorder listener = new AdTestSupport.Recorder();
        AdWorker worker = new AdWorker(activity, new SceneAdRequest("t_unsupported"), null, listener);
        worker.load();
        AdTestSupport.await(() -> !listener.heard.isEmpty());
        // The single failure callback names the position in its message.
        assertEquals(Arrays.asList("failed no usable ad source for t_unsupported"), listener.heard);
        assertFalse(worker.isReady());
        // The unsupported source csj_1 is still reported as a source request, with result code
        // 501.
        assertEquals(501, AdTestSupport.awaitEvents("Mustang_ad_source_request", "placement_id", "csj_1", 1).get(0).getInt("result_code"));
    }

    @Test
    public void splashShowsInItsContainerThenCloses() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        AdWorkerParams params = new AdWorkerParams();
        // The splash is placed in the banner container, which must already be attached to the
        // activity.
        params.setBannerContainer(container);
        AdTestSupport.Recorder listener = new AdTestSupport.Recorder();
        AdWorker worker = new AdWorker(activity, new SceneAdRequest("20096"), params, listener);
        worker.load();
        AdTestSupport.await(() -> listener.heard.contains("loaded"));
        worker.show(activity);
        assertEquals(1, container.getChildCount());
        assertEquals(Arrays.asList("loaded", "showed"), listener.heard);
        // After 3000 ms the splash removes itself and reports closed without any user action.
        AdTestSupport.advance(3000);
        assertEquals(0, container.getChildCount());
        assertEquals(Arrays.asList("loaded", "showed", "closed"), listener.heard);
    }

    @Test
    public void feedAdIsRenderedIntoItsContainerAndItsShowAndClickReported() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(container);
        // Ignores style and ad and always builds a BaseFeedRender on the given group.
        params.setCusStyleRenderFactory((style, context, group, ad) -> new BaseFeedRender(context, group));
        AdTestSupport.Recorder listener = new AdTestSupport.Recorder();
        AdWorker worker = new AdWorker(activity, new SceneAdRequest("20099"), params, listener);
        worker.load();
        AdTestSupport.await(() -> listener.heard.contains("loaded"));
        worker.show(activity);
        // Here showed is awaited rather than assumed right after show.
        AdTestSupport.await(() -> listener.heard.contains("showed"));
        ViewGroup layout = (ViewGroup) container.getChildAt(0);
        // In the rendered layout, child 1 holds the label text and child 3 holds the action text.
        assertEquals("广告 · 信息流", ((TextView) layout.getChildAt(1)).getText().toString());
        assertEquals("查看详情", ((TextView) layout.getChildAt(3)).getText().toString());
        layout.performClick();
        assertEquals(Arrays.asList("loaded", "showed", "clicked"), listener.heard);

        // The show record's session id appears as M_session_id on the impression; the impression's
        // own session_id then finds the clicks.
        String session = worker.getShowRecord().getSessionId();
        JSONObject impression = AdTestSupport.awaitEvents("Mustang_ad_impression", "M_session_id", session, 2).get(0);
        assertEquals("20099", impression.getString("adpos_id"));
        assertEquals("bd_feed_1", impression.getString("placement_id"));
        assertEquals(200, impression.getInt("result_code"));
        List<JSONObject> clicks = AdTestSupport.awaitEvents("Mustang_ad_click", "session_id", impression.getString("session_id"), 2);
        // optString gives an empty string for a missing key, so the joined value proves that one
        // click has third_party and the other has no channel, whatever their order.
        assertEquals("third_party", clicks.get(0).optString("upload_channel") + clicks.get(1).optString("upload_channel"));
    }

    /**
     * Forwards only the five callbacks these tests record; no other SimpleAdListenerExt callback
     * reaches the recorder.
     */
    private static SimpleAdListenerExt ext(AdTestSupport.Recorder recorder) {
        return new SimpleAdListenerExt() {
            @Override public void onAdLoaded() { recorder.onAdLoaded(); }
            @Override public void onAdFailed(String message) { recorder.onAdFailed(message); }
            @Override public void onAdShowed() { recorder.onAdShowed(); }
            @Override public void onAdClicked() { recorder.onAdClicked(); }
            @Override public void onAdClosed() { recorder.onAdClosed(); }
        };
    }
}
