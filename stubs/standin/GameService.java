// Stand-in for the game server and the ad platform's account, game config and channel (not rebuilt).
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the game server and the ad platform's account, game config and channel.
 * Game server, under /game/: userLogin (plain parm; creates the user on first sight, with the
 * balance and rain beans of the config's "newPlayer", and hands out its key "sk"), then home,
 * jpush/offlinePush, baiduai/token, log/gameAdInfo (parm encoded with that key, replies encoded
 * the same way), and the game page (web/index.html), a plain stand-in for the game. Ad platform,
 * under /ad/: account (an account per device key), gameConfig and channel, read from the
 * "gameConfig" and "channel" keys of standin-config.json on each request.
 */
final class GameService {

    private static final class User {
        String userId;
        String deviceId;
        String sk;
        long createTime;
        final Set<String> loginDays = new HashSet<>();
        int mainMoney;
        int rainBean;
        String rgId;
        String baiduToken;
        final List<String> adLogs = new ArrayList<>();
    }

    /** Accounts by the device key the client keeps; users of the game server by openId (deviceId). */
    private static final Map<String, User> ACCOUNTS = new HashMap<>();
    private static final Map<String, User> USERS = new HashMap<>();

    private GameService() {
    }

    static void register(StandInServer server) {
        server.handle("/ad/account", exchange -> {
            String deviceKey = JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject().get("deviceKey").getAsString();
            User user;
            synchronized (USERS) {
                user = ACCOUNTS.get(deviceKey);
                if (user == null) {
                    user = new User();
                    user.userId = "u" + (ACCOUNTS.size() + 1);
                    user.deviceId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                    ACCOUNTS.put(deviceKey, user);
                    USERS.put(user.deviceId, user);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("userId", user.userId);
            reply.addProperty("deviceId", user.deviceId);
            StandInServer.reply(exchange, 200, reply.toString());
        });
        server.handle("/ad/gameConfig", exchange -> StandInServer.reply(exchange, 200, config("gameConfig")));
        server.handle("/ad/channel", exchange -> StandInServer.reply(exchange, 200, config("channel")));
        server.handle("/game/", GameService::game);
    }

    private static String config(String key) throws IOException {
        String path = System.getProperty("standin.config", "stubs/standin/standin-config.json");
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject().get(key).toString();
    }

    private static void game(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/game/".length());
        if (path.equals("web/index.html")) {
            byte[] page = PAGE.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            return;
        }
        // The body and the query hold the same "parm=<p>&openId=..&gameId=..", where a plain p may
        // itself hold '&' and '='.
        String params = StandInServer.body(exchange);
        int openAt = params.lastIndexOf("&openId=");
        int gameAt = params.lastIndexOf("&gameId=");
        if (!params.startsWith("parm=") || openAt < 0 || gameAt < openAt) {
            StandInServer.reply(exchange, 400, "{\"error\":400}");
            return;
        }
        String parm = params.substring(5, openAt);
        String openId = params.substring(openAt + 8, gameAt);
        User user;
        synchronized (USERS) {
            user = USERS.get(openId);
        }
        if (user == null) {
            StandInServer.reply(exchange, 403, "{\"error\":403}");
            return;
        }
        long now = System.currentTimeMillis();
        synchronized (user) {
            if (path.equals("userLogin")) {
                StandInServer.reply(exchange, 200, login(user, now).toString());
                return;
            }
            JsonObject request;
            try {
                request = JsonParser.parseString(crypt(Cipher.DECRYPT_MODE, user.sk, parm)).getAsJsonObject();
            } catch (Exception e) {
                StandInServer.reply(exchange, 403, "{\"error\":403}");
                return;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("error", 0);
            switch (path) {
                case "home":
                    reply.addProperty("MAINMONEY", user.mainMoney);
                    reply.addProperty("rainBean", user.rainBean);
                    break;
                case "jpush/offlinePush":
                    user.rgId = request.get("rgId").getAsString();
                    break;
                case "baiduai/token":
                    if (user.baiduToken == null) {
                        user.baiduToken = UUID.randomUUID().toString();
                    }
                    reply.addProperty("access_token", user.baiduToken);
                    break;
                case "log/gameAdInfo":
                    user.adLogs.add(request.toString());
                    reply.addProperty("count", user.adLogs.size());
                    break;
                default:
                    StandInServer.reply(exchange, 404, "{\"error\":404}");
                    return;
            }
            try {
                StandInServer.reply(exchange, 200, crypt(Cipher.ENCRYPT_MODE, user.sk, reply.toString()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static JsonObject login(User user, long now) throws IOException {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        if (user.sk == null) {
            user.sk = UUID.randomUUID().toString().replace("-", "");
            user.createTime = now;
            JsonObject start = JsonParser.parseString(config("newPlayer")).getAsJsonObject();
            user.mainMoney = start.get("mainMoney").getAsInt();
            user.rainBean = start.get("rainBean").getAsInt();
        }
        user.loginDays.add(today.toString());
        boolean newPlayer = today.equals(java.time.Instant.ofEpochMilli(user.createTime).atZone(zone).toLocalDate());
        JsonObject bind = new JsonObject();
        bind.addProperty("bindWeixinFlag", false);
        bind.addProperty("bindAliFlag", false);
        JsonObject bean = new JsonObject();
        bean.addProperty("error", 0);
        bean.addProperty("LoginDayCount", user.loginDays.size());
        bean.addProperty("sk", user.sk);
        bean.addProperty("isBind", false);
        bean.addProperty("CreateTime", user.createTime);
        bean.addProperty("nowTime", now);
        bean.addProperty("MAINMONEY", user.mainMoney);
        bean.add("dangermap", new JsonObject());
        bean.addProperty("NewPlayerMainMoney", newPlayer ? user.mainMoney : 0);
        bean.addProperty("NewPlayerStatus", newPlayer ? 1 : 0);
        bean.addProperty("isBindAli", false);
        bean.addProperty("ttTime", today.atStartOfDay(zone).toInstant().toEpochMilli());
        bean.add("userBindInfo", bind);
        return bean;
    }

    /** The client's QMOHelperToServer encoding: AES/ECB/PKCS5 under MD5(key), URL-safe Base64 without padding. */
    private static String crypt(int mode, String key, String text) throws Exception {
        byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(raw, "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getUrlDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** The game page: shows the start data it is handed and tells the app when it has loaded. */
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>game</title></head><body>"
            + "<h3 id=\"state\">loading</h3><pre id=\"log\"></pre><script>"
            + "function log(t){document.getElementById('log').textContent+=t+'\\n';}"
            + "function xm_jsbridge_clientreadyback(json){var d=JSON.parse(json);"
            + "document.getElementById('state').textContent='player '+d.userId+' ('+d.channelCode+')';log('ready '+json);}"
            + "function xm_jsbridge_noSplashBack(){log('no splash');}"
            + "function xm_jsbridge_onpause(){log('pause');}"
            + "function xm_jsbridge_onresume(){log('resume');}"
            + "function xm_jsbridge_callbridgeback_shakeEvent(){log('shake');}"
            + "window.onload=function(){if(window.NativeBridge){NativeBridge.gameReady();}};"
            + "</script></body></html>";
}
