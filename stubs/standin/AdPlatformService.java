// Stand-in for the ad platform's config service (a service that is not rebuilt): positions, preload, pools.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The stand-in server's ad platform configs, read from standin-config.json on each
 * request; replies are {"code":0,"data":...}, or a code and msg.
 * GET /ad/position?adPosId=P: "adPositions"."positions".P, with its adPosId, and "globalConfig"
 * ("adPositions"."global"); an unknown position gives code 404.
 * GET /ad/preload: "adPreload". GET /ad/highEcpmPool: "adHighEcpmPool" with the bottom pool's
 * config ("adBottomPool") as its bottomAdPoolConfigs and errorBottomAdPoolConfigs.
 */
final class AdPlatformService {

    private AdPlatformService() {
    }

    static void register(StandInServer server) {
        server.handle("/ad/position", AdPlatformService::position);
        server.handle("/ad/preload", exchange -> StandInServer.reply(exchange, 200, data(config().get("adPreload"))));
        server.handle("/ad/highEcpmPool", AdPlatformService::highEcpmPool);
    }

    private static void position(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String adPosId = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("adPosId=")) {
                adPosId = URLDecoder.decode(pair.substring("adPosId=".length()), StandardCharsets.UTF_8);
            }
        }
        JsonObject platform = config().getAsJsonObject("adPositions");
        JsonElement position = platform.getAsJsonObject("positions").get(adPosId);
        if (position == null) {
            StandInServer.reply(exchange, 200, "{\"code\":404,\"msg\":\"unknown ad position " + adPosId.replace("\"", "") + "\"}");
            return;
        }
        JsonObject bean = position.getAsJsonObject().deepCopy();
        bean.addProperty("adPosId", adPosId);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("data", bean);
        reply.add("globalConfig", platform.get("global"));
        StandInServer.reply(exchange, 200, reply.toString());
    }

    private static void highEcpmPool(HttpExchange exchange) throws IOException {
        JsonObject config = config();
        JsonObject bean = config.getAsJsonObject("adHighEcpmPool").deepCopy();
        JsonObject bottom = config.getAsJsonObject("adBottomPool");
        if (bottom != null) {
            bean.add("bottomAdPoolConfigs", bottom.get("poolConfigs"));
            bean.add("errorBottomAdPoolConfigs", bottom.get("errorPoolConfigs"));
        }
        StandInServer.reply(exchange, 200, data(bean));
    }

    private static String data(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", data == null ? 404 : 0);
        reply.add("data", data);
        return reply.toString();
    }

    private static JsonObject config() throws IOException {
        String path = System.getProperty("standin.config", "stubs/standin/standin-config.json");
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
