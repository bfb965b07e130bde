/*
 * Prepares the ad SDK for a test. It reads the main config, adds test positions, either adds a
 * failing feed pool or empties preload and pool configs, and writes the copy to
 * target/ad-test-config.json, named by the standin.config property. It then resets the SDK's
 * singletons by reflection, registers FakeSource and calls SceneAdSdk.init last, once all of this
 * is in place. Tests call start in @Before and finish in @After. await and advance drive
 * Robolectric's main looper, and events reads analytics records back from the server over HTTP.
 */
package com.telmeno.core.adcore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telmeno.core.adcore.ad.data.PositionConfigBean;
import com.telmeno.core.adcore.ad.loader.AdHighEcpmPoolLoader;
import com.telmeno.core.adcore.ad.loader.AdLoader;
import com.telmeno.core.adcore.ad.loader.AdPreLoader;
import com.telmeno.core.adcore.ad.loader.BottomAdPoolLoader;
import com.telmeno.core.adcore.ad.loader.cache.AdLoaderCachePool;
import com.telmeno.core.adcore.ad.loader.cache.PositionConfigCache;
import com.telmeno.core.adcore.ad.source.AdSource;
import com.telmeno.core.adcore.core.AdWorkerParams;
import com.telmeno.core.adcore.core.IAdListener;
import com.telmeno.core.adcore.core.SceneAdParams;
import com.telmeno.core.adcore.core.SceneAdSdk;
import com.telmeno.core.adcore.core.SourceManager;
import com.telmeno.core.adcore.core.bean.ErrorInfo;
import com.telmeno.core.adcore.ad.listener.SimpleAdListener;
import com.telmeno.core.adcore.global.AdSourceType;
import com.telmeno.core.base.net.ServerSettings;
import com.telmeno.core.encode.EncodeUtils;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Starts the ad SDK against the stand-in server with a test copy of its config file: the app's
 * ad configs plus the test positions below, and (unless asked) no preload or pools, so that a
 * test sees live loads. The SDK's singletons are emptied first, as in a new process.
 */
public final class AdTestSupport {
    /**
     * Relative path, resolved against the working directory of the test run.
     */
    private static final String MAIN_CONFIG = "stubs/standin/standin-config.json";

    private AdTestSupport() {
    }

