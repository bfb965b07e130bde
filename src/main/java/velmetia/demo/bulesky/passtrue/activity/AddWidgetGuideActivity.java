/*
 * Shows a static guide screen whose only interaction is the back button, which closes the
 * activity. onCreate sets the layout, binds btnBack, then calls the empty initView and initData
 * hooks.
 */
package velmetia.demo.bulesky.passtrue.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import velmetia.demo.R;

import zuo.biao.library.base.BaseActivity;

/**
 * 添加小组件向导
 */

public class AddWidgetGuideActivity extends BaseActivity {

    @BindView(R.id.btn_back)
    ImageButton btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluesky_addwidgetguide);
        ButterKnife.bind(this);
        initView();
        initData();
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
     * Switches on the view id, so more ids can be added to the annotation; any other id is
     * ignored.
     */
    @OnClick({R.id.btn_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

}
