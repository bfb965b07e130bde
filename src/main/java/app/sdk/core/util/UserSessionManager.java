/*
 * Holds one session in memory; it is read from SharedPreferences when the singleton is first made
 * and written back by saveAccount. Tourist mode lives only in memory, so after a restart the
 * session holds the stored account, if there is one. resetSession clears memory only, while
 * clearSession clears memory and storage. Logged in means a non-empty token. Tourist and account
 * states exclude each other, because each entry point clears the other.
 */
package app.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;

/**
 * The anti-addiction session: the logged-in account (name, token, device id, adult or not, the
 * hours a minor may play today) or tourist mode. The account is kept in SharedPreferences, so a
 * later start logs in again with its token.
 */
public final class UserSessionManager {

    private static final String PREFS = "zenvario_session";

    private static volatile UserSessionManager instance;

    private String userName;
    private String token;
    private String userDeviceId;
    private int totalOnlineTime;
    private boolean adult;
    private boolean tourist;

    /**
     * Restores the last saved account; tourist is never stored, so it always starts false.
     */
    private UserSessionManager() {
        SharedPreferences sp = prefs();
        userName = sp.getString("userName", null);
        token = sp.getString("token", null);
        userDeviceId = sp.getString("deviceId", null);
        totalOnlineTime = sp.getInt("totalOnlineTime", 0);
        adult = sp.getBoolean("adult", false);
    }

    public static UserSessionManager getInstance() {
        if (instance == null) {
            synchronized (UserSessionManager.class) {
                if (instance == null) {
                    instance = new UserSessionManager();
                }
            }
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Keeps a logged-in account; the tourist mode ends. */
    public synchronized void saveAccount(String userName, String token, String deviceId, int totalOnlineTime, boolean isAdult) {
        this.userName = userName;
        this.token = token;
        this.userDeviceId = deviceId;
        this.totalOnlineTime = totalOnlineTime;
        this.adult = isAdult;
        this.tourist = false;
        // apply writes in the background; the getters return the fields set above at once.
        prefs().edit().putString("userName", userName).putString("token", token).putString("deviceId", deviceId)
                .putInt("totalOnlineTime", totalOnlineTime).putBoolean("adult", isAdult).apply();
    }

    /** Tourist mode: no account, the tourist limit applies. */
    public synchronized void enterTouristMode() {
        // Clears the account in memory only. The stored account stays and is loaded again on the
        // next process start.
        resetSession();
        tourist = true;
    }

    /** Forgets the session in memory. */
    public synchronized void resetSession() {
        userName = null;
        token = null;
        userDeviceId = null;
        totalOnlineTime = 0;
        adult = false;
        tourist = false;
    }

    /** Forgets the session, the stored account too. */
    public synchronized void clearSession() {
        resetSession();
        // Clears every key in this preferences file, not only the account fields.
        prefs().edit().clear().apply();
    }

    public boolean isLoggedIn() {
        // A null or empty token means not logged in, whatever userName holds, so saveAccount with
        // an empty token leaves the session logged out.
        return !TextUtils.isEmpty(token);
    }

    public boolean isTouristLoggedIn() {
        return tourist;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getUserDeviceId() {
        return userDeviceId;
    }

    /** The whole hours a minor may play today, as the login returned them. */
    public int getTotalOnlineTime() {
        return totalOnlineTime;
    }

    public boolean isAdult() {
        return adult;
    }
}
