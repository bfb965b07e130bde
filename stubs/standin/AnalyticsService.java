// Stand-in for the analytics upload service (a service that is not rebuilt): keeps the records it gets.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.telmeno.core.encode.EncodeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in server's analytics upload, a stand-in for the analytics service.
 * POST /analytics/upload: a JSON record {type, event, time, properties}; kept in memory, answers
 * {"code":0,"msg":"ok","count":n}.
 * POST /analytics/events: reads the kept records back. AES body (EncodeUtils) {"type"?, "event"?}
 * filters them; the AES reply is {"code":0,"data":[records],"msg":"ok"}. No Authorization header
 * gives code 401, a body that doesn't decrypt 400, an unknown type 404.
 */
final class AnalyticsService {

    private static final List<String> TYPES = List.of("track", "profile_set", "profile_set_once");
    private static final List<JSONObject> RECORDS = new ArrayList<>();

    private AnalyticsService() {
    }

    static void register(StandInServer server) {
        server.handle("/analytics/upload", AnalyticsService::upload);
        server.handle("/analytics/events", AnalyticsService::events);
    }

    private static void upload(HttpExchange exchange) throws IOException {
        int count;
        try {
            JSONObject record = new JSONObject(StandInServer.body(exchange));
            synchronized (RECORDS) {
                RECORDS.add(record);
                count = RECORDS.size();
            }
        } catch (JSONException e) {
            StandInServer.reply(exchange, 400, "{\"code\":400,\"msg\":\"not JSON\"}");
            return;
        }
        StandInServer.reply(exchange, 200, "{\"code\":0,\"msg\":\"ok\",\"count\":" + count + "}");
    }

    private static void events(HttpExchange exchange) throws IOException {
        StandInServer.reply(exchange, 200, EncodeUtils.encryptAesBody(answer(exchange)));
    }

    private static String answer(HttpExchange exchange) throws IOException {
        if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
            return "{\"code\":401,\"msg\":\"no Authorization\"}";
        }
        JSONObject filter;
        try {
            filter = new JSONObject(EncodeUtils.decryptAesBody(StandInServer.body(exchange)));
        } catch (IllegalArgumentException | JSONException e) {
            return "{\"code\":400,\"msg\":\"body does not decrypt\"}";
        }
        String type = filter.optString("type");
        String event = filter.optString("event");
        if (!type.isEmpty() && !TYPES.contains(type)) {
            return "{\"code\":404,\"msg\":" + JSONObject.quote("unknown type: " + type) + "}";
        }
        JSONArray data = new JSONArray();
        synchronized (RECORDS) {
            for (JSONObject record : RECORDS) {
                if ((type.isEmpty() || type.equals(record.optString("type")))
                        && (event.isEmpty() || event.equals(record.optString("event")))) {
                    data.put(record);
                }
            }
        }
        return "{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}";
    }
}
