/*
 * Wraps a Baidu NativeResponse as the shared NativeAd type, exposing its title, description,
 * brand, icon, images and logo, and a button label chosen by its action type. Registration flows
 * from the single-layout doRegister into the list doRegister, which hands the views to the
 * response and turns its exposure and click callbacks into notifyAdShow and notifyAdClick. Video
 * ads get an XNativeView that is built once from the stored context and then reused.
 */
package app.ad.baidu;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.XNativeView;
import com.telmeno.core.adcore.ad.data.result.NativeAd;
import com.telmeno.core.adcore.core.IAdListener;
import com.telmeno.core.adcore.core.SceneAdSdk;
import com.telmeno.core.baiducore.R;
import com.telmeno.core.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BaiduNativeAd extends NativeAd<NativeResponse> {
    private Context context;
    /**
     * Built on the first getAdvancedView call for a video ad and returned unchanged on every later
     * call.
     */
    protected XNativeView nativeView;

    public BaiduNativeAd(Context context, NativeResponse nativeResponse, IAdListener adListener) {
        super(nativeResponse, adListener);
        setContext(context);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 是否下载类型
     */
    @Override
    public boolean isIsApp() {
        // getBtnText picks the download label when this returns true, and the detail label
        // otherwise.
        return mNativeAdObj.getAdActionType() == 2;
    }

    /**
     * 获取 ICON 图片 url
     */
    @Override
    public String getIconUrl() {
        return mNativeAdObj.getIconUrl();
    }


    @Override
    protected void doRegister(@NonNull ViewGroup container, @NonNull View nativeAdLayout) {
        // Reflection checks whether NativeAd itself declares registerView(ViewGroup, List);
        // getDeclaredMethod sees only that class's own declarations, not inherited ones.
        boolean clickablesError = false;
        try {
            NativeAd.class.getDeclaredMethod("registerView", ViewGroup.class, List.class);
        } catch (NoSuchMethodException e) {
            clickablesError = true;
            e.printStackTrace();
        }

        // 主SDK没有 registerView(ViewGroup, List) 时，把整个布局作为可点击 view 注册
        if (clickablesError) {
            // When registerView is found, the flag stays false and this override registers
            // nothing; otherwise the whole layout becomes the single clickable view.
            LogUtils.logw(null, "该版本主SDK，不支持仅素材可点击");
            List<View> clickables = new ArrayList<>();
            clickables.add(nativeAdLayout);
            doRegister(container, clickables);
        }
    }

    @Override
    protected void doRegister(@NonNull ViewGroup container, @NonNull final List<View> clickables) {
        // A null or empty list registers nothing and attaches no listener, so no show or click is
        // ever reported for it.
        if (mNativeAdObj != null && clickables != null && clickables.size() > 0) {
            // 未传入容器时，使用第一个可点击 view 或它的父布局
            ViewGroup finalContainer = container;
            // Example: with a null container and an ImageView inside a FrameLayout first in the
            // list, the FrameLayout is used; a first view that is itself a ViewGroup is used
            // directly; a view with no parent leaves the container null, and null is passed on.
            if (finalContainer == null) {
                View view = clickables.get(0);
                if (view instanceof ViewGroup) {
                    finalContainer = (ViewGroup) view;
                } else {
                    if (view.getParent() != null) {
                        finalContainer = (ViewGroup) view.getParent();
                    }
                }
            }

            // The anonymous listener can only capture effectively final locals, and finalContainer
            // may be reassigned above, hence this copy.
            final ViewGroup exposureView = finalContainer;

            // The same list is passed as both the clickable views and the creative views.
            mNativeAdObj.registerViewForInteraction(finalContainer, clickables, clickables, new NativeResponse.AdInteractionListener() {
                @Override
                public void onADExposed() {
                    LogUtils.logw(null, "recordImpression");
                    // The impression is recorded against the resolved container before listeners
                    // hear that the ad showed.
                    mNativeAdObj.recordImpression(exposureView);
                    BaiduNativeAd.this.notifyAdShow();
                }

                @Override
                public void onADStatusChanged() {
                    LogUtils.logw(null, "onADStatusChanged");
                }

                @Override
                public void onAdClick() {
                    LogUtils.logw(null, "handleClick");
                    BaiduNativeAd.this.notifyAdClick();
                }

                @Override
                public void onAdUnionClick() {
                    LogUtils.logw(null, "onAdUnionClick");
                }

                @Override
                public void onADExposureFailed(int reason) {

                }
            });
        }
    }

    @Override
    public void unRegisterView() {

    }

    @Override
    public String getTitle() {
        return mNativeAdObj.getTitle();
    }

    @Override
    public String getDescription() {
        return mNativeAdObj.getDesc();
    }

    @Override
    public String getBtnText() {
        // Resources come from the SceneAdSdk application rather than the stored context, so the
        // label works even when context is null.
        return SceneAdSdk.getApplication().getResources().getString(isIsApp() ? R.string.baidu_ad_btn_ad_download : R.string.baidu_ad_btn_ad_detail);
    }

    @Override
    public String getSource() {
        return mNativeAdObj.getBrandName();
    }

    @Override
    public int getAdTag() {
        // Returns a drawable resource id, while getAdTagUrl gives the remote logo URL instead.
        return R.mipmap.sceneadsdk_module_baidu_ad_logo;
    }

    @Override
    public String getAdTagUrl() {
        LogUtils.logi(null, "baidu getAdTagUrl : " + mNativeAdObj.getBaiduLogoUrl());
        return mNativeAdObj.getBaiduLogoUrl();
    }

    @Override
    public List<String> getImageUrlList() {
        // Built once and cached in mImageUrlList: a non-empty single image URL wins, else all
        // multi-picture URLs are copied; e.g. an empty image URL with two multi URLs gives a
        // two-item list. With neither, the empty list is cached and later calls don't read the
        // response again.
        if(mImageUrlList==null){
            mImageUrlList= new ArrayList<>();
            if(!TextUtils.isEmpty(mNativeAdObj.getImageUrl())){
                mImageUrlList.add( mNativeAdObj.getImageUrl());
            }else if( mNativeAdObj.getMultiPicUrls()!=null&& mNativeAdObj.getMultiPicUrls().size()>0){
                mImageUrlList.addAll( mNativeAdObj.getMultiPicUrls());
            }
        }
        return mImageUrlList;
    }

    @Override
    public View getAdvancedView() {
        // Only a non-empty video URL together with a positive duration counts as video; anything
        // else returns null.
        if ((!TextUtils.isEmpty(mNativeAdObj.getVideoUrl()) && mNativeAdObj.getDuration() > 0)) {
            if (context == null) {
                LogUtils.logw(null, "baidu getAdvancedView context 不能为空");
                return null;
            }
            // Progress bar settings and render run only once, when the view is first built.
            if (nativeView == null) {
                nativeView = new XNativeView(context);
                //是否一直显示进度条
                nativeView.setShowProgress(true);
                //设置进度条颜色
                nativeView.setProgressBarColor(Color.GRAY);
                //设置进度条背景色
                nativeView.setProgressBackgroundColor(Color.BLACK);
                nativeView.setProgressHeightInDp(1);
                //将广告数据传入XNativeView
                nativeView.setNativeItem(mNativeAdObj);
                nativeView.render();
            }

            return nativeView;
        }
        LogUtils.logi(null, "baidu getAdvancedView 不是视屏类型");
        return null;
    }

    @Override
    public String getSourceType() {
        // Constant source tag reported for every ad of this class.
        return "baidu";
    }
}
