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

import com.telmeno.core.adcore.AdTestSupport;
import com.telmeno.core.base.common.ad.SceneAdRequest;
import com.telmeno.core.ext.AdWorkerExt;
import com.telmeno.core.ext.SimpleAdListenerExt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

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
        AdWorkerExt worker = new AdWorkerExt(activity, new SceneAdRequest("20100"), null, ext(listener));
        worker.load();
        AdTestSupport.await(() -> listener.heard.contains("loaded"));
        assertTrue(worker.isReady());
        assertEquals("bd_inter_4", worker.getAdInfo().getPlacementId());
        assertEquals(70, worker.getAdInfo().getEcpm(), 0);

        worker.show(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup ad = (ViewGroup) dialog.findViewById(android.R.id.content);
        ad.getChildAt(0).performClick();
        ((ViewGroup) ad.getChildAt(0)).getChildAt(1).performClick();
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
        assertEquals(Arrays.asList("failed no usable ad source for t_unsupported"), listener.heard);
        assertFalse(worker.isReady());
        assertEquals(501, AdTestSupport.awaitEvents("Mustang_ad_source_request", "placement_id", "csj_1", 1).get(0).getInt("result_code"));
    }

    @Test
    public void splashShowsInItsContainerThenCloses() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(container);
        AdTestSupport.Recorder listener = new AdTestSupport.Recorder();
        AdWorker worker = new AdWorker(activity, new SceneAdRequest("20096"), params, listener);
        worker.load();
        AdTestSupport.await(() -> listener.heard.contains("loaded"));
        worker.show(activity);
        assertEquals(1, container.getChildCount());
        assertEquals(Arrays.asList("loaded", "showed"), listener.heard);
        AdTestSupport.advance(3000);
        assertEquals(0, container.getChildCount());
        assertEquals(Arrays.asList("loaded", "showed", "closed"), listener.heard);
    }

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
