/*
 * The same page as AboutMeActivity, inheriting its onCreate, layout and back button, with a
 * different title string.
 */
package velmetia.demo.activity;

import android.widget.TextView;

import velmetia.demo.R;

/**
 * 常见问题: the page's title and back, as AboutMeActivity's.
 */
public class QAActivity extends AboutMeActivity {

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.bluesky_qa);
    }
}
