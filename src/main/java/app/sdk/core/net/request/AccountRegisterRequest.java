/*
 * Posts the four fields to the "register" path through AccountNetRequest. The reply's "data"
 * JSONObject reaches onSuccess as it is, and any server or network failure reaches onFail with its
 * message.
 */
package app.sdk.core.net.request;

import com.telmeno.core.base.net.ICommonRequestListener;

/**
 * Registers an account with the real name and resident ID of its holder at the account server;
 * the listener gets the server's data or its message.
 */
public class AccountRegisterRequest {

    public void register(String account, String password, String realName, String idCard, ICommonRequestListener<Object> listener) {
        AccountNetRequest.post("register", AccountNetRequest.body("account", account, "password", password,
                "realName", realName, "idCard", idCard), listener::onSuccess, listener);
    }
}
