// Stand-in for the Baidu ad SDK's BaiduNativeManager (the SDK is not rebuilt): loads one plain placeholder
// native (feed) ad at once, with no network. The ad reports its exposure once its container is on screen,
// and a click on a registered view.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.internal.dn;

import java.util.Collections;
import java.util.List;

public class BaiduNativeManager {
    private final String adPlaceId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String appSid;

    public BaiduNativeManager(Context context, String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public void setAppSid(String appSid) {
        // The app id is stored but never read, while the Baidu SDK sends it with its ad requests.
        this.appSid = appSid;
    }

    public void loadFeedAd(RequestParameters parameters, FeedAdListener listener) {
        // The request parameters are ignored and onNativeFail is never called, so any load with a
        // place id succeeds.
        handler.post(() -> {
            if (TextUtils.isEmpty(adPlaceId)) {
                listener.onNoAd(-1, "no ad place id");
                return;
            }
            listener.onNativeLoad(Collections.singletonList(new PlaceholderResponse(adPlaceId)));
        });
    }

    public interface FeedAdListener {
        void onNativeLoad(List<NativeResponse> responses);

        void onNativeFail(int code, String message);

        void onNoAd(int code, String message);
    }

    private static final class PlaceholderResponse implements NativeResponse {
        private final dn data;

        PlaceholderResponse(String adPlaceId) {
            data = new dn(adPlaceId, "信息流");
        }

        @Override
        public int getAdActionType() {
            // Always 1, never the download type 2, whatever the placement; the SDK gives each ad
            // its own type.
            return 1;
        }

        @Override
        public String getIconUrl() {
            return "";
        }

        @Override
        public String getTitle() {
            return "广告 · " + data.getTitle();
        }

        @Override
        public String getDesc() {
            return "stand-in feed ad";
        }

        @Override
        public String getBrandName() {
            return "Baidu stand-in";
        }

        @Override
        public String getBaiduLogoUrl() {
            return "";
        }

        @Override
        public String getImageUrl() {
            return "";
        }

        @Override
        public List<String> getMultiPicUrls() {
            return Collections.emptyList();
        }

        @Override
        public String getVideoUrl() {
            return "";
        }

        @Override
        public int getDuration() {
            return 0;
        }

        @Override
        public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener) {
            for (View view : clickViews) {
                view.setOnClickListener(v -> listener.onAdClick());
            }
            if (container != null) {
                container.post(listener::onADExposed);
            }
        }

        /**
         * Does nothing here, whereas the SDK reports the impression; exposure comes only through
         * registerViewForInteraction.
         */
        @Override
        public void recordImpression(View view) {
        }
    }
}
