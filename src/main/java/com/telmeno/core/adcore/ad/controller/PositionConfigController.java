/*
 * All three requests go through get, which prefixes the ad platform URL, sends an uncached GET on
 * one Volley queue and parses the reply with fastjson. A per-request adapter then maps "data" onto
 * a bean. requestPositionConfig also stores the position and global configs in PositionConfigCache
 * before its listener is called; the other two only map "data". The queue is created once, from
 * the application context, on the first getInstance call.
 */
package com.telmeno.core.adcore.ad.controller;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telmeno.core.adcore.ad.data.HighEcpmPositionConfigBean;
import com.telmeno.core.adcore.ad.data.PositionConfigBean;
import com.telmeno.core.adcore.ad.data.PreLoadBean;
import com.telmeno.core.adcore.ad.loader.cache.PositionConfigCache;
import com.telmeno.core.adcore.ad.loader.config.GlobalConfigBean;
import com.telmeno.core.base.net.ICommonRequestListener;
import com.telmeno.core.base.net.ServerSettings;
import com.telmeno.core.base.utils.log.LogUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the ad platform's configs: a position's config (with the global config), the preload
 * config and the high-eCPM pool config (with the bottom pool's). Replies are
 * {"code":0,"data":...}; any other code, or no reply, reaches onFail. Listeners are called on the
 * main thread.
 */
public class PositionConfigController {
    private static final String LOG_TAG = "xmscenesdk_AD_CONFIG";
    private static volatile PositionConfigController instance;
    /**
     * Built from the application context, so the singleton keeps no reference to an activity.
     */
    private final RequestQueue queue;

    private PositionConfigController(Context context) {
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Only the first call's context is used; once the instance exists, later contexts are ignored.
     */
    public static PositionConfigController getInstance(Context context) {
        if (instance == null) {
            synchronized (PositionConfigController.class) {
                if (instance == null) {
                    instance = new PositionConfigController(context);
                }
            }
        }
        return instance;
    }

    /** On success the config, and the global config sent with it, are kept by PositionConfigCache. */
    public void requestPositionConfig(String adPosId, ICommonRequestListener<PositionConfigBean> listener) {
        // The id is URL-encoded as UTF-8; a null id is sent as the text "null" because of
        // String.valueOf.
        String path = "position?adPosId=" + URLEncoder.encode(String.valueOf(adPosId), StandardCharsets.UTF_8);
        get(path, new ICommonRequestListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject reply) {
                // bindItems runs right after mapping, so every item knows its position id, crowd
                // and bid flag before the bean is cached or handed out.
                PositionConfigBean bean = reply.getObject("data", PositionConfigBean.class).bindItems();
                GlobalConfigBean global = reply.getObject("globalConfig", GlobalConfigBean.class);
                // Both configs are saved before the listener runs, so the listener already finds
                // them in PositionConfigCache.
                PositionConfigCache.saveGlobalConfig(global);
                PositionConfigCache.savePositionConfig(adPosId, bean);
                listener.onSuccess(bean);
            }

            @Override
            public void onFail(String message) {
                listener.onFail(message);
            }
        });
    }

    public void requestPreLoadConfig(ICommonRequestListener<PreLoadBean> listener) {
        get("preload", data(PreLoadBean.class, listener));
    }

    public void requestHighEcpmConfig(ICommonRequestListener<HighEcpmPositionConfigBean> listener) {
        get("highEcpmPool", data(HighEcpmPositionConfigBean.class, listener));
    }

    /**
     * Adapter for the plain requests: it maps the reply's "data" onto type and passes failures
     * through unchanged.
     */
    private static <T> ICommonRequestListener<JSONObject> data(Class<T> type, ICommonRequestListener<T> listener) {
        return new ICommonRequestListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject reply) {
                listener.onSuccess(reply.getObject("data", type));
            }

            @Override
            public void onFail(String message) {
                listener.onFail(message);
            }
        };
    }

    private void get(String path, ICommonRequestListener<JSONObject> listener) {
        String url = ServerSettings.adPlatformUrl() + path;
        LogUtils.logd(LOG_TAG, "request " + url);
        // Volley's one-argument StringRequest is a GET, and its callbacks run on the main thread.
        StringRequest request = new StringRequest(url, response -> {
            JSONObject reply;
            try {
                // A reply that isn't valid JSON goes to onFail with fastjson's message instead of
                // throwing on the main thread.
                reply = JSON.parseObject(response);
            } catch (RuntimeException e) {
                listener.onFail("bad reply: " + e.getMessage());
                return;
            }
            // Success needs a parsed object, code 0 and a non-null "data". getIntValue reads a
            // missing code as 0.
            if (reply != null && reply.getIntValue("code") == 0 && reply.get("data") != null) {
                listener.onSuccess(reply);
            } else {
                // The message is the reply's "msg", which is null when the server sent none.
                listener.onFail(reply == null ? "empty reply" : reply.getString("msg"));
            }
        }, error -> listener.onFail(String.valueOf(error)));
        // Caching is off, so every call reaches the server instead of Volley's disk cache.
        request.setShouldCache(false);
        queue.add(request);
    }
}
