package velmetia.demo.bulesky.launch.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import velmetia.demo.R;
import velmetia.demo.bulesky.ad.AdManager;
import velmetia.demo.bulesky.ad.rules.SplashRule;
import velmetia.demo.bulesky.baiduai.BaiduAIMgr;
import velmetia.demo.bulesky.gameuser.GameUserMgr;
import velmetia.demo.bulesky.gameuser.bean.BanChannelConfigBean;
import velmetia.demo.bulesky.gameuser.interfaces.IGameNetCallBack;
import velmetia.demo.bulesky.global.AppGlobalData;
import velmetia.demo.bulesky.keepactive.KeepActiveMgr;
import velmetia.demo.bulesky.manager.GameEngineMgr;
import velmetia.demo.bulesky.passfalse.activity.PassFalseMainActivity;
import velmetia.demo.bulesky.passtrue.activity.PassTrueMainActivity;
import velmetia.demo.bulesky.utils.LogUtil;
import velmetia.demo.bulesky.xmile.XMMgr;
import velmetia.demo.bulesky.xmile.report.ReportDef;
import velmetia.demo.bulesky.xmile.report.ReportUtil;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.DataKeeper;

public class LaunchActivity extends BaseActivity {
    private static final String TAG = "LaunchActivity";

	public static final String INTENT_USER_ID = "INTENT_USER_ID";
	public static final String RESULT_CLICKED_ITEM = "RESULT_CLICKED_ITEM";

	/**启动这个Activity的Intent
	 * @param context
	 * @return
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, LaunchActivity.class).putExtra(INTENT_USER_ID, 0L);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bulesky_launch_activity);

		intent = getIntent();

		initView();
		initData();
		initEvent();

	}

	//UI显示区(操作UI)
	public void initView() {
		autoSetTitle();
	}

	/*关闭进度框*/
    private void setContent(long userId) {
        runUiThread(new Runnable() {
            @Override
            public void run() {
				dismissProgressDialog();
            }
        });
    }

	public void initData() {


		GameEngineMgr.getInstance().init();//初始化引擎

		AdManager.getInstance().init();

		XMMgr.getInstance().afterInit(getActivity(), new XMMgr.XMInitListener() {
			@Override
			public void AfterAgreed() {
				ReportUtil.reportByShenCe(ReportDef.JOINPREPARE,ReportDef.JOINPREPARE_KEY_POSTION,"1001");
				//初始化数据保存
				DataKeeper.init(getApplicationContext());
			}

			@Override
			public void AfterLogin() {
				GameEngineMgr.getInstance().setXmAccountReady();
				ReportUtil.reportByShenCe(ReportDef.JOINPREPARE,ReportDef.JOINPREPARE_KEY_POSTION,"1002");
			}

			@Override
			public void AfterConfig() {
				GameEngineMgr.getInstance().setXmConfigReady();
				ReportUtil.reportByShenCe(ReportDef.JOINPREPARE,ReportDef.JOINPREPARE_KEY_POSTION,"1003");
                AdManager.getInstance().getInterActionRule().loadAd();//缓存插屏广告
			}

			@Override
			public void AfterChannel() {
				GameEngineMgr.getInstance().setXmChannelReady();

				if(isNotPassCheck()) {
					enterPassCheck();
					return;
				}

				XMMgr.getInstance().getGameConfig(LaunchActivity.this, new XMMgr.XMConfigLoadListener() {
					@Override
					public void Success(JSONObject data) {
						// 禁用渠道进入审核流程
						if(checkIsBanChannel(data)){
							enterPassCheck();
						}else{
							checkChannel();
						}
					}

					@Override
					public void Error() {
						checkChannel();
					}
				});

			}
		});


	}

