package velmetia.demo.activity;

import android.os.Bundle;
import android.widget.TextView;

import velmetia.demo.R;

import zuo.biao.library.base.BaseActivity;

/**
 * 常见问题: the page's title and back.
 */
public class QAActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluesky_simple_page);
        initView();
        initEvent();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.bluesky_qa);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        findView(R.id.btn_back).setOnClickListener(v -> finish());
    }
}
