/*
 * Adapts the SDK's AbstractNetRequest to the account server. post builds a request on one shared
 * Volley queue, body assembles the JSON payload, and createRequest turns both into a Volley
 * request whose body is encrypted and whose reply is decrypted and unwrapped. Server code 0 counts
 * as success. Any other code becomes a StarbabaServerError, and a reply that can't be decrypted or
 * parsed becomes a ParseError; both reach the fail callback.
 */
package app.sdk.core.net.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.blankj.utilcode.util.Utils;
import com.telmeno.core.base.net.AbstractNetRequest;
import com.telmeno.core.base.net.ICommonRequestListener;
import com.telmeno.core.base.net.ServerSettings;
import com.telmeno.core.base.net.StarbabaServerError;
import com.telmeno.core.encode.EncodeUtils;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the anti-addiction account server: the JSON body AES-encrypted, the device header as
 * Authorization; the reply decrypted, its "data" object delivered when "code" is 0, else its "msg".
 */
final class AccountNetRequest extends AbstractNetRequest<AccountNetRequest, JSONObject> {

    /**
     * Created on the first post and then shared by every account request; creation is guarded by
     * the class lock in post.
     */
    private static RequestQueue requestQueue;

    private AccountNetRequest(Builder builder) {
        super(builder);
        // Set after super, so the parser below compares the reply's "code" against 0.
        mSuccessCode = 0;
    }

    /** Posts body to the account server's path; a failure reaches listener.onFail with its message. */
    static void post(String path, JSONObject body, Response.Listener<JSONObject> success, ICommonRequestListener<?> listener) {
        synchronized (AccountNetRequest.class) {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(Utils.getApp());
            }
        }
        // When the error has no message, the listener gets a fixed fallback text rather than null.
        new Builder(requestQueue).url(ServerSettings.accountUrl() + path).json(body).success(success)
                .fail(error -> listener.onFail(error.getMessage() != null ? error.getMessage() : "网络异常，请稍后重试"))
                .build().request();
    }

    /** The JSON object of the given keys and values. */
    static JSONObject body(String... keysAndValues) {
        JSONObject body = new JSONObject();
        try {
            // Arguments are read as key, value pairs: body("account", "a", "password", "p") gives
            // {"account":"a","password":"p"}. A null value leaves its key out, since org.json's
            // put removes the key on null.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // put with a non-null key never fails for strings
        }
        return body;
    }

    @Override
    public Request<?> createRequest(String headerStr, JSONObject body) {
        // The body's JSON text is encrypted before it becomes the request body.
        Request<?> request = new JsonRequest<JSONObject>(mMethod, mRequestUrl, EncodeUtils.encryptAesBody(body.toString()), mListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // Authorization, holding headerStr, is the only header sent.
                return Collections.singletonMap("Authorization", headerStr);
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Volley runs this on its worker thread: the raw bytes are read as UTF-8,
                    // decrypted and then parsed, and any exception on the way becomes the
                    // ParseError below.
                    JSONObject reply = new JSONObject(EncodeUtils.decryptAesBody(new String(response.data, StandardCharsets.UTF_8)));
                    // optInt gives 0 when "code" is missing, so a reply without a code passes as
                    // success.
                    if (reply.optInt("code") != mSuccessCode) {
                        StarbabaServerError error = new StarbabaServerError();
                        error.setErrorCode(reply.optInt("code"));
                        error.setMessage(reply.optString("msg"));
                        return Response.error(error);
                    }
                    JSONObject data = reply.optJSONObject("data");
                    // A missing "data" object is replaced by an empty one, so the success callback
                    // always gets a non-null object.
                    return Response.success(data != null ? data : new JSONObject(), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        // no retry: a register or login is sent once
        request.setRetryPolicy(mDefaultRetryPolicy != null ? mDefaultRetryPolicy : new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }

    /**
     * Binds the app context from Utils and the shared queue; build is the only way to get an
     * AccountNetRequest, since its constructor is private.
     */
    private static final class Builder extends AbstractNetRequestBuilder<AccountNetRequest, JSONObject> {

        Builder(RequestQueue queue) {
            super(Utils.getApp(), queue);
        }

        @Override
        public AccountNetRequest build() {
            return new AccountNetRequest(this);
        }
    }
}
