/*
 * On creation, a background thread times one download and then one upload against the host's speed
 * test paths, formats the results, saves them through LocalDataUtil and posts them to three text
 * views on the UI thread. measure streams the bytes in chunks, keeps the best rate seen over short
 * windows as well as the overall rate, and returns both. formatSpeed turns bytes per second into
 * the text that is shown. A failure in either transfer skips saving and shows only the failed
 * state.
 */
package velmetia.demo.bulesky.speedtest.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.telmeno.core.base.net.ServerSettings;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import velmetia.demo.R;
import velmetia.demo.bulesky.utils.LocalDataUtil;
import velmetia.demo.bulesky.utils.LogUtil;

import zuo.biao.library.base.BaseActivity;

/**
 * 网络测速: downloads from and uploads to the speed test server, shows the speeds and keeps them as
 * downSpeedMax (fastest download), aveSpeedMax (average download) and upSpeedMax (fastest upload).
 */
public class WifiSpeedTestActivity extends BaseActivity {

    /** The speed test server's paths, on the game servers' host. */
    static final String SPEED_TEST_PATH = "/speedtest/";
    /**
     * Sent to the server as the size parameter. The download loop itself ends when the server
     * closes the stream, whatever its length.
     */
    static final int DOWNLOAD_BYTES = 2 * 1024 * 1024;
    /**
     * The exact length of the upload body, also declared to the connection through fixed-length
     * streaming.
     */
    static final int UPLOAD_BYTES = 1024 * 1024;
    /**
     * The size of the read buffer and of each upload write.
     */
    private static final int CHUNK = 16 * 1024;
    /** The fastest speed is taken over windows of at least this length. */
    private static final long WINDOW_NANOS = 50_000_000L;

    private TextView tvState, tvDown, tvUp;

    public static Intent createIntent(Context context) {
        return new Intent(context, WifiSpeedTestActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluesky_speedtest_activity);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.bluesky_speed_test);
        tvState = findView(R.id.tv_speed_state);
        tvDown = findView(R.id.tv_down_speed);
        tvUp = findView(R.id.tv_up_speed);
    }

    @Override
    public void initData() {
        // Network calls can't run on the main thread, so both transfers run here one after the
        // other, download first, and the views are touched only inside runUiThread.
        new Thread(() -> {
            try {
                double[] down = measure(new URL(ServerSettings.host() + SPEED_TEST_PATH + "download?size=" + DOWNLOAD_BYTES), false);
                double[] up = measure(new URL(ServerSettings.host() + SPEED_TEST_PATH + "upload"), true);
                // Only the download's fastest and average and the upload's fastest are kept; the
                // upload average is dropped.
                String downMax = formatSpeed(down[0]), ave = formatSpeed(down[1]), upMax = formatSpeed(up[0]);
                // The values are saved as formatted text such as "1.5MB/S", not as numbers.
                LocalDataUtil.saveData("downSpeedMax", downMax);
                LocalDataUtil.saveData("aveSpeedMax", ave);
                LocalDataUtil.saveData("upSpeedMax", upMax);
                runUiThread(() -> {
                    tvState.setText(R.string.bluesky_speed_done);
                    tvDown.setText(getString(R.string.bluesky_down_max) + " " + downMax + "\n" + getString(R.string.bluesky_ave_max) + " " + ave);
                    tvUp.setText(getString(R.string.bluesky_up_max) + " " + upMax);
                });
            } catch (Exception e) {
                // This handler covers both transfers, so a failed upload also throws away a
                // finished download result.
                LogUtil.e("WifiSpeedTestActivity::" + e);
                runUiThread(() -> tvState.setText(R.string.bluesky_speed_failed));
            }
        }, "WifiSpeedTest").start();
    }

    @Override
    public void initEvent() {
        findView(R.id.btn_back).setOnClickListener(v -> finish());
    }

    /** Returns {fastest, average} in bytes per second of one download or upload. */
    static double[] measure(URL url, boolean upload) throws Exception {
        // The 10 s timeouts limit the connect step and each single read, not the whole transfer.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        byte[] buffer = new byte[CHUNK];
        long start = System.nanoTime(), windowStart = start, windowBytes = 0, total = 0;
        double fastest = 0;
        try {
            InputStream in = null;
            OutputStream out = null;
            if (upload) {
                connection.setDoOutput(true);
                // Fixed-length mode streams the body without buffering all of it and gives the
                // server its size up front.
                connection.setFixedLengthStreamingMode(UPLOAD_BYTES);
                out = connection.getOutputStream();
            } else {
                in = connection.getInputStream();
            }
            while (true) {
                int n;
                if (upload) {
                    // Full chunks are written until the remainder runs out: 1 MiB over 16 KiB is
                    // 64 writes of 16384 bytes, after which n is 0 and the loop ends.
                    n = (int) Math.min(CHUNK, UPLOAD_BYTES - total);
                    if (n <= 0) break;
                    out.write(buffer, 0, n);
                } else if ((n = in.read(buffer)) < 0) {
                    // Reached when read returns -1 at the end of the stream. A single read may
                    // return fewer bytes than the buffer holds.
                    break;
                }
                total += n;
                windowBytes += n;
                long now = System.nanoTime();
                // Once 50 ms or more have passed since the window opened, its rate becomes a
                // candidate; for example, 81920 bytes over 0.05 s is 1638400 B/s. Bytes in a last
                // window shorter than 50 ms count only toward the average.
                if (now - windowStart >= WINDOW_NANOS) {
                    fastest = Math.max(fastest, windowBytes * 1e9 / (now - windowStart));
                    windowStart = now;
                    windowBytes = 0;
                }
            }
            if (upload) {
                out.close();
                // Asking for the response makes the connection finish the request and wait for the
                // server's reply; its content is not read.
                connection.getInputStream().close();
            }
        } finally {
            // Runs whether or not the transfer failed.
            connection.disconnect();
        }
        // At least 1 ns, so the division below never divides by zero.
        long elapsed = Math.max(1, System.nanoTime() - start);
        double average = total * 1e9 / elapsed;
        // a test shorter than one window has one window: the whole test
        return new double[]{Math.max(fastest, average), average};
    }

    /** Bytes per second as the Wi-Fi tab shows it: "512.0KB/S", "1.5MB/S". */
    public static String formatSpeed(double bytesPerSecond) {
        // Below 1024 KB/s the speed is shown in KB, otherwise in MB: 1572864 B/s is 1536 KB, so it
        // shows as 1.5MB/S. Locale.US keeps the decimal mark a dot.
        double kb = bytesPerSecond / 1024;
        return kb < 1024 ? String.format(Locale.US, "%.1fKB/S", kb) : String.format(Locale.US, "%.1fMB/S", kb / 1024);
    }
}
