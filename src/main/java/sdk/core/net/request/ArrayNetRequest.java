/*
 * Sends Volley requests whose JSON object body is AES-encrypted and whose reply is decrypted,
 * unwrapped from a code/msg/data envelope and parsed as a JSON array. The builder fills in a
 * missing body and rejects a missing URL, then createRequest wraps everything in
 * EncryptedJsonRequest with a retry policy. On the way back, parseNetworkResponse decrypts the raw
 * bytes, deliverResponse checks the envelope code, and the listener lambda turns the data string
 * into a JSONArray. Results reach mListener through notifyResponse; server codes and parse
 * failures reach mErrorListener through notifyError.
 */
package sdk.core.net.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.telmeno.core.base.net.AbstractNetRequest;
import com.telmeno.core.base.net.StarbabaServerError;
import com.telmeno.core.base.utils.log.LogUtils;
import com.telmeno.core.encode.EncodeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ArrayNetRequest extends AbstractNetRequest<ArrayNetRequest, JSONArray> {

    public ArrayNetRequest(AbstractNetRequestBuilder<ArrayNetRequest, JSONArray> builder) {
        super(builder);
        // Set after super(builder), so for every ArrayNetRequest a reply counts as success only
        // when its "code" equals 0.
        mSuccessCode = 0;
    }

    @Override
    public Request<?> createRequest(final String headerStr, JSONObject bodyObject) {

        // headerStr becomes the Authorization token, and both callbacks capture it so the result
        // logs can show it.
        Request<?> request = new EncryptedJsonRequest(mMethod, mRequestUrl, bodyObject, headerStr, response -> notifyResponse(headerStr, response), error -> notifyError(headerStr, error), mSuccessCode);
        // Without a supplied policy this allows a 30000 ms timeout and one retry, using Volley's
        // default backoff multiplier.
        if (mDefaultRetryPolicy == null) {
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        } else {
            request.setRetryPolicy(mDefaultRetryPolicy);
        }

        if (LogUtils.isLogEnable()) {
            LogUtils.logv("xmscenesdk_NET_REQUEST", "============================");
            LogUtils.logv("xmscenesdk_NET_REQUEST", "发起请求");
            LogUtils.logv("xmscenesdk_NET_REQUEST", "Method:" + mMethod);
            LogUtils.logv("xmscenesdk_NET_REQUEST", "RequestUrl:" + mRequestUrl);
            // Logs mRequestArray when one is set, otherwise mRequestData.
            LogUtils.logv("xmscenesdk_NET_REQUEST", mRequestArray != null ? "RequestArray:" + mRequestArray.toString() : "RequestData:" + (mRequestData == null ? "" : mRequestData.toString()));
            LogUtils.logv("xmscenesdk_NET_REQUEST", "hearerStr:" + headerStr);
            LogUtils.logv("xmscenesdk_NET_REQUEST", "============================");
        }
        return request;
    }

    private void notifyResponse(String headerStr, JSONArray response) {

        if (LogUtils.isLogEnable()) {
            LogUtils.logv("xmscenesdk_NET_REQUEST", "============================");
            LogUtils.logv("xmscenesdk_NET_REQUEST", "拿到结果");
            LogUtils.logv("xmscenesdk_NET_REQUEST", "Method:" + mMethod);
            LogUtils.logv("xmscenesdk_NET_REQUEST", "RequestUrl:" + mRequestUrl);
            LogUtils.logv("xmscenesdk_NET_REQUEST", "RequestData:" + (mRequestData == null ? "" : mRequestData.toString()));
            LogUtils.logv("xmscenesdk_NET_REQUEST", "hearerStr:" + headerStr);
            LogUtils.logv("xmscenesdk_NET_REQUEST", "Response:" + (response == null ? "" : response.toString()));
            LogUtils.logv("xmscenesdk_NET_REQUEST", "============================");
        }
        // With no listener registered, the parsed array is dropped after logging.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    private void notifyError(String headerStr, VolleyError error) {
        if (LogUtils.isLogEnable()) {
            LogUtils.logv("xmscenesdk_NET_REQUEST", "============================");
            LogUtils.logv("xmscenesdk_NET_REQUEST", "拿到结果");
            LogUtils.logv("xmscenesdk_NET_REQUEST", "Method:" + mMethod);
            LogUtils.logv("xmscenesdk_NET_REQUEST", "RequestUrl:" + mRequestUrl);
            LogUtils.logv("xmscenesdk_NET_REQUEST", "RequestData:" + (mRequestData == null ? "" : mRequestData.toString()));
            LogUtils.logv("xmscenesdk_NET_REQUEST", "hearerStr:" + headerStr);
            LogUtils.logv("xmscenesdk_NET_REQUEST", "Response:" + (error == null ? "" : error.getMessage()));
            LogUtils.logv("xmscenesdk_NET_REQUEST", "============================");
        }

        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }

    /**
     * Uses the raw JsonRequest type because the value passes through as a decrypted String and
     * only becomes a JSONArray in the listener lambda.
     */
    public static class EncryptedJsonRequest extends JsonRequest {

        public int successCode = 0;
        public String authToken;

        public EncryptedJsonRequest(int method, String url, JSONObject bodyObj, String authToken, Response.Listener<JSONArray> listener, Response.ErrorListener errorlistener, int successCode) {
            // bodyObj must be non-null because toString() is called on it. The lambda parses the
            // unwrapped data string, and a malformed array is reported through errorlistener as a
            // VolleyError.
            super(method, url, EncodeUtils.encryptAesBody(bodyObj.toString()), response -> {
                if (listener != null) {
                    try {
                        listener.onResponse(new JSONArray((String) response));
                    } catch (JSONException e) {
                        errorlistener.onErrorResponse(new VolleyError(e));
                    }
                }
            }, errorlistener);
            if (LogUtils.isLogEnable()) {
                // Encrypts the body a second time just to log the ciphertext.
                LogUtils.logv("xmscenesdk_NET_REQUEST", "requestBody:" + EncodeUtils.encryptAesBody(bodyObj.toString()));
            }
            this.successCode = successCode;
            this.authToken = authToken;
            // If authToken does not parse as a JSON object, the exception is swallowed and the
            // string is sent unchanged.
            try {
                // Signed headers are sent without the device id
                JSONObject authobj = new JSONObject(authToken);
                if (authobj.has("signatureD")) {
                    authobj.remove("deviceId");
                    this.authToken = authobj.toString();
                }
            } catch (JSONException e) {

            }
        }

        @Override
        public Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                // Decodes the bytes with the platform default charset before decrypting. Any
                // failure, including in decryption, becomes a ParseError.
                return Response.success(EncodeUtils.decryptAesBody(new String(response.data)),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        public String getBodyContentType() {
            return "application/json;charset=UTF-8";
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // A non-empty token replaces the default headers entirely. A null or empty token falls
            // back to super.getHeaders().
            if (!TextUtils.isEmpty(authToken)) {
                HashMap<String, String> header = new HashMap<>();
                header.put("Authorization", authToken);
                return header;
            }
            return super.getHeaders();
        }

        @Override
        public void deliverResponse(Object response) {
            String responseStr = (String) response;
            LogUtils.logi("NetResponse", "full response : " + responseStr);
            try {
                // For example, {"code":0,"data":[1,2]} passes the string "[1,2]", which the lambda
                // parses into a two-element array. optInt yields 0 when "code" is absent, so an
                // envelope without a code also counts as success. A missing "data" becomes "",
                // which then fails JSONArray parsing.
                JSONObject jsonObject = new JSONObject(responseStr);
                int code = jsonObject.optInt("code");
                if (code == successCode) {
                    super.deliverResponse(jsonObject.optString("data"));
                } else {
                    String msg = jsonObject.optString("msg");
                    StarbabaServerError error = new StarbabaServerError();
                    error.setErrorCode(code);
                    error.setMessage(msg);
                    deliverError(error);
                }
            } catch (Exception e) {
                if (LogUtils.isLogEnable()) {
                    e.printStackTrace();
                }
                // Reached when the decrypted text is not a JSON object. The original stack trace
                // is copied onto the ParseError.
                ParseError error = new ParseError(e);
                error.setStackTrace(e.getStackTrace());
                deliverError(error);
            }
        }
    }

    /**
     * Raw builder type, whose build() returns a fully configured ArrayNetRequest.
     */
    public static class ArrayNetRequestBuilder extends AbstractNetRequestBuilder {

        public ArrayNetRequestBuilder(Context context, RequestQueue queue) {
            super(context, queue);
        }

        @Override
        public AbstractNetRequest build() {
            // Ensures mRequestData is never null once build() succeeds.
            if (mRequestData == null) {
                mRequestData = new JSONObject();
            }
            // A missing URL fails here at build time instead of when the request is sent.
            if (mRequestUrl == null) {
                throw new IllegalArgumentException("Net request argument is null");
            }

            return new ArrayNetRequest(this);
        }
    }
}
