/*
 * Sends one of two login calls through AccountNetRequest, which differ only in whether the
 * password or the token is posted. The reply's "data" object is mapped with Gson into a
 * GameAccountLoginResponse for onSuccess, and failures reach onFail unchanged.
 */
package app.sdk.core.net.request;

import com.google.gson.Gson;
import com.telmeno.core.base.net.ICommonRequestListener;
import com.telmeno.core.net.decode.GameAccountLoginResponse;

/**
 * Logs an account in at the account server, with its password or with the token of an earlier
 * login; the listener gets the server's GameAccountLoginResponse or its message.
 */
public class AccountLoginRequest {

    private static final Gson GSON = new Gson();

    public void login(String user, String password, ICommonRequestListener<GameAccountLoginResponse> listener) {
        send("login", AccountNetRequest.body("account", user, "password", password), listener);
    }

    public void loginWithToken(String user, String token, ICommonRequestListener<GameAccountLoginResponse> listener) {
        send("loginWithToken", AccountNetRequest.body("account", user, "token", token), listener);
    }

    /**
     * The org.json "data" object is written back to JSON text so that Gson, not org.json, maps its
     * fields onto GameAccountLoginResponse.
     */
    private static void send(String path, org.json.JSONObject body, ICommonRequestListener<GameAccountLoginResponse> listener) {
        AccountNetRequest.post(path, body,
                data -> listener.onSuccess(GSON.fromJson(data.toString(), GameAccountLoginResponse.class)), listener);
    }
}
