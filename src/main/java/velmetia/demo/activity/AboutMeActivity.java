/*
 * A simple page with a title and a back button that finishes it. Subclasses change only the title,
 * by overriding initView.
 */
package velmetia.demo.activity;

import android.os.Bundle;
import android.widget.TextView;

import velmetia.demo.R;

import zuo.biao.library.base.BaseActivity;

/**
 * 关于我们: the page's title and back.
 */
public class AboutMeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluesky_simple_page);
        // initView runs after setContentView, so an override finds the layout already inflated.
        // This onCreate never calls initData.
        initView();
        initEvent();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.bluesky_about);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        findView(R.id.btn_back).setOnClickListener(v -> finish());
    }
}
