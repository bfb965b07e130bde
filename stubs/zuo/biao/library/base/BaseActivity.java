// Stand-in for ZBLibrary's zuo.biao.library.base.BaseActivity (a library not served by any registry):
// the base screen with the members the app calls, written from its callers.
package zuo.biao.library.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import velmetia.demo.R;
import zuo.biao.library.util.StringUtil;

public abstract class BaseActivity extends FragmentActivity {
    /** Extra naming the title that autoSetTitle shows. */
    public static final String INTENT_TITLE = "INTENT_TITLE";

    /** The activities created and not yet destroyed, oldest first. */
    private static final List<BaseActivity> ACTIVITY_LIST = new ArrayList<>();

    protected BaseActivity context;
    protected Intent intent;
    /** Exit animation used by finish(); 0 means none. */
    protected int exitAnim;

    private ProgressDialog progressDialog;

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        intent = getIntent();
        ACTIVITY_LIST.add(this);
    }

    public Activity getActivity() {
        return this;
    }

    /** Shows the title that the starting Intent carries in INTENT_TITLE, if any. */
    public void autoSetTitle() {
        String title = getIntent().getStringExtra(INTENT_TITLE);
        if (!StringUtil.isEmpty(title)) {
            setTitle(title);
        }
    }

    /** Whether an activity of this class is created and not yet destroyed. */
    public boolean checkInActivityList(Class<?> activityClass) {
        for (BaseActivity activity : ACTIVITY_LIST) {
            if (activityClass.isInstance(activity)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) findViewById(id);
    }

    public void runUiThread(Runnable action) {
        runOnUiThread(action);
    }

    public void showProgressDialog(String message) {
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
            }
            progressDialog.setMessage(message);
            progressDialog.show();
        });
    }

    public void dismissProgressDialog() {
        runOnUiThread(() -> {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
    }

    public void showShortToast(String message) {
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
    }

    /** Starts the screen of the Intent, sliding it in from the right. */
    public void toActivity(Intent intent) {
        if (intent == null) {
            return;
        }
        startActivity(intent);
        overridePendingTransition(R.anim.right_push_in, R.anim.hold);
    }

    @Override
    public void finish() {
        super.finish();
        if (exitAnim != 0) {
            overridePendingTransition(R.anim.hold, exitAnim);
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        ACTIVITY_LIST.remove(this);
        super.onDestroy();
    }
}
