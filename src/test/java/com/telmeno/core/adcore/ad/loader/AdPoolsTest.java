/*
 * Tests the preload and the high-eCPM and bottom pools, with AdTestSupport.start(true) keeping
 * their configs and adding the failing hp_feed pool. Load attempts are counted through
 * "Mustang_ad_start" analytics records per adpos_id. Timers run through advance, and serve
 * rewrites the served config while loads may be reading it. highPoolAds collects every ad the
 * high-eCPM pool announces, and the tests check which pool a request finally uses.
 */
package com.telmeno.core.adcore.ad.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.telmeno.core.adcore.AdTestSupport;
import com.telmeno.core.adcore.ad.cache.ValidCache;
import com.telmeno.core.adcore.ad.data.HighEcpmPositionConfigBean;
import com.telmeno.core.adcore.ad.data.PositionConfigBean;
import com.telmeno.core.adcore.ad.loader.cache.AdLoaderCachePool;
import com.telmeno.core.adcore.ad.loader.cache.PositionConfigCache;
import com.telmeno.core.adcore.core.AdWorker;
import com.telmeno.core.base.common.ad.SceneAdRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** The pools: preload at start, the high-eCPM and bottom pools, their use. */
@RunWith(velmetia.demo.DemoTestRunner.class)
@Config(application = Application.class)
public class AdPoolsTest {
    private final List<ValidCache> highPoolAds = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AdTestSupport.start(true);
        // Added once per test, after start, since start emptied the loader's listeners with its
        // other collections.
        AdHighEcpmPoolLoader.getInstance().addListener(highPoolAds::add);
    }

    @After
    public void tearDown() {
        AdTestSupport.finish();
    }

    @Test
    public void startPreloadsThenFillsTheHighAndBottomPoolsWhichLaterRequestsUse() throws Exception {
        AdLoaderCachePool.NormalCachePool normal = AdLoaderCachePool.getNormalCachePool();
        AdLoaderCachePool pools = AdLoaderCachePool.getInstance();
        // preload: the three positions, at most the queue size (2) at once (looked at after each
        // main-thread task), each once
        int mostAtOnce = 0;
        // Runs one main-looper task at a time so the number of loading preloads can be sampled
        // after each, and sleeps when idle so network replies can arrive. The loop ends when the
        // bottom pools of types 1 and 2 each hold one ad, or after 3000 rounds. The second
        // argument false means the bottom pool and true the high-eCPM pool.
        for (int i = 0; i < 3000 && !(pools.getCacheCount("1", false) == 1 && pools.getCacheCount("2", false) == 1); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            mostAtOnce = Math.max(mostAtOnce, loadingPreloads());
        }
        // The queue size was reached and never exceeded.
        assertEquals(2, mostAtOnce);
        assertEquals("bd_inter_1", normal.getCache("20098").getPositionId());
        assertEquals("bd_inter_4", normal.getCache("20100").getPositionId());
        assertEquals("bd_feed_1", normal.getCache("20099").getPositionId());
        // A second preload adds nothing: each position still holds exactly one cached ad.
        AdPreLoader.getInstance().startPreLoad();
        // The sleep lets any replies from other threads arrive before the looper runs.
        Thread.sleep(300);
        AdTestSupport.advance(100);
        for (String position : new String[]{"20098", "20100", "20099"}) {
            assertEquals(1, normal.count(position));
        }

        // high-eCPM pool: the interstitial type filled and the listener told; the feed pool fails and retries
        assertEquals(1, pools.getCacheCount("2", true));
        assertEquals(1, highPoolAds.size());
        assertEquals(2, highPoolAds.get(0).getAdPositionType());
        assertEquals("bd_inter_hp", highPoolAds.get(0).getAdInfo().getPlacementId());
        assertFalse(AdHighEcpmPoolLoader.getInstance().isConfigExpired(PositionConfigCache.getHighEcpmConfig()));
        // hp_feed's only ad fails, so each try is one start record. Nothing new appears 4.9 s
        // after the last try, and one more appears by 5.1 s, the 5 s minDuration delay.
        int tries = AdTestSupport.awaitEvents("Mustang_ad_start", "adpos_id", "hp_feed", 1).size();
        AdTestSupport.advance(4900);
        assertEquals(tries, AdTestSupport.events("Mustang_ad_start", "adpos_id", "hp_feed").size());
        AdTestSupport.advance(200);
        AdTestSupport.awaitEvents("Mustang_ad_start", "adpos_id", "hp_feed", tries + 1);
        // a new round skips the type already full
        int highLoads = AdTestSupport.awaitEvents("Mustang_ad_start", "adpos_id", "hp_interstitial", 1).size();
        // Type 2 is already full in the high-eCPM pool, so this round starts no new
        // hp_interstitial load.
        AdHighEcpmPoolLoader.getInstance().startFill(2);
        Thread.sleep(300);
        AdTestSupport.advance(100);
        assertEquals(highLoads, AdTestSupport.events("Mustang_ad_start", "adpos_id", "hp_interstitial").size());
        // bottom pool: one per configured type
        assertEquals("bd_splash_bp", AdLoaderCachePool.getBottomPool().peek("1").getPositionId());

        // a request takes the better share-pool ad over its own cached one, which goes back to the cache
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdTestSupport.Recorder listener = new AdTestSupport.Recorder();
        AdWorker worker = new AdWorker(activity, new SceneAdRequest("20100"), null, listener);
        worker.load();
        AdTestSupport.await(() -> !listener.heard.isEmpty());
        // The share-pool ad bd_inter_hp wins, and 20100's own ad bd_inter_4 stays in the normal
        // cache.
        assertEquals("bd_inter_hp", worker.getAdInfo().getPlacementId());
        assertEquals("bd_inter_4", normal.getCache("20100").getPositionId());

        // with nothing loaded and no share-pool ad, the bottom pool's ad
        AdTestSupport.Recorder splashListener = new AdTestSupport.Recorder();
        AdWorker splash = new AdWorker(activity, new SceneAdRequest("t_splash_fail"), null, splashListener);
        splash.load();
        AdTestSupport.await(() -> !splashListener.heard.isEmpty());
        assertEquals("[loaded]", splashListener.heard.toString());
        assertEquals("bd_splash_bp", splash.getAdInfo().getPlacementId());
        // Taking the bottom-pool ad leads to a refill of that type back to one.
        AdTestSupport.await(() -> pools.getCacheCount("1", false) == 1);
    }

    @Test
    public void aFailedBottomPoolFillRescansEvery30sUpToItsCapAndALaterRescanFillsThePool() throws Exception {
        // the platform has no ad for the interstitial bottom pool (type 2) until the test gives it
        // one
        serve("\"bd_inter_bp\",\"adPlatform\":\"baidu\"", "\"fail:bp\",\"adPlatform\":\"fake\"");
        AdLoaderCachePool pools = AdLoaderCachePool.getInstance();
        AdTestSupport.await(() -> pools.getCacheCount("1", false) == 1);
        AdTestSupport.awaitEvents("Mustang_ad_start", "adpos_id", "bp_interstitial", 1);
        // rescans at 30 s and 60 s fail; the cap (minCacheAdCount 1 + 2 = 3 rounds) then stops them
        AdTestSupport.advance(30_100);
        AdTestSupport.awaitEvents("Mustang_ad_start", "adpos_id", "bp_interstitial", 2);
        AdTestSupport.advance(30_100);
        AdTestSupport.awaitEvents("Mustang_ad_start", "adpos_id", "bp_interstitial", 3);
        // The item is changed in the cached config object, which later rescans read. Still nothing
        // after another 90 s proves the cap stopped the rescans.
        PositionConfigBean.PositionConfigItem ad = PositionConfigCache.getHighEcpmConfig().bottomAdPoolConfigs.get(0).adConfig.get(0);
        ad.adId = "ok:bp";
        AdTestSupport.advance(90_000);
        assertEquals(0, pools.getCacheCount("2", false));

        // a new fill (as when a bottom-pool ad is taken) fails again; its rescan 30 s later gets the ad
        ad.adId = "fail:bp";
        // A new fill counts as a fourth start. The bottom pool stays empty at 29 s and holds ok:bp
        // just past 30 s.
        BottomAdPoolLoader.getInstance().refreshAndLoad();
        AdTestSupport.awaitEvents("Mustang_ad_start", "adpos_id", "bp_interstitial", 4);
        ad.adId = "ok:bp";
        AdTestSupport.advance(29_000);
        assertEquals(0, pools.getCacheCount("2", false));
        AdTestSupport.advance(1_100);
        AdTestSupport.await(() -> pools.getCacheCount("2", false) == 1);
        assertEquals("ok:bp", AdLoaderCachePool.getBottomPool().peek("2").getPositionId());
    }

    @Test
    public void aRoundWaitingOnASingleTypeRefillEndsWhenThatRefillEndsAndTheBottomPoolFills() throws Exception {
        // the feed pool's source never answers, so its load ends when its window closes (5 s at most)
        serve("fail:hp", "never");
        // a refill of the feed type (as when its pool ad is taken) is loading when the first round
        // comes; the round skips that type and its interstitial load ends first
        AdHighEcpmPoolLoader.getInstance().checkAndFill("3", "20099");
        AdLoaderCachePool pools = AdLoaderCachePool.getInstance();
        AdTestSupport.await(() -> pools.getCacheCount("2", true) == 1);
        // Moves past the feed load's window so the round can end and the bottom pool fill.
        AdTestSupport.advance(5100);
        AdTestSupport.await(() -> AdLoaderCachePool.getBottomPool().peek("1") != null);
    }

    /** Swaps the served config whole, with from replaced by to, as the preload may be reading it. */
    private static void serve(String from, String to) throws Exception {
        Path served = Paths.get("target/ad-test-config.json");
        Path changed = Paths.get("target/ad-test-config.json.new");
        Files.writeString(changed, Files.readString(served).replace(from, to));
        Files.move(changed, served, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    @Test
    public void cachedAdsExpireAndTheRetryDelayGrowsToItsMaximum() throws Exception {
        AdTestSupport.await(() -> AdLoaderCachePool.getNormalCachePool().hasCache("20100"));
        // The ad still counts as cached right after its expire time is set to 1, and no longer 1.1
        // s later.
        AdLoaderCachePool.getNormalCachePool().getCache("20100").setCacheExpireTime(1);
        assertTrue(AdLoaderCachePool.getNormalCachePool().hasCache("20100"));
        Thread.sleep(1100);
        assertFalse(AdLoaderCachePool.getNormalCachePool().hasCache("20100"));

        HighEcpmPositionConfigBean.HighEcpmPositionConfigItem item = new HighEcpmPositionConfigBean.HighEcpmPositionConfigItem();
        item.minDuration = 5;
        item.maxDuration = 30;
        item.stepCount = 6;
        // The expected delays grow 5 s per try from minDuration: try 1 gives 5000 and try 3 gives
        // 15000. Try 7 is held at maxDuration, 30000, and with stepCount 1 the second try already
        // reaches it.
        assertEquals(5000, AdHighEcpmPoolLoader.computeRetryDelay(1, item));
        assertEquals(15000, AdHighEcpmPoolLoader.computeRetryDelay(3, item));
        assertEquals(30000, AdHighEcpmPoolLoader.computeRetryDelay(7, item));
        item.stepCount = 1;
        assertEquals(30000, AdHighEcpmPoolLoader.computeRetryDelay(2, item));
    }

    /**
     * Reads AdPreLoader's private loadingConfigs by reflection; its size is the number of preloads
     * in flight.
     */
    private static int loadingPreloads() {
        try {
            java.lang.reflect.Field field = AdPreLoader.class.getDeclaredField("loadingConfigs");
            field.setAccessible(true);
            return ((List<?>) field.get(AdPreLoader.getInstance())).size();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
