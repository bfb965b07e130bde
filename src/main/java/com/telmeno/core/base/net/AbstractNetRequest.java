/*
 * Base for the SDK's server calls, built with a self-typed builder. A subclass builder collects
 * the URL, JSON body, retry policy and the success and error listeners. build() passes the builder
 * to the request constructor, which copies those fields. request() then asks the subclass for its
 * concrete Volley request, passing a newly built JSON header of device id, product id, channel and
 * timestamp, and adds that request to the queue.
 */
package com.telmeno.core.base.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.telmeno.core.adcore.core.SceneAdSdk;
import com.telmeno.core.base.utils.device.Machine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the SDK's server requests: a builder collects address, body and listeners; request()
 * makes the Volley request of the subclass with the device header and adds it to the queue.
 *
 * @param <T> the request class
 * @param <R> what the listener receives
 */
public abstract class AbstractNetRequest<T extends AbstractNetRequest<T, R>, R> {

    protected final Context mContext;
    protected final RequestQueue mRequestQueue;
    /**
     * mSuccessCode and mRequestArray are not set from the builder; they hold 0 and null unless a
     * subclass assigns them.
     */
    protected int mSuccessCode;
    protected int mMethod;
    protected String mRequestUrl;
    protected JSONObject mRequestData;
    protected JSONArray mRequestArray;
    protected DefaultRetryPolicy mDefaultRetryPolicy;
    protected Response.Listener<R> mListener;
    protected Response.ErrorListener mErrorListener;

    /**
     * Copies each builder field once, so reassigning a builder field afterwards does not reach a
     * request that is already built.
     */
    protected AbstractNetRequest(AbstractNetRequestBuilder<T, R> builder) {
        mContext = builder.mContext;
        mRequestQueue = builder.mRequestQueue;
        mMethod = builder.mMethod;
        mRequestUrl = builder.mRequestUrl;
        mRequestData = builder.mRequestData;
        mDefaultRetryPolicy = builder.mDefaultRetryPolicy;
        mListener = builder.mListener;
        mErrorListener = builder.mErrorListener;
    }

    /** The Volley request that sends body with headerStr as its Authorization header. */
    public abstract Request<?> createRequest(String headerStr, JSONObject body);

    /** Sends the request with the device header. */
    public void request() {
        // The header is rebuilt on every call, so sending twice gives two different timestamps.
        // mRequestData may be null, and the subclass decides what a null body means.
        mRequestQueue.add(createRequest(getHeaderStr(), mRequestData));
    }

    /** The device header: Android id, product id, channel and the time of the request. */
    protected String getHeaderStr() {
        JSONObject header = new JSONObject();
        // Each put can throw the checked JSONException. A null value, such as an Android id that
        // could not be read, removes that key instead of storing it.
        try {
            header.put("deviceId", Machine.getAndroidId(mContext));
            header.put("prdId", SceneAdSdk.getPrdid());
            header.put("channel", SceneAdSdk.getCurChannel());
            header.put("timestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            // put with a non-null key only fails for non-finite numbers
        }
        return header.toString();
    }

    public abstract static class AbstractNetRequestBuilder<T extends AbstractNetRequest<T, R>, R> {

        protected final Context mContext;
        protected final RequestQueue mRequestQueue;
        /**
         * Requests default to POST; the builder shown has no setter for the method.
         */
        protected int mMethod = Request.Method.POST;
        protected String mRequestUrl;
        protected JSONObject mRequestData;
        protected DefaultRetryPolicy mDefaultRetryPolicy;
        protected Response.Listener<R> mListener;
        protected Response.ErrorListener mErrorListener;

        protected AbstractNetRequestBuilder(Context context, RequestQueue queue) {
            mContext = context;
            mRequestQueue = queue;
        }

        /**
         * The setters return this so calls chain, e.g.
         * builder.url(u).json(body).success(l).fail(e).build().
         */
        public AbstractNetRequestBuilder<T, R> url(String url) {
            mRequestUrl = url;
            return this;
        }

        public AbstractNetRequestBuilder<T, R> json(JSONObject data) {
            mRequestData = data;
            return this;
        }

        public AbstractNetRequestBuilder<T, R> success(Response.Listener<R> listener) {
            mListener = listener;
            return this;
        }

        public AbstractNetRequestBuilder<T, R> fail(Response.ErrorListener errorListener) {
            mErrorListener = errorListener;
            return this;
        }

        /**
         * Declared with the raw type; each subclass builds its own request class from this
         * builder.
         */
        public abstract AbstractNetRequest build();
    }
}
