/*
 * Feeds a list view with Wi-Fi scan results. refresh copies a new batch into the adapter's own
 * list and redraws it. setCurrentWifiInfo sets which connection counts as joined. getView fills
 * each row with the network name and then either the connected label or the signal level. The
 * connected check reads currentWifiInfo only when a row is drawn, so a new connection shows only
 * after the next redraw, such as the one refresh triggers.
 */
package velmetia.demo.bulesky.passtrue.adapter;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velmetia.demo.R;

import zuo.biao.library.base.BaseActivity;

/**
 * Wi-Fi 列表: one row per scanned network, the connected one marked.
 */
public class PassTrueWifiAdapter extends BaseAdapter {

    private final BaseActivity context;
    /**
     * An owned copy that refresh clears and refills, so later changes to the caller's list don't
     * reach the rows until the next refresh.
     */
    private final List<ScanResult> list = new ArrayList<>();
    /**
     * Null until setCurrentWifiInfo is called, and while it is null no row shows as connected.
     */
    private WifiInfo currentWifiInfo;

    public PassTrueWifiAdapter(BaseActivity context) {
        this.context = context;
    }

    public void setCurrentWifiInfo(WifiInfo currentWifiInfo) {
        this.currentWifiInfo = currentWifiInfo;
    }

    public void refresh(List<ScanResult> list) {
        this.list.clear();
        // A null list leaves the adapter empty instead of failing.
        if (list != null) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** The connection's BSSID names the access point; SSIDs may repeat. */
    private boolean isConnected(ScanResult result) {
        // equalsIgnoreCase lets the two BSSIDs differ in letter case. A null BSSID on either side
        // counts as not connected.
        return currentWifiInfo != null && result.BSSID != null && result.BSSID.equalsIgnoreCase(currentWifiInfo.getBSSID());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ScanResult getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids don't follow a network across refreshes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when there is no recycled one. Both text views are set on
            // every call, so a reused row keeps nothing from its last network.
            convertView = context.getLayoutInflater().inflate(R.layout.bluesky_passtrue_wifi_item, parent, false);
        }
        // The state column holds either the connected label or the scan's level, passed as the
        // argument of the level format string.
        ScanResult result = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_wifi_name)).setText(result.SSID);
        ((TextView) convertView.findViewById(R.id.tv_wifi_state)).setText(isConnected(result)
                ? context.getString(R.string.bluesky_wifi_connected)
                : context.getString(R.string.bluesky_wifi_level, result.level));
        return convertView;
    }
}