    /**
     * With withPools true, the file's preload and pool configs stay and the hp_feed high-eCPM pool
     * is added. With false, they are emptied so no background loads run beside a test's own loads.
     */
    public static Application start(boolean withPools) throws Exception {
        StandInServer.ensureStarted(0);
        // Read fresh on every start, so changes made to the config by an earlier test never carry
        // over.
        JsonObject config = JsonParser.parseString(Files.readString(Paths.get(MAIN_CONFIG))).getAsJsonObject();
        JsonObject positions = config.getAsJsonObject("adPositions").getAsJsonObject("positions");
        // Its only ad names platform CSJ, not the fake source.
        positions.add("t_unsupported", position(2, "[]", "[{adId:'csj_1',adPlatform:'CSJ',thirdEcpm:50,priorityS:1}]"));
        // The 200 ad sits in a later priority group than the 50 and 80 ads, which share priority
        // and weight.
        positions.add("t_waterfall", position(2, "[]", "[{adId:'ok:50',adPlatform:'fake',thirdEcpm:50,priorityS:1,weightL:1},"
                + "{adId:'ok:80',adPlatform:'fake',thirdEcpm:80,priorityS:1,weightL:1},{adId:'ok:200',adPlatform:'fake',thirdEcpm:200,priorityS:2}]"));
        // Both priority-1 ads fail, so only the priority-2 ok:30 can load.
        positions.add("t_next", position(2, "[]", "[{adId:'fail:1',adPlatform:'fake',thirdEcpm:90,priorityS:1},"
                + "{adId:'fail:2',adPlatform:'fake',thirdEcpm:80,priorityS:1},{adId:'ok:30',adPlatform:'fake',thirdEcpm:30,priorityS:2}]"));
        // The 300 ad never answers, so only the position's timeout ends that load; the 40 ad
        // loads.
        positions.add("t_timeout", position(2, "[]", "[{adId:'never',adPlatform:'fake',thirdEcpm:300,priorityS:1},"
                + "{adId:'ok:40',adPlatform:'fake',thirdEcpm:40,priorityS:1}]"));
        // Equal eCPM of 60 with weights 1 and 3.
        positions.add("t_tie", position(2, "[]", "[{adId:'ok:a',adPlatform:'fake',thirdEcpm:60,priorityS:1,weightL:1},"
                + "{adId:'ok:b',adPlatform:'fake',thirdEcpm:60,priorityS:1,weightL:3}]"));
        // Two bidding ads whose prices (150 and 70) come from their ids, against one waterfall ad
        // at 120.
        positions.add("t_bid", position(2, "[{adId:'bid:150',adPlatform:'fake',priorityS:0},{adId:'bid:70',adPlatform:'fake',priorityS:0}]",
                "[{adId:'ok:120',adPlatform:'fake',thirdEcpm:120,priorityS:1}]"));
        // Each ad may show once, and the position's ecpmLimit of 50 lies between their eCPMs of 80
        // and 30.
        JsonObject capped = position(2, "[]", "[{adId:'ok:capped',adPlatform:'fake',thirdEcpm:80,priorityS:1,maxShowCount:1},"
                + "{adId:'ok:free',adPlatform:'fake',thirdEcpm:30,priorityS:1,maxShowCount:1}]");
        capped.addProperty("ecpmLimit", 50);
        positions.add("t_capped", capped);
        // A type-1 position whose only ad fails, used to reach the bottom pool.
        positions.add("t_splash_fail", position(1, "[]", "[{adId:'fail:splash',adPlatform:'fake',thirdEcpm:90,priorityS:1}]"));
        if (withPools) {
            // A type-3 high-eCPM pool whose only ad fails, so it keeps retrying between
            // minDuration 5 and maxDuration 30.
            config.getAsJsonObject("adHighEcpmPool").getAsJsonArray("poolConfigs").add(JsonParser.parseString("{adPoolId:'hp_feed',"
                    + "adPositionType:3,minCacheCount:1,stepCount:3,minDuration:5,maxDuration:30,adConfig:[{adId:'fail:hp',adPlatform:'fake',priorityS:1}]}"));
        } else {
            config.getAsJsonObject("adPreload").add("positionList", new JsonArray());
            config.getAsJsonObject("adHighEcpmPool").add("poolConfigs", new JsonArray());
            config.getAsJsonObject("adBottomPool").add("poolConfigs", new JsonArray());
        }
        File file = new File("target/ad-test-config.json");
        Files.writeString(file.toPath(), config.toString());
        // finish clears this again. AdPoolsTest rewrites the written file mid-test and relies on
        // the change being served.
        System.setProperty("standin.config", file.getPath());

        // These singletons live for the whole JVM and keep queues, caches and flags between tests
        // unless emptied here.
        for (Object singleton : new Object[]{AdPreLoader.getInstance(), AdHighEcpmPoolLoader.getInstance(), BottomAdPoolLoader.getInstance(),
                AdLoaderCachePool.getNormalCachePool(), AdLoaderCachePool.getHighPool(), AdLoaderCachePool.getBottomPool()}) {
            empty(singleton);
        }
        // PositionConfigCache keeps fetched configs in static maps, which empty cannot reach.
        emptyStatics(PositionConfigCache.class);
        Application app = RuntimeEnvironment.getApplication();
        // the device's Android id, as the analytics tests give it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        // FakeSource reports source type "fake", the adPlatform of the test positions.
        SourceManager.getInstance().register(new FakeSource());
        SceneAdSdk.init(app, new SceneAdParams().setPrdid("12345").setChannel("37").setBaiduAppId("bd_app_1"));
        return app;
    }

    /**
     * Clears only the property; the written file stays, and the next start rewrites it and resets
     * the singletons.
     */
    public static void finish() {
        System.clearProperty("standin.config");
    }

    /**
     * bids and items are JSON text in Gson's lenient form, with unquoted keys and single quotes.
     */
    private static JsonObject position(int type, String bids, String items) {
        JsonObject position = new JsonObject();
        position.addProperty("adPositionType", type);
        position.add("bidConfigs", JsonParser.parseString(bids));
        position.add("adConfig", JsonParser.parseString(items));
        return position;
    }

