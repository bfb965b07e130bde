package app.sdk.core.state.listener;

import com.telmeno.core.login.dialogs.BaseAntiDialog;

/**
 * Told by ZenvaRioStateManager when a limit of the anti-addiction rules applies to the session.
 */
public interface ZenvaRioStateListener {

    /** A minor has little play time left today. */
    BaseAntiDialog showRemainingTimeDialog();

    /** A minor's play time for today is used up. */
    void showDailyLimitDialog();

    /** A tourist's play time is used up. */
    void showTouristTimeoutDialog();

    /** A minor may not play now. */
    void showMinorDialog();

    /** A minor plays in the hours closed to minors. */
    void showHourlyLimitDialog();
}
