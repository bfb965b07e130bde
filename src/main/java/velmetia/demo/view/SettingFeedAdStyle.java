/*
 * Reuses CusNativeAdStyle's binding unchanged, only with the setting-feed layout.
 */
package velmetia.demo.view;

import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import velmetia.demo.R;

/** The feed ad of the "mine" tab: the same parts as CusNativeAdStyle in one row. */
public class SettingFeedAdStyle extends CusNativeAdStyle {

    public SettingFeedAdStyle(FragmentActivity activity, FrameLayout container) {
        super(activity, container, R.layout.bulesky_setting_feed_ad_style);
    }
}
