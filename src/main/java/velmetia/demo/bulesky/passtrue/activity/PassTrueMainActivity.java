/*
 * Hosts the four-tab main screen, building each tab's fragment from its position and reacting to
 * tab changes, shakes, the back key and stopping. onCreate sets the layout and then runs initView,
 * initData and initEvent in that order, so the bottom menu, the optional starting page and the
 * shake listener are ready before the user interacts. Moving into or out of the scan tab shows an
 * interstitial ad, and each tab switch is reported with the tab's name.
 */
package velmetia.demo.bulesky.passtrue.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import velmetia.demo.R;
import velmetia.demo.bulesky.ad.AdManager;
import velmetia.demo.bulesky.keepactive.KeepActiveMgr;
import velmetia.demo.bulesky.manager.GameEngineMgr;
import velmetia.demo.bulesky.passtrue.fragment.PassTrueRedbagWebFragment;
import velmetia.demo.bulesky.passtrue.fragment.PassTrueScanGoodsFragment;
import velmetia.demo.bulesky.passtrue.fragment.PassTrueSettingFragment;
import velmetia.demo.bulesky.passtrue.fragment.PassTrueWIFIFragment;
import velmetia.demo.bulesky.xmile.report.ReportDef;
import velmetia.demo.bulesky.xmile.report.ReportUtil;
import velmetia.demo.util.ShakeSensor;

import zuo.biao.library.base.BaseBottomTabActivity;

public class PassTrueMainActivity extends BaseBottomTabActivity {

    /**
     * Indexed by tab position, so its order must match getTabClickIds and getFragment; position 2
     * is the tab that selectTab treats specially for ads.
     */
    private static final String[] TAB_NAMES = {"主界面", "wifi", "扫图识物", "我的"};
    private View bottomMenu;

    public static Intent createIntent(Context context) {
        return new Intent(context, PassTrueMainActivity.class);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulesky_passtrue_main_activity);

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        super.initView();

        exitAnim = R.anim.bottom_push_out;
        bottomMenu = findView(R.id.maintabbottommenu);

        // When extras exist but lack pageIndex, Bundle.getInt yields 0 and the first tab is
        // selected; createIntent adds no extras, so a plain launch skips this.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectFragment(bundle.getInt("pageIndex"));
        }

    }
    /**
     * bottomMenu is null until initView has found it, so earlier calls are ignored; INVISIBLE
     * keeps the menu's space in the layout, unlike GONE.
     */
    public void setBottomMenuVisible(boolean enable){
        if (null==bottomMenu) return;
        if (enable){
            bottomMenu.setVisibility(View.VISIBLE);
        }
        else{
            bottomMenu.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    protected int[] getTabClickIds() {
        return new int[]{R.id.ptBottomTabTab0, R.id.ptBottomTabTab1, R.id.ptBottomTabTab2,
                R.id.ptBottomTabTab3};
    }

    @Override
    protected int[][] getTabSelectIds() {
        return new int[][] {
                new int[] {R.id.ivTab0, R.id.ivTab1, R.id.ivTab2, R.id.ivTab3}
        };
    }

    @Override
    protected Fragment getFragment(int position) {
        switch (position) {
            case 0:
                return PassTrueRedbagWebFragment.createInstance();

            case 1:
                return PassTrueWIFIFragment.createInstance();

            case 2:
                return PassTrueScanGoodsFragment.createInstance();

            case 3:
                return PassTrueSettingFragment.createInstance();
        }

        // Any position outside 0 to 3 falls back to the first tab's fragment.
        return PassTrueRedbagWebFragment.createInstance();
    }

    public ShakeSensor mShakeSensor = null;
    @Override
    protected void selectTab(int position) {
        //进入或离开扫图识物页时展示插屏广告
        if((currentPosition == 2 && position != 2) || (currentPosition != 2 && position == 2)){
            // The ad shows only when exactly one of the old and new positions is 2: going from 1
            // to 2 or from 2 to 0 shows it, while 0 to 3 does not.
            AdManager.getInstance().getInterActionRule().showAd();
        }


        // position indexes TAB_NAMES directly, so it is expected to be 0 to 3, matching the four
        // tab click ids.
        ReportUtil.reportByShenCe(ReportDef.CHANGE, ReportDef.CHANGE_KEY_CHANGINGOVER, TAB_NAMES [position]);
    }

    @Override
    public void initData() {
        super.initData();
        //判断组件是否存在
        if (!(KeepActiveMgr.getInst().getWidget() == null)) {
            // The pin request is made only when a widget helper exists and reports no widget
            // placed yet, so once it is pinned, later launches do not ask again.
            if (!KeepActiveMgr.getInst().getWidget().isWidgetExist()) {
                KeepActiveMgr.getInst().getWidget().requestToPinWidget();
            }
        }
        //设置壁纸
        KeepActiveMgr.getInst().getWallPaper().setWallPaper(getActivity());

    }

    private Vibrator vibrator;
    @Override
    public void initEvent() {
        super.initEvent();
        mShakeSensor = new ShakeSensor(this, 2200);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        mShakeSensor.setShakeListener(new ShakeSensor.ShakeListener() {
            @Override
            public void onShake(SensorEvent event) {
                GameEngineMgr.getInstance().invoke("xm_jsbridge_callbridgeback_shakeEvent()");
                // 开启震动
                long[] pattern = {1000, 1000}; // 停止 开启
                // With repeat -1 the pattern plays once: the first entry is a 1000 ms wait before
                // vibrating, the second 1000 ms of vibration.
                vibrator.vibrate(pattern,-1);

            }
        });
    }

    private long firstTime = 0;
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // Two back presses within 2000 ms exit: a press at 10000 ms with firstTime 0 shows
                // the toast and stores 10000; a second at 11500 ms (gap 1500) sends the task back
                // and ends the process, while one at 12500 ms only shows the toast again.
                if (secondTime - firstTime > 2000) {
                    showShortToast("再按一次退出");
                    firstTime = secondTime;
                } else {
                    moveTaskToBack(false);
                    System.exit(0);
                }
                // Returning true without calling super keeps the default back handling from
                // running for this key.
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public int getFragmentContainerResId() {
        return R.id.ptMainTabFragmentContainer;
    }

    @Override
    public void onStop() {
        super.onStop();
        KeepActiveMgr.getInst().onStop(getActivity());

    }
}