	/**
	 * 此渠道是否为禁用渠道
	 * @param jsonObject
	 * @return
	 */
	private boolean checkIsBanChannel(JSONObject jsonObject){
		boolean isBan = false;
		try {
			if (null != jsonObject) {
				if (jsonObject.has("Ban_Channel")) {
					PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
					LogUtil.d("Ban_Channel: " + jsonObject.getString("Ban_Channel"));
					Type type = new TypeToken<ArrayList<BanChannelConfigBean>>(){}.getType();
					List<BanChannelConfigBean> list = new Gson().fromJson(jsonObject.getString("Ban_Channel"), type);
					if (list != null && list.size() > 0) {
						for (BanChannelConfigBean banChannelConfigBean : list) {
							if (banChannelConfigBean.getVersion().equals(pi.versionName)) {
								if (banChannelConfigBean.getOnoff() == 1) {
									if (banChannelConfigBean.getChannel().equals(AppGlobalData.channelCode)) {
										isBan = true;
										break;
									}
								}
							}
						}
					}

				}
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		LogUtil.d("isBan: " + isBan);
		return isBan;
	}

	/**
	 * 检查渠道并获取数据
	 */
	private void checkChannel(){
		if(isNotPassCheck()) {
			// 进入审核
			enterPassCheck();
			return;
		}

		// 进入真游戏
		AdManager.getInstance().getSplashRule().showLaunchSplash(this);
		enterGame();
	}

	/**
	 * 进入审核用游玩
	 */
	private void enterPassCheck() {
		GameUserMgr.getInstance().Login(new IGameNetCallBack() {

			@Override
			public void Success(String message) {
				BaiduAIMgr.getInst().Init();
				startActivity(PassFalseMainActivity.createIntent(LaunchActivity.this));
				finish();
			}

			@Override
			public void Error(int code, String message) {
				LogUtil.i(TAG + " message: " + message);
				retryLater(() -> enterPassCheck());
			}
		});
	}

	/**
	 * 进入真游戏
	 */
	private void enterGame () {
		KeepActiveMgr.getInst().Init(getActivity());
		JSONObject jsonObject = XMMgr.getInstance().getGameConfig(getActivity(), null);
		if(jsonObject  == null){
			return;
		}
		int second = 3;
		try {
			if(isNotPassCheck()){
				second = 2;
			}else{
				second = jsonObject.getInt("splashads_loading_max_time");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mHandler = new Handler(Looper.getMainLooper());
		mRunnable = () -> {
				loginServer();
		};
		mHandler.postDelayed(mRunnable,second*DateUtils.SECOND_IN_MILLIS);

	}

	/**
	 * 调用登录接口并进入游戏
	 */
	private void loginServer(){
		GameUserMgr.getInstance().Login(new IGameNetCallBack() {

			@Override
			public void Success(String message) {
				startActivity(PassTrueMainActivity.createIntent(LaunchActivity.this));
				BaiduAIMgr.getInst().Init();

				ReportUtil.reportByShenCe(ReportDef.JOINPREPARE,ReportDef.JOINPREPARE_KEY_POSTION,"1004");

				finish();

			}

			@Override
			public void Error(int code, String message) {
                LogUtil.i(TAG + " message: " + message);
				retryLater(() -> loginServer());
			}
		});
	}

	/**
	 * 登录失败：3秒后重试，直到成功或用户离开此页
	 */
	private void retryLater(Runnable login) {
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			if (!isFinishing()) {
				login.run();
			}
		}, 3000);
	}

	// 是否是自然渠道
	private boolean isNotPassCheck() {
		return AppGlobalData.isNatureChannel;
	}

	public void initEvent() {

	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.fade, R.anim.hold);//淡入淡出
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==SplashRule.LAUNCH_SPLASH_REQUEST_CODE){
			if(resultCode==SplashRule.LAUNCH_SPLASH_RESULT_CODE){
				if (mHandler != null && mRunnable != null) {
					mHandler.removeCallbacks(mRunnable);
				}
				loginServer();
			}
		}
	}

	private Handler mHandler;
	private Runnable mRunnable;
}
