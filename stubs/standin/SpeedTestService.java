// Stand-in for the speed-test server of the app's Wi-Fi speed test (a service that is not rebuilt).
package standin;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * The stand-in server's speed test paths (the app's Wi-Fi speed test): "download?size=N" sends N
 * random bytes, "upload" reads the body and answers {"bytes": count}.
 */
final class SpeedTestService {

    private SpeedTestService() {
    }

    static void register(StandInServer server) {
        server.handle("/speedtest/download", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            long size = query != null && query.startsWith("size=") ? Long.parseLong(query.substring(5)) : 1 << 20;
            byte[] chunk = new byte[16 * 1024];
            new Random().nextBytes(chunk);
            exchange.sendResponseHeaders(200, size);
            try (OutputStream out = exchange.getResponseBody()) {
                for (long left = size; left > 0; left -= chunk.length) {
                    out.write(chunk, 0, (int) Math.min(chunk.length, left));
                }
            }
        });
        server.handle("/speedtest/upload", exchange -> {
            long count = 0;
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = exchange.getRequestBody()) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    count += n;
                }
            }
            StandInServer.reply(exchange, 200, "{\"bytes\":" + count + "}");
        });
    }
}
