/*
 * Tests PositionConfigController and AdWorker with no preload or pools. It fetches the config of
 * 20100 and checks what was cached along with the global settings the fetch filled. It then points
 * velmetia.server elsewhere so requests fail. There, the check is that AdWorker still loads 20100
 * from the cached strategy while 20099, never fetched, fails.
 */
package com.telmeno.core.adcore.ad.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.telmeno.core.adcore.AdTestSupport;
import com.telmeno.core.adcore.ad.data.PositionConfigBean;
import com.telmeno.core.adcore.ad.loader.cache.PositionConfigCache;
import com.telmeno.core.adcore.ad.loader.config.AdConfigCenter;
import com.telmeno.core.adcore.core.AdWorker;
import com.telmeno.core.base.common.ad.SceneAdRequest;
import com.telmeno.core.base.net.ICommonRequestListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(velmetia.demo.DemoTestRunner.class)
@Config(application = Application.class)
public class PositionConfigControllerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Without pools nothing else loads or caches positions during the test.
        app = AdTestSupport.start(false);
    }

    @After
    public void tearDown() {
        AdTestSupport.finish();
    }

    @Test
    public void aPositionConfigIsFetchedCachedAndUsedWhenThePlatformFails() throws Exception {
        List<Object> results = new ArrayList<>();
        PositionConfigController.getInstance(app).requestPositionConfig("20100", collect(results));
        // Either a bean or a failure message ends the wait.
        AdTestSupport.await(() -> !results.isEmpty());
        PositionConfigBean fetched = (PositionConfigBean) results.get(0);
        assertEquals(2, fetched.getAdPositionType());
        assertEquals("bd_inter_4", fetched.getAdConfig().get(0).getAdId());

        // The fetch alone put this config into PositionConfigCache.
        PositionConfigBean cached = PositionConfigCache.getPositionConfig("20100");
        assertEquals("stg_interstitial", cached.getStgId());
        assertEquals(70, cached.getAdConfig().get(0).getThirdEcpm(), 0);
        // These values are those of the served config file, so the assertions change with
        // stubs/standin/standin-config.json.
        assertEquals(3000, AdConfigCenter.getInstance().getGlobalConfigByAdType(2).overTime);
        assertEquals("velmetia", AdConfigCenter.getInstance().getProjectId());
        assertEquals(50, AdConfigCenter.getADCodeSharePoolLimitEcpm(), 0);

        // Saved here and restored in finally, so a failed assertion does not leave later tests
        // with the changed server.
        String server = System.getProperty("velmetia.server");
        System.setProperty("velmetia.server", "http://127.0.0.1:1");
        try {
            AdTestSupport.Recorder listener = new AdTestSupport.Recorder();
            // With the server unreachable, the load succeeds only through the config cached above,
            // which isUseLocalStg confirms.
            AdWorker worker = new AdWorker(app, new SceneAdRequest("20100"), null, listener);
            worker.load();
            AdTestSupport.await(() -> !listener.heard.isEmpty());
            assertEquals("[loaded]", listener.heard.toString());
            assertTrue(worker.getUnitBean().isUseLocalStg());

            results.clear();
            // 20099 has no cached config in this test, so the request ends in onFail with a
            // message.
            PositionConfigController.getInstance(app).requestPositionConfig("20099", collect(results));
            AdTestSupport.await(() -> !results.isEmpty());
            assertTrue(results.get(0) instanceof String);
        } finally {
            System.setProperty("velmetia.server", server);
        }
    }

    @Test
    public void anUnknownPositionFails() throws Exception {
        List<Object> results = new ArrayList<>();
        PositionConfigController.getInstance(app).requestPositionConfig("nowhere", collect(results));
        AdTestSupport.await(() -> !results.isEmpty());
        // A position missing from the config gets a message that names it.
        assertEquals("unknown ad position nowhere", results.get(0));
    }

    /**
     * Successes and failures go into one list, so a test tells them apart by type: a bean or a
     * String.
     */
    private static ICommonRequestListener<PositionConfigBean> collect(List<Object> results) {
        return new ICommonRequestListener<PositionConfigBean>() {
            @Override
            public void onSuccess(PositionConfigBean result) {
                results.add(result);
            }

            @Override
            public void onFail(String msg) {
                results.add(msg);
            }
        };
    }
}
