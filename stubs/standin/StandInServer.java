// Stand-in for the servers the app calls (services that are not rebuilt): one HTTP server on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the servers the app calls (game server, ad platform, analytics upload, anti-addiction
 * account server, speed test): a small HTTP server on 127.0.0.1. Each service registers its paths
 * below; the config data they serve is the plain file standin-config.json beside this file.
 * Run: java standin.StandInServer [port]; the app finds it through ServerSettings (velmetia.server).
 */
public final class StandInServer {

    private static StandInServer running;

    private final HttpServer server;

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        AnalyticsService.register(this);
        AccountService.register(this);
        AdPlatformService.register(this);
        GameService.register(this);
        SpeedTestService.register(this);
        server.start();
    }

    /** Starts the server once in this JVM (port 0: any free port) and points ServerSettings at it. */
    public static synchronized StandInServer ensureStarted(int port) throws IOException {
        if (running == null) {
            running = new StandInServer(port);
            System.setProperty("velmetia.server", "http://127.0.0.1:" + running.port());
        }
        return running;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void handle(String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 500, String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
    }

    public static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    public static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : com.telmeno.core.base.net.ServerSettings.DEFAULT_PORT;
        StandInServer server = ensureStarted(port);
        System.out.println("Stand-in server on http://127.0.0.1:" + server.port());
    }
}
