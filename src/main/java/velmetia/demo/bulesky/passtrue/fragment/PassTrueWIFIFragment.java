/*
 * Shows nearby Wi-Fi networks in a list, hands the list adapter the current connection info, shows
 * the best download, average and upload speeds saved earlier, and opens the speed test screen.
 * onCreateView runs initView before initData because updateSpeedText, called from initData, writes
 * to the text views found there. The scan result arrives by callback and is kept in list before
 * being passed to the adapter.
 */
package velmetia.demo.bulesky.passtrue.fragment;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import velmetia.demo.R;
import velmetia.demo.bulesky.ad.AdManager;
import velmetia.demo.bulesky.device.DeviceMgr;
import velmetia.demo.bulesky.device.module.DeviceWifi;
import velmetia.demo.bulesky.passtrue.adapter.PassTrueWifiAdapter;
import velmetia.demo.bulesky.speedtest.activity.WifiSpeedTestActivity;
import velmetia.demo.bulesky.utils.LocalDataUtil;

import zuo.biao.library.base.BaseFragment;

public class PassTrueWIFIFragment extends BaseFragment implements View.OnClickListener{
	private static final String TAG = "PassTrueWIFIFragment";

	public static PassTrueWIFIFragment createInstance(){
		return new PassTrueWIFIFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.bluesky_passtrue_wifi_fragment);

		initView();
		initData();
		initEvent();
		return view;
	}

	private ListView psWifiList1;
	private PassTrueWifiAdapter adapter;
	private List<ScanResult> list;
	private TextView tv_net_delay_num,tv_better_net_delay_num,tv_stable_net_num;

	@Override
	public void initView() {
		psWifiList1 = findView(R.id.psWifiList1);
		tv_net_delay_num= findView(R.id.tv_net_delay_num);
		tv_better_net_delay_num= findView(R.id.tv_better_net_delay_num);
		tv_stable_net_num= findView(R.id.tv_stable_net_num);
	}

	/**
	 * The adapter is created and attached on the first call only; each call then gives it the
	 * current connection info and the new scan list.
	 */
	private void setList(List _list) {
		if (adapter == null) {
			adapter = new PassTrueWifiAdapter(context);
			psWifiList1.setAdapter(adapter);
		}
		WifiManager wifi = (WifiManager) getLifecycleActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		adapter.setCurrentWifiInfo(wifi.getConnectionInfo());
		adapter.refresh(_list);
	}

	@Override
	public void initData() {
		showProgressDialog(R.string.loading);

		// The worker thread only posts back to the UI thread, so dismissing the dialog and
		// requesting the Wi-Fi list both happen on the UI thread.
		runThread("PassTrueWIFIFragmentinitData", new Runnable() {
			@Override
			public void run() {

				runUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						// Returning after the dismissal keeps the progress dialog from staying up
						// when no Wi-Fi module exists; a failed scan also leaves the list as it
						// was, since Error does nothing.
						if (DeviceMgr.getInst().getWifi() == null) return;
						DeviceMgr.getInst().getWifi().GetWifiList(getLifecycleActivity(), new DeviceWifi.WifiListCallBack() {
							@Override
							public void Success(List<ScanResult> list) {
								PassTrueWIFIFragment.this.list = list;
								setList(PassTrueWIFIFragment.this.list);
							}
							@Override
							public void Error(int code) {

							}
						});
					}
				});
			}
		});

		// Runs right away, before the posted task, so saved speeds appear without waiting for the
		// scan.
		updateSpeedText();
	}

	@Override
	public void initEvent() {
		findView(R.id.ivb_wlcs).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivb_wlcs:
				toActivity(WifiSpeedTestActivity.createIntent(context));
				// The interstitial is requested after the speed test screen has been started.
				AdManager.getInstance().getInterActionRule().showAd();
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateSpeedText();
	}

	private void updateSpeedText() {
		String downSpeedMax, upSpeedMax, aveMax;
		// Each value falls back to "0.0KB/S" when nothing is saved under its key; onResume calls
		// this again so values saved while the page was away show on return.
		downSpeedMax = LocalDataUtil.getData("downSpeedMax", "0.0KB/S");
		aveMax = LocalDataUtil.getData("aveSpeedMax", "0.0KB/S");
		upSpeedMax = LocalDataUtil.getData("upSpeedMax", "0.0KB/S");

		tv_net_delay_num.setText(downSpeedMax);
		tv_better_net_delay_num.setText(aveMax);
		tv_stable_net_num.setText(upSpeedMax);
	}

}
