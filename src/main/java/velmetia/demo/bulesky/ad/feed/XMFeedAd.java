/*
 * Wraps one ad-SDK worker for a feed ad placement that is shown inside a container the caller
 * supplies, drawn either by a caller-supplied render or by CusNativeAdStyle. Each creator builds
 * the instance and its worker, passing the instance itself as the worker's listener, so the
 * worker's load, show, click, close and failure events arrive in the overrides below. loadAd
 * preloads and reports through the load callback. show either displays at once or marks a pending
 * show and loads, and onAdLoaded then completes it. close hides the container and starts loading
 * the next ad, and destroy releases the worker.
 */
package velmetia.demo.bulesky.ad.feed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.telmeno.core.adcore.ad.data.result.NativeAd;
import com.telmeno.core.adcore.ad.view.style.BaseFeedRender;
import com.telmeno.core.adcore.ad.view.style.INativeAdRender;
import com.telmeno.core.adcore.ad.view.style.INativeAdRenderFactory;
import com.telmeno.core.adcore.core.AdWorkerParams;
import com.telmeno.core.adcore.core.bean.ErrorInfo;
import com.telmeno.core.base.common.ad.SceneAdRequest;
import com.telmeno.core.ext.AdWorkerExt;
import com.telmeno.core.ext.SimpleAdListenerExt;

import velmetia.demo.bulesky.ad.interfaces.IFeedLoadBack;
import velmetia.demo.bulesky.ad.interfaces.IFeedShowBack;
import velmetia.demo.bulesky.utils.LogUtil;
import velmetia.demo.bulesky.utils.Utils;
import velmetia.demo.view.CusNativeAdStyle;

/**
 * Feed流广告
 */
public class XMFeedAd extends SimpleAdListenerExt {
    private Activity mContext;
    private String mADId;
    /**
     * Set when show() finds no ready ad; it makes onAdLoaded show at once and makes onAdFailed
     * report to the show callback instead of the load callback.
     */
    private boolean isWaitPlay;

    /**
     * showAd casts this to FrameLayout, so a non-null container must be one; when it is null,
     * visibility and position are left untouched.
     */
    private ViewGroup mViewGroup;
    //是否是自然选渲染
    private boolean mIsNativeAd = false;

    private IFeedLoadBack loadCallBack;
    private IFeedShowBack showCallBack;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private AdWorkerExt mFeedAdWorker;
    /**
     * Default log prefix; both creators replace it with one that includes the placement ID.
     */
    private String TAG = "FEED -> ";

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    /**
     * 自渲染的广告
     *
     * @param context      activity
     * @param adId         广告位ID
     * @param container    广告的容器
     * @param nativeRender 自然选渲染
     */
    public static XMFeedAd creator(Activity context, String adId, ViewGroup container, BaseFeedRender nativeRender) {
        // Fields are set on the new instance before the worker is built, and the instance is
        // passed as the listener so the worker's events reach this object's overrides.
        XMFeedAd objectInstance = new XMFeedAd();
        objectInstance.mContext = context;
        objectInstance.mADId = adId;
        objectInstance.mIsNativeAd = true;
        objectInstance.mViewGroup = container;
        objectInstance.setTAG("FEED_" + adId + "-> ");
        AdWorkerParams param = new AdWorkerParams();
        param.setBannerContainer(container);
        // The factory ignores its style, context, container and ad arguments and returns the same
        // render object for every request.
        param.setCusStyleRenderFactory((viewType, ctx, container1, ad) -> nativeRender);
        SceneAdRequest loadAdRequest = new SceneAdRequest(objectInstance.mADId);
        objectInstance.mFeedAdWorker = new AdWorkerExt(context, loadAdRequest, param, objectInstance);
        return objectInstance;
    }

    /**
     * 我们自己渲染的
     *
     * @param context   activity
     * @param adId      广告位ID
     * @param container 广告的容器，自渲染参照CusNativeAdStyle
     */
    public static XMFeedAd creator(Activity context, String adId, ViewGroup container) {
        XMFeedAd objectInstance = new XMFeedAd();
        objectInstance.mContext = context;
        objectInstance.mADId = adId;
        objectInstance.mIsNativeAd = false;
        objectInstance.mViewGroup = container;
        objectInstance.setTAG("FEED_" + adId + "-> ");
        AdWorkerParams param = new AdWorkerParams();
        param.setBannerContainer(container);
        param.setCusStyleRenderFactory(new INativeAdRenderFactory() {
            @Override
            public INativeAdRender getNativeAdRender(int style, Context context, ViewGroup container, NativeAd<?> ad) {
                // A new CusNativeAdStyle is built for each request from the creator's activity
                // rather than the context argument, bound to the container the SDK passes in.
                return new CusNativeAdStyle(objectInstance.mContext, container);
            }
        });
        SceneAdRequest loadAdRequest = new SceneAdRequest(objectInstance.mADId);
        objectInstance.mFeedAdWorker = new AdWorkerExt(context, loadAdRequest, param, objectInstance);
        return objectInstance;
    }

