/*
 * Drives StatisticsDataApi end to end against StandInServer and then reads back what the server
 * stored. Each test queues tracks and profile calls, then polls the server with awaitEvents until
 * the records arrive. awaitEvents runs the main looper so that queued network replies get
 * delivered. events talks to the server over raw HttpURLConnection with the same AES body
 * encoding. That keeps the assertions independent of the request code under test.
 * StatisticsDataApi is a singleton shared by both tests, so the second test's filters use event
 * names of their own.
 */
package com.telmeno.core.sensorsdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.telmeno.core.adcore.core.SceneAdParams;
import com.telmeno.core.adcore.core.SceneAdSdk;
import com.telmeno.core.base.net.ServerSettings;
import com.telmeno.core.deviceActivate.PrivacyManager;
import com.telmeno.core.encode.EncodeUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(velmetia.demo.DemoTestRunner.class)
@Config(application = Application.class)
public class StatisticsDataApiTest {

    /**
     * Runs before each test. ensureStarted(0) is called every time, and the Android id is
     * rewritten every time, because both tests depend on them.
     */
    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted(0);
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        // Channel "63" is a channel that PrivacyUtilsTest expects to forbid UA before the dialog.
        SceneAdSdk.init(app, new SceneAdParams().setPrdid("12345").setChannel("63"));
    }

    @Test
    public void tracksProfilesAndSuperPropertiesReachTheServer() throws Exception {
        StatisticsDataApi api = StatisticsDataApi.getInstance();
        api.disableAndroidId(false); // the singleton may predate this test's Android id
        // "vip" is registered and then unregistered before the first track. The first event should
        // therefore carry level 3 but no vip.
        api.registerSuperProperties(new JSONObject().put("level", 3).put("vip", true));
        api.unregisterSuperProperty("vip");
        api.track("job_plain");
        api.track("job_props", new JSONObject().put("level", 4).put("from", "test"));
        // Clearing the super properties before job_cleared is what lets the test assert that its
        // properties have no "level".
        api.clearSuperProperties();
        api.track("job_cleared");
        api.profileSet(new JSONObject().put("name", "p1"));
        api.profileSetOnce(new JSONObject().put("first", "p2"), null, null);

        // Each awaitEvents call filters by event name or by type, and expects exactly one record.
        // A duplicate send would fail the count check.
        JSONObject plain = awaitEvents("{\"event\":\"job_plain\"}", 1).getJSONObject(0);
        assertEquals("track", plain.getString("type"));
        JSONObject props = plain.getJSONObject("properties");
        assertEquals(3, props.getInt("level"));
        assertFalse(props.has("vip"));
        assertEquals("android-id-1", props.getString("$device_id"));
        assertEquals("Android", props.getString("$os"));
        assertEquals("2.35.0.1", props.getString("sdk_version_name"));
        assertTrue(props.has("$network_type") && props.has("$wifi") && props.has("$screen_width"));
        // Besides the caller's properties, the event must carry the SDK's preset fields: device id
        // from ANDROID_ID, OS, SDK version, network, screen and first-day flag.
        assertTrue(props.getBoolean("$is_first_day"));

        JSONObject own = awaitEvents("{\"event\":\"job_props\"}", 1).getJSONObject(0).getJSONObject("properties");
        assertEquals(4, own.getInt("level"));
        assertEquals("test", own.getString("from"));
        assertFalse(awaitEvents("{\"event\":\"job_cleared\"}", 1).getJSONObject(0).getJSONObject("properties").has("level"));

        JSONObject profile = awaitEvents("{\"type\":\"profile_set\"}", 1).getJSONObject(0).getJSONObject("properties");
        // The profile record must hold exactly the given properties, with nothing merged in from
        // super properties.
        assertEquals("{\"name\":\"p1\"}", profile.toString());
        assertEquals("p2", awaitEvents("{\"type\":\"profile_set_once\"}", 1).getJSONObject(0).getJSONObject("properties").getString("first"));
    }

    @Test
    public void eventsHeldWhileAndroidIdDisabledAreSentOnceEnabled() throws Exception {
        StatisticsDataApi api = StatisticsDataApi.getInstance();
        // The flag is set on PrivacyManager directly, not through the API, so that tracking runs
        // while Android id use is disabled.
        PrivacyManager.getInstance().setDisableAndroidId(true);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-2");
        api.track("held_one", new JSONObject().put("n", 1));
        api.profileSet(new JSONObject().put("held", true));
        api.track("held_two");
        // The 300 ms wait gives any send time to happen; zero held_one records then shows that the
        // event was held back.
        Thread.sleep(300);
        assertEquals(0, events("{\"event\":\"held_one\"}").length());

        // Re-enabling through the API must clear the PrivacyManager flag and release the held
        // events.
        api.disableAndroidId(false);
        assertFalse(PrivacyManager.getInstance().isDisableAndroidId());
        JSONObject held = awaitEvents("{\"event\":\"held_one\"}", 1).getJSONObject(0).getJSONObject("properties");
        assertEquals(1, held.getInt("n"));
        // The held event carries "android-id-2", the id written while it was held, so the device
        // id is read when the event is released.
        assertEquals("android-id-2", held.getString("$device_id"));
        assertEquals(1, awaitEvents("{\"event\":\"held_two\"}", 1).length());

        // A second enable must not replay the queue again; held_one must still appear only once.
        api.disableAndroidId(false);
        Thread.sleep(300);
        assertEquals("replayed once", 1, events("{\"event\":\"held_one\"}").length());
    }

    /** Waits (running the main looper, where Volley delivers) until the server holds count records. */
    static JSONArray awaitEvents(String filter, int count) throws Exception {
        // Up to 200 rounds of 50 ms, roughly 10 s. The loop stops as soon as enough records are
        // found; on timeout the count assertion fails with the filter as its message.
        JSONArray found = new JSONArray();
        for (int i = 0; i < 200 && found.length() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            found = events(filter);
        }
        assertEquals(filter, count, found.length());
        return found;
    }

    /** The records the stand-in server kept, read back without the code under test. */
    static JSONArray events(String filter) throws Exception {
        // Posts the filter to the server's "events" path under analyticsUrl and reads back the
        // stored records.
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerSettings.analyticsUrl() + "events").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "{}");
        try (OutputStream out = connection.getOutputStream()) {
            // The body must be AES-encoded like the SDK's own requests. The reply is decoded the
            // same way, and its "data" array holds the matches.
            out.write(EncodeUtils.encryptAesBody(filter).getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new JSONObject(EncodeUtils.decryptAesBody(reply)).getJSONArray("data");
    }
}
