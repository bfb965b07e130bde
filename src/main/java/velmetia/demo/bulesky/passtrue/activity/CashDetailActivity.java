/*
 * Shows the withdrawal detail layout with a back button that finishes the activity. onCreate only
 * sets the layout and binds the views, so the empty initView, initData and initEvent hooks are not
 * called from it.
 */
package velmetia.demo.bulesky.passtrue.activity;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import velmetia.demo.R;

import zuo.biao.library.base.BaseActivity;

/**
 * 我的雨豆-提现详情
 */

public class CashDetailActivity extends BaseActivity {

    @BindView(R.id.btn_back)
    ImageButton btnBack;
    @BindView(R.id.rl_top)
    RelativeLayout rlTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_detail);
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    /**
     * Takes no argument, since only one view is bound to it.
     */
    @OnClick(R.id.btn_back)
    public void onClick() {
        finish();
    }
}
