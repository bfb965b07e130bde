/*
 * Manages one interstitial ad placement through an ad-SDK worker that is built and starts loading
 * as soon as the object is constructed. The instance is the worker's listener, so SDK events come
 * back to the overrides, which forward them to the load or show callbacks handed to loadAd and
 * show. show plays a ready ad, or marks a pending show and loads so that onAdLoaded plays it. Each
 * shown ad writes a timestamp and a running count to local storage, and onAdClosed builds a fresh
 * worker and loads the next ad.
 */
package velmetia.demo.bulesky.ad.interaction;

import android.app.Activity;

import com.telmeno.core.adcore.core.bean.ErrorInfo;
import com.telmeno.core.base.common.ad.SceneAdRequest;
import com.telmeno.core.ext.AdWorkerExt;
import com.telmeno.core.ext.SimpleAdListenerExt;

import velmetia.demo.bulesky.ad.interfaces.IInterActionLoadBack;
import velmetia.demo.bulesky.ad.interfaces.IInterActionShowBack;
import velmetia.demo.bulesky.global.SharePreferenceKey;
import velmetia.demo.bulesky.utils.LocalDataUtil;
import velmetia.demo.bulesky.utils.LogUtil;

/**
 * 描述：插屏广告
 */
public class XMInterActionAD extends SimpleAdListenerExt {
    private AdWorkerExt mInterActionAD;
    private boolean isWaitPlay;
    private IInterActionLoadBack loadCallBack;
    private IInterActionShowBack showCallBack;
    private Activity mContext;
    /**
     * Null until setTAG is called, so a directly constructed instance logs with a "null" prefix;
     * creator sets it.
     */
    private String TAG;
    /**
     * Holds the stored count as of the last onAdShowed in this instance, and stays 0 until an ad
     * is shown.
     */
    private int todayShowCount = 0;
    private String mADId;

    public XMInterActionAD(Activity context, String ADId) {
        mContext = context;
        mADId = ADId;
        // At construction the field is still null, so a worker is always built here and its first
        // load starts immediately.
        if (mInterActionAD == null) {
            SceneAdRequest loadAdRequest = new SceneAdRequest(ADId);
            mInterActionAD = new AdWorkerExt(context, loadAdRequest, null, this);
            mInterActionAD.load();
        }
    }

    public int getTodayShowCount() {
        return todayShowCount;
    }

    public static XMInterActionAD creator(Activity context, String ADId) {
        XMInterActionAD objectInstance = new XMInterActionAD(context, ADId);
        objectInstance.setTAG("XMInterActionAD(" + ADId + ")-> ");
        return objectInstance;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    /**
     * The new activity is used by later showAd calls and by workers built in onAdClosed; the
     * current worker keeps the context it was created with.
     */
    public void setmContext(Activity mContext) {
        this.mContext = mContext;
    }

    public void loadAd(IInterActionLoadBack loadCallBack) {
        LogUtil.i(TAG + "loadAd");
        this.loadCallBack = loadCallBack;
        // With an ad already ready, success is reported synchronously and no new load starts.
        if (!mInterActionAD.isReady()) {
            mInterActionAD.load();
        } else {
            if (this.loadCallBack != null) {
                this.loadCallBack.onAdLoaded();
            }
        }
    }

    public void show(IInterActionShowBack showCallBack) {
        LogUtil.i(TAG + "show isWaitPlay:" + isWaitPlay);
        this.showCallBack = showCallBack;
        if (mInterActionAD.isReady()) {
            showAd();
        } else {
            isWaitPlay = true;
            mInterActionAD.load();
        }
    }

    /**
     * This does not start a new load itself; onAdClosed is where the next worker is built and
     * loaded.
     */
    public void close() {
        LogUtil.i(TAG + "close");
        mInterActionAD.close();
        isWaitPlay = false;
    }

    private void showAd() {
        LogUtil.i(TAG + "showAd");
        mInterActionAD.show(mContext);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        LogUtil.i(TAG + "onAdLoaded");
        if (loadCallBack != null) {
            loadCallBack.onAdLoaded();
        }
        if (isWaitPlay) {
            showAd();
        }
    }

    @Override
    public void onAdShowed() {
        super.onAdShowed();
        LogUtil.i(TAG + "onAdShowed");
        LocalDataUtil.saveData(SharePreferenceKey.LAST_PLAY_SPLASH_TIME, "" + System.currentTimeMillis());
        // Example: a stored count of "2" gives 3, which is saved back as "3"; with nothing stored,
        // the default "0" gives 1. A stored value that is not an integer makes parseInt throw
        // NumberFormatException.
        todayShowCount = Integer.parseInt(LocalDataUtil.getData(SharePreferenceKey.TODAY_PLAY_SPLASH_COUNT, "0")) + 1;
        LocalDataUtil.saveData(SharePreferenceKey.TODAY_PLAY_SPLASH_COUNT, String.valueOf(todayShowCount));

        if (showCallBack != null) {
            showCallBack.onAdShowed(mInterActionAD.getAdInfo());
        }
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        LogUtil.i(TAG + "onAdClosed");
        if (showCallBack != null) {
            showCallBack.onAdClosed();
        }
        isWaitPlay = false;
        // Each close replaces the worker with a new one and starts loading, so destroy() only ever
        // acts on the latest worker.
        SceneAdRequest loadAdRequest = new SceneAdRequest(mADId);
        mInterActionAD = new AdWorkerExt(mContext, loadAdRequest, null, this);
        mInterActionAD.load();
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        LogUtil.i(TAG + "onAdClicked");
        if (showCallBack != null) {
            showCallBack.onAdClicked();
        }
    }


    @Override
    public void onAdFailed(String errorMsg) {
        LogUtil.i(TAG + "onAdFailed:" + errorMsg);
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

    /**
     * Passes the SDK's own ErrorInfo straight to the show callback, whereas onAdFailed builds its
     * own code-0 ErrorInfo.
     */
    @Override
    public void onAdShowFailed(ErrorInfo errorInfo) {
        LogUtil.i(TAG + "onAdShowFailed:");
        if (showCallBack != null) {
            showCallBack.onAdShowFailed(errorInfo);
        }
    }

    public void destroy() {
        LogUtil.i(TAG + "destory:");
        mInterActionAD.destroy();
    }


}
