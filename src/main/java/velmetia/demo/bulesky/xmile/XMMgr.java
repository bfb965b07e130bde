/*
 * Runs the ad platform's start steps in a fixed order. afterInit either shows the privacy dialog
 * or goes straight on. Agreeing stores a flag and starts the account and game-config requests
 * together, and the account reply then starts the channel request. Each reply writes shared values
 * into AppGlobalData and tells the listener once per afterInit, which the notified flags enforce.
 * Every request goes through post, which sends a one-field JSON body to the ad platform address
 * and sends both network errors and unparsable replies to the same failed callback.
 */
package velmetia.demo.bulesky.xmile;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmeno.core.adcore.core.SceneAdSdk;
import com.telmeno.core.base.net.ServerSettings;
import com.telmeno.core.login.dialogs.AgreementDialogFragment;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

import velmetia.demo.R;
import velmetia.demo.bulesky.ad.AdManager;
import velmetia.demo.bulesky.global.AppGlobalData;
import velmetia.demo.bulesky.manager.GameEngineMgr;
import velmetia.demo.bulesky.utils.JsonUtils;
import velmetia.demo.bulesky.utils.LocalDataUtil;
import velmetia.demo.bulesky.utils.LogUtil;
import velmetia.demo.bulesky.xmile.beans.SplashConfig;

/**
 * The ad platform's side of the start: the privacy agreement, then the SDK account, the game
 * config and the channel, each step reported to the XMInitListener.
 */
public class XMMgr {
    /**
     * Holds "1" once the user agrees. Any other value, or no value at all, brings the dialog back.
     */
    private static final String KEY_AGREED = "XM_PRIVACY_AGREED";
    /**
     * A random UUID created once and kept, so the account request sends the same key on every
     * start.
     */
    private static final String KEY_DEVICE = "XM_DEVICE_KEY";
    /**
     * The wait before a failed channel request is tried again. The retries have no limit.
     */
    private static final int RETRY_MS = 3000;

    /**
     * Created lazily on first use. The privacy dialog reaches the same instance through
     * getInstance.
     */
    private static XMMgr mInstance;

    /**
     * Tied to the main looper, so channel retries run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private XMInitListener initListener;
    private boolean firstLaunch;
    /**
     * The notified flags let each listener callback fire at most once per afterInit, even when a
     * request repeats. configLoading stops a second fetch without a listener from starting while
     * one is still under way.
     */
    private boolean loginNotified, configNotified, channelNotified, configLoading;
    private JSONObject gameConfig;

    public static XMMgr getInstance() {
        if (mInstance == null) {
            mInstance = new XMMgr();
        }
        return mInstance;
    }

    /**
     * Runs the start steps. On the first run the privacy agreement shows first and agreeing is
     * remembered; later runs go on at once.
     */
    public void afterInit(Activity activity, XMInitListener listener) {
        initListener = listener;
        // Reset here so that a later afterInit, for example with a new listener, hears every step
        // again.
        loginNotified = configNotified = channelNotified = false;
        // Anything other than the stored "1" counts as a first launch.
        firstLaunch = !"1".equals(LocalDataUtil.getData(KEY_AGREED, ""));
        if (firstLaunch) {
            // Nothing more happens until the agree button calls onAgreed; on a first launch the
            // dialog is the only way forward.
            new PrivacyDialog().show(activity.getFragmentManager(), "privacy");
        } else {
            onAgreed(activity);
        }
    }

    /** Whether this start is the app's first (the agreement was asked for). */
    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    private void onAgreed(Activity activity) {
        LocalDataUtil.saveData(KEY_AGREED, "1");
        // Runs before any request and needs initListener, which afterInit has already set.
        initListener.AfterAgreed();
        // The account and config requests run side by side, and either can reply first.
        getXMAccount();
        getGameConfig(activity, null);
        GameEngineMgr.getInstance().startCheck();
    }

    /** Fetches the SDK account (user id and device id); the channel follows it. */
    public void getXMAccount() {
        String deviceKey = LocalDataUtil.getData(KEY_DEVICE, "");
        // An empty value means nothing was saved, since getData falls back to the empty string.
        if (deviceKey.isEmpty()) {
            deviceKey = UUID.randomUUID().toString();
            LocalDataUtil.saveData(KEY_DEVICE, deviceKey);
        }
        post("account", "deviceKey", deviceKey, new Reply() {
            @Override
            void ok(JSONObject data) throws JSONException {
                AppGlobalData.xmUserId = data.getString("userId");
                AppGlobalData.xmDeviceId = data.getString("deviceId");
                // With a null listener the ids are still stored, but the channel request never
                // starts, because it is started only from here.
                if (initListener != null && !loginNotified) {
                    loginNotified = true;
                    initListener.AfterLogin();
                    getChannel();
                }
            }
        });
    }

