// Stand-in for the Baidu ad SDK's internal ad product (com.baidu.mobads.sdk.internal.dn; the SDK is not
// rebuilt): a plain placeholder ad. It holds the ad's data under the field names that the app's Baidu
// loaders read by reflection ("N" for the splash ad, "A" for the interstitial) and makes its view.
package com.baidu.mobads.sdk.internal;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class dn {
    /** The placeholder's eCPM level, in the SDK's string form. */
    public static final String ECPM_LEVEL = "100";

    private final JSONObject N;
    private final JSONObject A;

    public dn(String adPlaceId, String title) {
        JSONObject data = new JSONObject();
        try {
            data.put("adPlaceId", adPlaceId).put("title", title).put("ecpmLevel", ECPM_LEVEL);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        N = data;
        A = data;
    }

    public String getTitle() {
        return N.optString("title");
    }

    /** A solid placeholder with the ad's title; a tap on it is a click, its corner button closes it. */
    public View createView(Context context, String closeText, Runnable onClick, Runnable onClose) {
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(Color.rgb(0x2E, 0x6B, 0xD9));
        layout.setOnClickListener(v -> onClick.run());

        TextView title = new TextView(context);
        title.setText("广告 · " + getTitle());
        title.setTextColor(Color.WHITE);
        title.setTextSize(22);
        layout.addView(title, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));

        TextView close = new TextView(context);
        close.setText(closeText);
        close.setTextColor(Color.BLACK);
        close.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        close.setPadding(24, 12, 24, 12);
        close.setOnClickListener(v -> onClose.run());
        layout.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        return layout;
    }
}
