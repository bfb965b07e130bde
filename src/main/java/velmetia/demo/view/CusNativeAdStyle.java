/*
 * Binds one NativeAd into its container by inflating a layout, filling title, description, button
 * text and the ad-mark image, replacing the container's content, and registering the inflated view
 * with the ad. The layout id comes from the constructor, so subclasses reuse the same binding with
 * their own layout. That layout must hold the four view ids looked up here.
 */
package velmetia.demo.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmeno.core.adcore.ad.data.result.NativeAd;
import com.telmeno.core.adcore.ad.view.style.BaseFeedRender;

import java.util.Collections;

import velmetia.demo.R;

/**
 * The app's own render of a native ad: title, description, image (the source's ad mark; nothing
 * is fetched) and button from the ad, in the container. The whole ad is clickable.
 */
public class CusNativeAdStyle extends BaseFeedRender {
    private final int layoutId;

    public CusNativeAdStyle(Activity activity, ViewGroup container) {
        this(activity, container, R.layout.bulesky_cus_native_ad_style);
    }

    /**
     * For subclasses; the given layout needs the same tv_ad_title, tv_ad_desc, tv_ad_button and
     * iv_ad_image ids or setNativeData fails on a null view.
     */
    protected CusNativeAdStyle(Activity activity, ViewGroup container, int layoutId) {
        super(activity, container);
        this.layoutId = layoutId;
    }

    @Override
    public void setNativeData(NativeAd<?> nativeAd) {
        // Inflated unattached, so the container can be emptied before the new view is added. Each
        // call builds a fresh view and drops the previous one.
        View view = LayoutInflater.from(context).inflate(layoutId, container, false);
        titleView = view.findViewById(R.id.tv_ad_title);
        descView = view.findViewById(R.id.tv_ad_desc);
        btnView = view.findViewById(R.id.tv_ad_button);
        titleView.setText(nativeAd.getTitle());
        descView.setText(nativeAd.getDescription());
        btnView.setText(nativeAd.getBtnText());
        ((ImageView) view.findViewById(R.id.iv_ad_image)).setImageResource(nativeAd.getAdTag());
        container.removeAllViews();
        container.addView(view);
        // The inflated view is the only clickable view given, and it covers the whole ad.
        nativeAd.registerView(container, Collections.singletonList(view));
    }
}