    /**
     * 预加载广告
     */
    public void loadAd(IFeedLoadBack loadCallBack) {
        this.loadCallBack = loadCallBack;
        // If the worker already holds a ready ad, no load starts and the callback fires
        // synchronously inside this call; otherwise the result comes later through onAdLoaded or
        // onAdFailed.
        if (!mFeedAdWorker.isReady()) {
            mFeedAdWorker.load();
        } else {
            if (this.loadCallBack != null) {
                this.loadCallBack.onAdLoaded();
            }
        }
    }


    /**
     * Placement saved by show() so that a show deferred until onAdLoaded still uses the caller's
     * margin and scales; all are zero until show() is first called.
     */
    private int mTop = 0;
    private float mScaleX = 0f, mScaleY = 0f;

    /**
     * 显示广告
     *
     * @param viewTopMargin 按距离顶部显示
     * @param scaleX        X轴缩放比例
     * @param scaleY        Y轴缩放比例
     * @param showCallBack  回调
     */
    public void show(int viewTopMargin, float scaleX, float scaleY, IFeedShowBack showCallBack) {
        LogUtil.i("interstitial show isWaitPlay:" + isWaitPlay);
        this.mTop = viewTopMargin;
        this.mScaleY = scaleY;
        this.mScaleX = scaleX;
        this.showCallBack = showCallBack;
        // Example: show(120, 1f, 1f, cb) with no ready ad sets the pending flag and loads; when
        // onAdLoaded fires, showAd passes 120, 1 and 1 to Utils.setViewPosition.
        if (mFeedAdWorker.isReady()) {
            showAd();
        } else {
            isWaitPlay = true;
            mFeedAdWorker.load();
        }
    }

    public void close() {
        if (mViewGroup != null) {
            mViewGroup.setVisibility(View.GONE);
        }
        // The worker is closed before the pending flag is cleared and a fresh load begins, so a
        // later show() can find a ready ad.
        mFeedAdWorker.close();
        isWaitPlay = false;
        mFeedAdWorker.load();
    }

    private void showAd() {
        if (mViewGroup != null) {
            // The container is made visible again here because close() hides it.
            mViewGroup.setVisibility(View.VISIBLE);
            Utils.setViewPosition((FrameLayout) mViewGroup, mTop, mScaleX, mScaleY);
        }
        mFeedAdWorker.show(mContext);
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        LogUtil.i(TAG + " adinfo:" + new Gson().toJson(mFeedAdWorker.getAdInfo()));
        if (showCallBack != null) {
            showCallBack.onAdClicked();
        }
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        LogUtil.i(TAG + " onAdLoaded:" + new Gson().toJson(mFeedAdWorker.getAdInfo()));
        if (loadCallBack != null) {
            loadCallBack.onAdLoaded();
        }
        // A pending show() runs now and is then done: a later load only loads.
        if (isWaitPlay) {
            isWaitPlay = false;
            showAd();
        }
    }

    @Override
    public void onAdShowed() {
        super.onAdShowed();
        LogUtil.i(TAG + " onAdShowed");
        if (showCallBack!= null){
            showCallBack.onAdShowed(mFeedAdWorker.getAdInfo());
        }
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        LogUtil.i(TAG + " onAdClosed");
        if (showCallBack!=null){
            showCallBack.onAdClosed();
        }
    }

    @Override
    public void onAdFailed(String errorMsg) {
        LogUtil.i(TAG + " onAdFailed: " + errorMsg);
        super.onAdFailed(errorMsg);
        // Only one listener hears of a failure: the show callback gets a code-0 ErrorInfo while a
        // show is pending, and otherwise the load callback is told.
        if (!isWaitPlay) {
            if (loadCallBack != null) {
                loadCallBack.onAdFailed();
            }
        }

        if (isWaitPlay) {
            if (showCallBack != null) {
                showCallBack.onAdShowFailed(new ErrorInfo(0, "加载失败"));
            }
        }
    }

    public void destroy(){
        mFeedAdWorker.destroy();
    }
}
