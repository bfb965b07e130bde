// Stand-in for the Baidu ad SDK's XNativeView (the SDK is not rebuilt): instead of playing the native
// ad's video it shows a plain placeholder with the ad's title and a progress line.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class XNativeView extends FrameLayout {
    private boolean showProgress;
    private int progressBarColor = Color.GRAY;
    private int progressBackgroundColor = Color.BLACK;
    private int progressHeightInDp = 1;
    private NativeResponse nativeItem;

    public XNativeView(Context context) {
        super(context);
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setProgressBarColor(int color) {
        progressBarColor = color;
    }

    public void setProgressBackgroundColor(int color) {
        progressBackgroundColor = color;
    }

    public void setProgressHeightInDp(int heightInDp) {
        progressHeightInDp = heightInDp;
    }

    public void setNativeItem(NativeResponse nativeItem) {
        this.nativeItem = nativeItem;
    }

    public void render() {
        removeAllViews();
        setBackgroundColor(Color.DKGRAY);
        TextView title = new TextView(getContext());
        title.setText("视频广告 · " + (nativeItem == null ? "" : nativeItem.getTitle()));
        title.setTextColor(Color.WHITE);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (showProgress) {
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, progressHeightInDp, getResources().getDisplayMetrics());
            View background = new View(getContext());
            background.setBackgroundColor(progressBackgroundColor);
            addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
            View bar = new View(getContext());
            bar.setBackgroundColor(progressBarColor);
            // The bar is added zero pixels wide and is never widened, so only the background line
            // shows; the SDK's bar fills as the video plays.
            addView(bar, new LayoutParams(0, height, Gravity.BOTTOM));
        }
    }
}