    /** Collections and maps emptied, flags and counters reset, times and configs forgotten. */
    private static void empty(Object target) throws Exception {
        // Walks up to Object, so inherited instance fields are reset too; static fields are left
        // to emptyStatics.
        for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(target);
                // Checks run on the current value first, so a null collection or map stays null.
                // Only primitive long and boolean fields and the two named fields are reset by
                // type or name; any other field keeps its value.
                if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else if (value instanceof AtomicBoolean) {
                    ((AtomicBoolean) value).set(false);
                } else if (value instanceof AtomicInteger) {
                    ((AtomicInteger) value).set(0);
                } else if (field.getType() == long.class || field.getType() == boolean.class) {
                    field.set(target, field.getType() == long.class ? 0L : false);
                } else if (field.getName().equals("poolConfig")) {
                    field.set(target, null);
                } else if (field.getName().equals("maxRetryCount")) {
                    // Reset to the loader's default cap rather than 0, wherever a field has this
                    // name.
                    field.set(target, BottomAdPoolLoader.DEFAULT_RETRY_LIMIT);
                }
            }
        }
    }

    private static void emptyStatics(Class<?> type) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            // Only static Map fields are cleared; other statics keep their values.
            if (Modifier.isStatic(field.getModifiers()) && Map.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                ((Map<?, ?>) field.get(null)).clear();
            }
        }
    }

    /** Runs the main looper (where loads, Volley replies and timers land) until done holds. */
    public static void await(BooleanSupplier done) throws Exception {
        // Up to 300 rounds of idle plus a 20 ms sleep, about 6 s, so replies from other threads
        // can be posted to the looper. idle runs only tasks already due; delayed tasks need
        // advance.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last run after the loop, then a failure with "timed out" if done still does not
        // hold.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Moves the looper's clock by millis and runs each delayed task that falls due in that span.
     */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The analytics records of an event kept by the stand-in server, read without the code under test. */
    public static List<JSONObject> events(String event) throws Exception {
        // POSTs the event name to analyticsUrl()/events, AES-encrypted with EncodeUtils, and
        // decrypts the reply the same way; each record's properties object is returned. Every call
        // returns all records of the event kept so far, so counts only grow during a test.
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerSettings.analyticsUrl() + "events").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "{}");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(EncodeUtils.encryptAesBody(new JSONObject().put("event", event).toString()).getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        JSONArray data = new JSONObject(EncodeUtils.decryptAesBody(reply)).getJSONArray("data");
        List<JSONObject> records = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            records.add(data.getJSONObject(i).getJSONObject("properties"));
        }
        return records;
    }

    /** Waits until at least count records of the event have key = value, and returns them. */
    public static List<JSONObject> awaitEvents(String event, String key, Object value, int count) throws Exception {
        // Up to 200 rounds of idle plus 25 ms, about 5 s, querying the server again each round.
        List<JSONObject> found = events(event, key, value);
        for (int i = 0; i < 200 && found.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            found = events(event, key, value);
        }
        assertTrue(event + " " + key + "=" + value + ": " + found.size(), found.size() >= count);
        return found;
    }

    /** The records of an event whose property key has value. */
    public static List<JSONObject> events(String event, String key, Object value) throws Exception {
        List<JSONObject> matching = new ArrayList<>();
        for (JSONObject record : events(event)) {
            // Compared as text, so the value 2 matches a property "2". A missing key reads as null
            // and therefore matches the value "null".
            if (String.valueOf(value).equals(String.valueOf(record.opt(key)))) {
                matching.add(record);
            }
        }
        return matching;
    }

    /** Records what a listener heard, in order. */
    public static class Recorder extends SimpleAdListener {
        /**
         * Public so tests read and compare it directly, as in "[loaded]".
         */
        public final List<String> heard = new ArrayList<>();

        @Override public void onAdLoaded() { heard.add("loaded"); }
        @Override public void onAdFailed(String message) { heard.add("failed " + message); }
        @Override public void onAdShowed() { heard.add("showed"); }
        @Override public void onAdClicked() { heard.add("clicked"); }
        @Override public void onAdClosed() { heard.add("closed"); }
        @Override public void onAdShowFailed(ErrorInfo error) { heard.add("showFailed " + error.getCode()); }
    }

    /**
     * A test source, "fake": a code position "ok:x" loads (posted), "fail:x" fails, "never"
     * never answers, "bid:p" loads bidding price p. Its ads show at once.
     */
    public static class FakeSource extends AdSource {
        @Override
        public String getSourceType() {
            return "fake";
        }

        @Override
        public AdLoader createLoader(android.content.Context context, PositionConfigBean.PositionConfigItem item, IAdListener listener,
                                     AdWorkerParams params, String appPosId) {
            // positionId and adListener are inherited from AdLoader.
            return new AdLoader(context, this, item, listener, params, appPosId) {
                @Override
                protected void loadAfterInit() {
                    // Neither callback is ever called for "never", so only the SDK's timeout ends
                    // that load.
                    if (positionId.equals("never")) {
                        return;
                    }
                    // The answer comes on a later main-looper task, after loadAfterInit has
                    // returned, so a test sees it only after idling the looper.
                    new android.os.Handler(Looper.getMainLooper()).post(() -> {
                        // Checked before the bid prefix; "fail:x" always fails whatever follows.
                        if (positionId.startsWith("fail")) {
                            adListener.onAdFailed("fake no fill");
                            return;
                        }
                        if (positionId.startsWith("bid:")) {
                            // "bid:150" gives the price 150.0 from the text after the fourth
                            // character.
                            setCurADSourceEcpmPrice(Double.parseDouble(positionId.substring(4)));
                        }
                        adListener.onAdLoaded();
                    });
                }

                @Override
                protected void doShow(Activity activity) {
                    // Reports the show at once; no click or close is ever reported.
                    adListener.onAdShowed();
                }

                @Override
                protected AdSourceType getAdSourceType() {
                    // The same type for every fake loader, whatever the position's type.
                    return AdSourceType.INTERACTION;
                }
            };
        }
    }
}
