/*
 * Wraps one AdWorkerExt for a splash code and acts as its listener. show either plays a ready ad,
 * or sets isWaitPlay and loads, in which case onAdLoaded plays it. A close, a show failure, or a
 * load failure while waiting all go through end. end runs the end listener once, destroys the
 * worker, and creates and loads a fresh one for the same code with the same mParams.
 */
package velmetia.demo.bulesky.ad.splash;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.telmeno.core.adcore.ad.data.AdInfo;
import com.telmeno.core.adcore.core.AdWorkerParams;
import com.telmeno.core.adcore.core.bean.ErrorInfo;
import com.telmeno.core.base.common.ad.SceneAdRequest;
import com.telmeno.core.ext.AdWorkerExt;
import com.telmeno.core.ext.SimpleAdListenerExt;

import velmetia.demo.R;
import velmetia.demo.bulesky.utils.LogUtil;

import zuo.biao.library.base.AppActivity;

/**
 * A splash ad of one code. It shows in the current activity's splash container (SplashActivity's);
 * when it ends (closed, or it could not load or show) the end listener runs, and a new one loads
 * for the next time.
 */
public class XMSplashAD extends SimpleAdListenerExt {
    private final AdWorkerParams mParams = new AdWorkerParams();
    private AdWorkerExt mSplashAD;
    private String mADId;
    /**
     * True only between a show that had to load and that load's outcome. A load failure while it
     * is false only logs.
     */
    private boolean isWaitPlay;
    /**
     * Cleared in end before it runs, so each listener runs at most once.
     */
    private Runnable mOnEnd;
    private String TAG;

    /** null without an activity or a code. */
    public static XMSplashAD creator(Activity context, String code) {
        if (context == null || TextUtils.isEmpty(code)) {
            return null;
        }
        XMSplashAD objectInstance = new XMSplashAD();
        objectInstance.mADId = code;
        objectInstance.TAG = "XMSplashAD(" + code + ")-> ";
        // The worker reports to this object, whose overrides drive the delayed show and end.
        objectInstance.mSplashAD = new AdWorkerExt(context, new SceneAdRequest(code), objectInstance.mParams, objectInstance);
        return objectInstance;
    }

    /** Runs once the ad shown by show() has ended. */
    public void setOnEnd(Runnable onEnd) {
        mOnEnd = onEnd;
    }

    public void loadAd() {
        // Skipped when the worker already holds a ready ad.
        if (!mSplashAD.isReady()) {
            mSplashAD.load();
        }
    }

    public AdInfo getAdInfo() {
        return mSplashAD.getAdInfo();
    }

    /** Shows the ad now if it is loaded, else as soon as it loads. */
    public void show() {
        Activity activity = AppActivity.Inst;
        ViewGroup container = activity.findViewById(R.id.splash_container);
        // Falls back to the activity's content view when its layout has no splash_container.
        // Because mParams is shared, the container also carries over to replacement workers.
        mParams.setBannerContainer(container != null ? container : (ViewGroup) activity.findViewById(android.R.id.content));
        if (mSplashAD.isReady()) {
            mSplashAD.show(activity);
        } else {
            isWaitPlay = true;
            mSplashAD.load();
        }
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        LogUtil.i(TAG + "onAdLoaded");
        if (isWaitPlay) {
            isWaitPlay = false;
            // Plays in whichever activity is current when the load finishes, which may differ from
            // the one show saw.
            mSplashAD.show(AppActivity.Inst);
        }
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        LogUtil.i(TAG + "onAdClosed");
        end();
    }

    @Override
    public void onAdFailed(String errorMsg) {
        super.onAdFailed(errorMsg);
        LogUtil.i(TAG + "onAdFailed:" + errorMsg);
        if (isWaitPlay) {
            isWaitPlay = false;
            end();
        }
    }

    @Override
    public void onAdShowFailed(ErrorInfo errorInfo) {
        super.onAdShowFailed(errorInfo);
        LogUtil.i(TAG + "onAdShowFailed");
        end();
    }

    private void end() {
        Runnable onEnd = mOnEnd;
        // Cleared before running, so a listener that leads back into end cannot run again.
        mOnEnd = null;
        if (onEnd != null) {
            onEnd.run();
        }
        mSplashAD.destroy();
        // The replacement uses the activity current at this moment and starts loading right away,
        // ready for the next show.
        mSplashAD = new AdWorkerExt(AppActivity.Inst, new SceneAdRequest(mADId), mParams, this);
        mSplashAD.load();
    }

    public void destroy() {
        mSplashAD.destroy();
    }
}
