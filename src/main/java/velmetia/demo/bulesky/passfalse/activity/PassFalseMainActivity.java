/*
 * Hosts PassFalseTimerFragment in fl_passfalse_container. createIntent builds the intent that
 * starts this activity.
 */
package velmetia.demo.bulesky.passfalse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import velmetia.demo.R;
import velmetia.demo.bulesky.passfalse.fragment.PassFalseTimerFragment;

import zuo.biao.library.base.BaseActivity;

/**
 * 审核模式主界面: hosts the data usage screen.
 */
public class PassFalseMainActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, PassFalseMainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluesky_passfalse_main_activity);
        // Only initView runs from onCreate; initData and initEvent are empty.
        initView();
    }

    @Override
    public void initView() {
        // After recreation the fragment manager restores the old fragment. Adding only when the
        // container is empty avoids a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_passfalse_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_passfalse_container, new PassFalseTimerFragment()).commit();
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
    }
}
