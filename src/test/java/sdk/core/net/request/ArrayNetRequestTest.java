/*
 * Checks how ArrayNetRequest turns server replies into callbacks. A JSON array reply reaches
 * success, a non-zero code reaches fail as a StarbabaServerError, and an undecodable reply reaches
 * fail as a ParseError. send builds one request on a per-test Volley queue, then spins the main
 * looper until either callback has stored its argument.
 */
package sdk.core.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.telmeno.core.adcore.core.SceneAdParams;
import com.telmeno.core.adcore.core.SceneAdSdk;
import com.telmeno.core.base.net.ServerSettings;
import com.telmeno.core.base.net.StarbabaServerError;
import com.telmeno.core.sensorsdata.StatisticsDataApi;

import java.util.concurrent.atomic.AtomicReference;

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
public class ArrayNetRequestTest {

    /**
     * Both callbacks write here and send polls it, so it must be null before each send.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();
    private RequestQueue queue;

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted(0);
        Application app = RuntimeEnvironment.getApplication();
        SceneAdSdk.init(app, new SceneAdParams().setPrdid("12345").setChannel("63"));
        // A new queue per test, bound to that test's Application.
        queue = Volley.newRequestQueue(app);
    }

    /**
     * Polls for up to 200 rounds of 50 ms, running the main looper where Volley delivers. If
     * neither callback fires, it returns null.
     */
    private Object send(String url, JSONObject body) throws Exception {
        new ArrayNetRequest.ArrayNetRequestBuilder(RuntimeEnvironment.getApplication(), queue)
                .url(url)
                .json(body)
                .success(response -> result.set(response))
                .fail(error -> result.set(error))
                .build()
                .request();
        for (int i = 0; i < 200 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return result.get();
    }

    @Test
    public void deliversTheDecryptedArray() throws Exception {
        // The track is sent asynchronously, so the first queries may find an empty array. The loop
        // clears result and asks again, up to 100 times, until the event appears.
        StatisticsDataApi.getInstance().track("array_job", new JSONObject().put("k", "v"));
        JSONArray events = new JSONArray();
        for (int i = 0; i < 100 && events.length() == 0; i++) {
            result.set(null);
            events = (JSONArray) send(ServerSettings.analyticsUrl() + "events", new JSONObject().put("event", "array_job"));
        }
        assertEquals(1, events.length());
        assertEquals("v", events.getJSONObject(0).getJSONObject("properties").getString("k"));
    }

    @Test
    public void nonZeroCodeIsAStarbabaServerError() throws Exception {
        // Filtering by the unknown type "nope" makes the server answer with code 404. The test
        // expects that code and the server's message to come through on the error.
        Object error = send(ServerSettings.analyticsUrl() + "events", new JSONObject().put("type", "nope"));
        assertTrue(String.valueOf(error), error instanceof StarbabaServerError);
        assertEquals(404, ((StarbabaServerError) error).getErrorCode());
        assertEquals("unknown type: nope", ((VolleyError) error).getMessage());
    }

    @Test
    public void replyThatDoesNotDecryptIsAParseError() throws Exception {
        // a server that answers in plain JSON, not in an AES body
        StandInServer.ensureStarted(0).handle("/plain/", exchange -> StandInServer.reply(exchange, 200, "{\"code\":0,\"data\":[1]}"));
        Object error = send(ServerSettings.host() + "/plain/", new JSONObject());
        assertTrue(String.valueOf(error), error instanceof ParseError);
    }
}
