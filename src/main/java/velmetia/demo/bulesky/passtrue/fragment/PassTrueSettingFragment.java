/*
 * Shows the user's balance and rain bean count and routes taps on its rows to feedback, about,
 * Q&A, settings, the widget guide and the bean detail screen. The view is bound in onCreateView
 * through an Unbinder that onDestroyView releases, and a feed ad is placed in flAdContainer when a
 * feed rule exists. Balance data is fetched in initData, which runs on every onResume rather than
 * at view creation, so the numbers refresh each time the page comes back to the front.
 */
package velmetia.demo.bulesky.passtrue.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.telmeno.core.support.functions.FunctionEntrance;
import com.tbruyelle.rxpermissions3.RxPermissions;

import org.json.JSONException;
import org.json.JSONObject;

import velmetia.demo.R;
import velmetia.demo.activity.AboutMeActivity;
import velmetia.demo.activity.QAActivity;
import velmetia.demo.bulesky.ad.AdManager;
import velmetia.demo.bulesky.gameuser.interfaces.IGameNetCallBack;
import velmetia.demo.bulesky.gameuser.net.GameNetMgr;
import velmetia.demo.bulesky.passtrue.activity.AddWidgetGuideActivity;
import velmetia.demo.bulesky.passtrue.activity.MyRainBeanActivity;
import velmetia.demo.bulesky.passtrue.activity.PassTrueMainActivity;
import velmetia.demo.view.SettingFeedAdStyle;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.Log;

public class PassTrueSettingFragment extends BaseFragment implements View.OnClickListener, AlertDialog.OnDialogButtonClickListener {

    public static PassTrueSettingFragment createInstance(){
        return new PassTrueSettingFragment();
    }

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; it stays null if
     * no view was created.
     */
    private Unbinder unbinder;

    @Override
    @OnClick({R.id.iv_cash_btn, R.id.cl_yjfk, R.id.cl_gywm, R.id.cl_cjwt, R.id.ivb_setting,R.id.cl_tjzmxzj,R.id.fl_ad_container,R.id.ll_gold_bean})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_cash_btn:
                // Switches the host to the first tab only when the host is the main tab activity;
                // under any other host the tap does nothing.
                if(getLifecycleActivity() instanceof PassTrueMainActivity){
                    ((PassTrueMainActivity)getLifecycleActivity()).selectFragment(0);
                }
                break;
            case R.id.cl_yjfk:
                RxPermissions rxPermissions = new RxPermissions(getLifecycleActivity());
                // Feedback opens at once when storage write permission is already held; otherwise
                // it opens once the permission request emits its result.
                if (rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    FunctionEntrance.launchUserFeedBackActivity(getLifecycleActivity());
                }else{
                    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(aBoolean -> {
                        FunctionEntrance.launchUserFeedBackActivity(getLifecycleActivity());
                    });
                }
                break;
            case R.id.cl_gywm:
                startActivity(new Intent(getLifecycleActivity(), AboutMeActivity.class));
                break;
            case R.id.cl_cjwt:
                startActivity(new Intent(getLifecycleActivity(), QAActivity.class));
                break;
            case R.id.ivb_setting:
                FunctionEntrance.launchSettingActivity(getLifecycleActivity(), null);
                break;
            case R.id.cl_tjzmxzj:
                startActivity(new Intent(getLifecycleActivity(), AddWidgetGuideActivity.class));
                break;
            case R.id.ll_gold_bean:
                // Passes the bean count as currently displayed, so it is whatever initData last
                // wrote, or the layout's starting text before any reply has arrived.
                startActivity(new Intent(getLifecycleActivity(), MyRainBeanActivity.class).putExtra("GOLD_BEAN_NUM",ll_rainvalue.getText().toString()));
                break;
        }
    }

    @BindView(R.id.iv_cash_btn)
    ImageView ivCashBtn;
    @BindView(R.id.ivb_setting)
    ImageButton ivbSetting;
    @BindView(R.id.fl_ad_container)
    FrameLayout flAdContainer;
    @BindView(R.id.cl_yjfk)
    ConstraintLayout clYjfk;
    @BindView(R.id.cl_gywm)
    ConstraintLayout clGywm;
    @BindView(R.id.cl_cjwt)
    ConstraintLayout clCjwt;
    @BindView(R.id.cl_tjzmxzj)
    ConstraintLayout cl_tjzmxzj;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.ll_gold_bean)
    LinearLayout ll_gold_bean;
    /**
     * Although typed as a TextView, this holds the rain bean count that initData writes and the
     * gold bean row forwards.
     */
    @BindView(R.id.ll_rainvalue)
    TextView ll_rainvalue;
    @Override
    public void initView() {
    }

    @Override
    public void initEvent() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.bluesky_passtrue_setting_fragment);
        // Binding must follow setContentView, because it looks up the ids inside the newly
        // inflated view; initView and initEvent then run with the fields already bound.
        unbinder = ButterKnife.bind(this, view);
        initView();
        initEvent();
        // No feed ad is requested when the ad manager has no feed rule.
        if(AdManager.getInstance().getFeedRule()!=null){
            AdManager.getInstance().getFeedRule().showAd(getLifecycleActivity(), flAdContainer,
                    new SettingFeedAdStyle(getLifecycleActivity(),flAdContainer), null);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void initData() {
        GameNetMgr.getInstance().sendMsg("home", null, true, new IGameNetCallBack() {
            @Override
            public void Success(String message) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // Each key is written only if present and non-empty, so a reply lacking it
                    // leaves the previous text in place.
                    if(jsonObject.has("MAINMONEY")&&!TextUtils.isEmpty(jsonObject.getString("MAINMONEY"))){
                        // MAINMONEY is divided by 100 and appended as text: 1234 shows as "12.34元"
                        // and 100 as "1.0元".
                        tvMoney.setText(jsonObject.getDouble("MAINMONEY")/100.0+"元");
                    }
                    if(jsonObject.has("rainBean")&&!TextUtils.isEmpty(jsonObject.getString("rainBean"))){
                        ll_rainvalue.setText(""+jsonObject.getInt("rainBean"));
                    }

                } catch (JSONException e) {
                    // A value that fails to parse stops the remaining updates, so a non-numeric
                    // MAINMONEY also leaves the rain bean text unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void Error(int code, String message) {
                Log.d("???","???????????????ee"+message);
            }
        });
    }


    private void logout() {
        context.finish();
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            // Unbinding clears the bound fields and click listeners before the base class tears
            // the view down.
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {

        // Only a positive answer with request code 0 reaches logout, which finishes context; all
        // other codes are ignored.
        if (!isPositive) {
            return;
        }

        switch (requestCode) {
            case 0:
                logout();
                break;
            default:
                break;
        }
    }
}
