/*
 * Reads Wi-Fi scan results through the application's WifiManager and reports them to a callback on
 * the calling thread. Every failure maps to one error code.
 */
package velmetia.demo.bulesky.device.module;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

/**
 * Wi-Fi 模块: the networks of the last scan.
 */
public class DeviceWifi {

    public interface WifiListCallBack {
        void Success(List<ScanResult> list);

        void Error(int code);
    }

    public static final int ERROR_NO_WIFI = 1;

    /**
     * Hands the results of the last scan to the callback and asks for a new scan for the next call;
     * Error(ERROR_NO_WIFI) when the device has no Wi-Fi, or the list can't be read.
     */
    public void GetWifiList(FragmentActivity activity, WifiListCallBack callBack) {
        // Uses the application context, so the manager does not hold on to the activity.
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            callBack.Error(ERROR_NO_WIFI);
            return;
        }
        List<ScanResult> list;
        try {
            wifi.startScan();
            list = wifi.getScanResults();
        } catch (SecurityException e) {
            // A missing permission is reported with the same no-Wi-Fi code, so callers cannot tell
            // the two cases apart.
            callBack.Error(ERROR_NO_WIFI);
            return;
        }
        callBack.Success(list);
    }
}