    private void getChannel() {
        post("channel", "deviceId", AppGlobalData.xmDeviceId, new Reply() {
            @Override
            void ok(JSONObject data) throws JSONException {
                AppGlobalData.channelCode = data.getString("channelCode");
                AppGlobalData.isNatureChannel = data.getBoolean("isNatureChannel");
                SceneAdSdk.getParams().setChannel(AppGlobalData.channelCode);
                if (initListener != null && !channelNotified) {
                    channelNotified = true;
                    initListener.AfterChannel();
                }
            }

            @Override
            void failed() {
                // Retries every 3 s for as long as the request fails, bad replies included.
                handler.postDelayed(XMMgr.this::getChannel, RETRY_MS);
            }
        });
    }

    /**
     * The game config fetched last, null before the first reply. A listener asks for a fresh
     * fetch and hears its outcome; without one a fetch starts only while none is kept or running.
     */
    public JSONObject getGameConfig(Activity activity, XMConfigLoadListener listener) {
        // With a config kept and no listener, nothing is sent and the kept config is returned at
        // once. With a listener, a new request goes out even while another is running.
        if (listener != null || (gameConfig == null && !configLoading)) {
            configLoading = true;
            post("gameConfig", "deviceId", AppGlobalData.xmDeviceId, new Reply() {
                @Override
                void ok(JSONObject data) throws JSONException {
                    configLoading = false;
                    // Replaces the cached config. A caller sees the new value only on a later
                    // call, because this method returns before the reply arrives.
                    gameConfig = data;
                    // The value is read as text, either a JSON string or a nested object's text,
                    // and Gson parses it into SplashConfig for the splash rule.
                    if (data.has("splashads_config")) {
                        AdManager.getInstance().getSplashRule().setSplashConfig(
                                JsonUtils.fromJson(data.getString("splashads_config"), SplashConfig.class));
                    }
                    if (initListener != null && !configNotified) {
                        configNotified = true;
                        initListener.AfterConfig();
                    }
                    if (listener != null) {
                        listener.Success(data);
                    }
                }

                @Override
                void failed() {
                    // Clears the flag so a later call without a listener can try again; no retry
                    // is scheduled here.
                    configLoading = false;
                    if (listener != null) {
                        listener.Error();
                    }
                }
            });
        }
        // Returns before any reply, so a call that starts a fetch gets null or the previous
        // config.
        return gameConfig;
    }

    private void post(String path, String key, String value, Reply reply) {
        JSONObject body = new JSONObject();
        try {
            body.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        OkHttpUtils.postString()
                .url(ServerSettings.adPlatformUrl() + path)
                .content(body.toString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.e("XMMgr " + path + " onError:" + e.getMessage());
                        reply.failed();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // A reply that isn't a JSON object, and a required field missing
                            // inside ok, both end up in failed.
                            reply.ok(new JSONObject(response));
                        } catch (JSONException e) {
                            LogUtil.e("XMMgr " + path + " bad reply:" + response);
                            reply.failed();
                        }
                    }
                });
    }

    /**
     * failed does nothing by default, so only the channel and config replies react to errors, and
     * a failed account request is not retried.
     */
    private abstract static class Reply {
        abstract void ok(JSONObject data) throws JSONException;

        void failed() {
        }
    }

    /** The privacy agreement: its text and an agree button. */
    public static class PrivacyDialog extends AgreementDialogFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.bulesky_privacy_dialog, container, false);
            // The activity is read before dismiss, so onAgreed still gets it while the dialog is
            // closing.
            view.findViewById(R.id.btn_privacy_agree).setOnClickListener(v -> {
                Activity activity = getActivity();
                dismiss();
                XMMgr.getInstance().onAgreed(activity);
            });
            return view;
        }
    }

    /**
     * AfterAgreed comes first, then AfterLogin and AfterConfig in either order; AfterChannel comes
     * only after AfterLogin.
     */
    public interface XMInitListener {
        void AfterAgreed();

        void AfterLogin();

        void AfterConfig();

        void AfterChannel();
    }

    /**
     * Each getGameConfig call that passes a listener ends in exactly one of these two.
     */
    public interface XMConfigLoadListener {
        void Success(JSONObject data);

        void Error();
    }
}
