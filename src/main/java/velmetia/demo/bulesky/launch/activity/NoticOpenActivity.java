package velmetia.demo.bulesky.launch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;

import velmetia.demo.bulesky.passtrue.activity.PassTrueMainActivity;
import velmetia.demo.bulesky.speedtest.activity.WifiSpeedTestActivity;

import zuo.biao.library.base.BaseActivity;

// 通知界面的点击拉起的界面
public class NoticOpenActivity extends BaseActivity {
    private static final String TAG = "NoticOpenActivity";
	public static final String INTENT_USER_ID = "INTENT_USER_ID";
	public static final String RESULT_CLICKED_ITEM = "RESULT_CLICKED_ITEM";

	/**启动这个Activity的Intent
	 * @param context
	 * @return
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, NoticOpenActivity.class).putExtra(INTENT_USER_ID, 0L);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		intent = getIntent();

        if(checkInActivityList(PassTrueMainActivity.class))
        {
            toActivity(PassTrueMainActivity.createIntent(context));
        }
        else
        if(checkInActivityList(WifiSpeedTestActivity.class))
        {
            toActivity(WifiSpeedTestActivity.createIntent(context));
        }
        else
        {
            toActivity(LaunchActivity.createIntent(context));
        }
        finish();
	}


	public void finish() {
		super.finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void initView() {
	}

	@Override
	public void initData() {
	}

	public void initEvent() {

	}


	private Handler mHandler;
	private Runnable mRunnable;
}
