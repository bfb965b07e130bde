/*
 * Reads how many bytes were received and sent over one network type within a time window, using
 * the platform NetworkStatsManager on API 23 and above. The constructor looks up the service once.
 * getTotalFlow then queries a per-user summary and copies its byte totals into a new NetworkUsage.
 * When the service is missing or the query throws, the NetworkUsage is returned without those
 * fields set.
 */
package velmetia.demo.bulesky.device.module;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.os.Build;

import velmetia.demo.application.DemoApplication;
import velmetia.demo.bulesky.device.beans.NetworkUsage;

public class DeviceNetwork {

    private NetworkStatsManager mNetworkStatsManager;
    private String mSubId;

    public DeviceNetwork(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mNetworkStatsManager = (NetworkStatsManager) DemoApplication
                    .getInstance().getSystemService(Context.NETWORK_STATS_SERVICE);
        }
    }

    /**
     * 指定条件时间段内的流量数据
     * @param networkType
     * @param startTime
     * @param endTime
     */
    public NetworkUsage getTotalFlow(int networkType,long startTime,long endTime){
        NetworkUsage info = new NetworkUsage();
        // The version check is repeated here because the manager field stays null below API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mNetworkStatsManager != null) {
            try {
                // A null subscriber id is passed. The start and end bounds are epoch milliseconds,
                // as the platform query expects.
                NetworkStats.Bucket bucket = mNetworkStatsManager.querySummaryForUser(
                        networkType,
                        null,
                        startTime,
                        endTime);

                // Rx bytes are stored as download and Tx bytes as upload.
                info.totalDownBytes = bucket.getRxBytes();
                info.totalUpBytes = bucket.getTxBytes();
            } catch (Exception e) {
                // Any failure, including a missing permission, is only logged, and info is still
                // returned.
                e.printStackTrace();
            }
        }

        return info;
    }
}
