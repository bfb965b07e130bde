/*
 * Builds a fresh vertical LinearLayout on each call to setNativeData. It fills the layout with the
 * ad's tag image, title, description, optional video view and button, then swaps it in as the
 * container's only child. The title, description and button views are kept in fields for
 * subclasses. The ad is registered, with the whole layout as its click view, after the layout is
 * attached.
 */
package com.telmeno.core.adcore.ad.view.style;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmeno.core.adcore.ad.data.result.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain feed-ad render: the source's logo, the title, the description, the ad's video view when
 * it has one, and the button, in a column put into the container. The whole column is clickable.
 * Subclasses may lay the ad out otherwise by overriding setNativeData.
 */
public class BaseFeedRender implements INativeAdRender {
    protected final Context context;
    protected final ViewGroup container;
    protected TextView titleView;
    protected TextView descView;
    protected TextView btnView;

    public BaseFeedRender(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    @Override
    public void setNativeData(NativeAd<?> nativeAd) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // setPadding takes pixels, so the gap varies with screen density.
        layout.setPadding(24, 16, 24, 16);
        ImageView tag = new ImageView(context);
        // setImageResource takes a resource id, so getAdTag must return one.
        tag.setImageResource(nativeAd.getAdTag());
        layout.addView(tag, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView = text(layout, nativeAd.getTitle(), 16, Color.BLACK);
        descView = text(layout, nativeAd.getDescription(), 13, Color.DKGRAY);
        View video = nativeAd.getAdvancedView();
        if (video != null) {
            // A view can have only one parent, and adding one still attached elsewhere would
            // throw, so it is detached first.
            if (video.getParent() instanceof ViewGroup) {
                ((ViewGroup) video.getParent()).removeView(video);
            }
            layout.addView(video);
        }
        // The button is a plain TextView given a blue background and centred text.
        btnView = text(layout, nativeAd.getBtnText(), 14, Color.WHITE);
        btnView.setBackgroundColor(Color.rgb(0x21, 0x6F, 0xDB));
        btnView.setGravity(Gravity.CENTER);
        // Clearing first makes a second call replace the old layout instead of stacking another
        // one.
        container.removeAllViews();
        container.addView(layout);
        List<View> clickViews = new ArrayList<>();
        clickViews.add(layout);
        // Runs after the layout is in the container, with the layout as the only click view, so a
        // tap anywhere on it counts.
        nativeAd.registerView(container, clickViews);
    }

    private TextView text(LinearLayout layout, String text, int sp, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        // TextView.setTextSize with one argument reads the number as sp.
        view.setTextSize(sp);
        view.setTextColor(color);
        layout.addView(view);
        return view;
    }
}
