/*
 * Shows short toasts through the application context from Utils.getApp, so callers need no
 * Context; the single shared instance holds no state.
 */
package zenvario.sdk.common.utils;

import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

/**
 * Short toasts of the anti-addiction dialogs (called on the main thread).
 */
public final class ToastUtils {

    private static final ToastUtils INSTANCE = new ToastUtils();

    private ToastUtils() {
    }

    public static ToastUtils getInstance() {
        return INSTANCE;
    }

    public void show(String message) {
        Toast.makeText(Utils.getApp(), message, Toast.LENGTH_SHORT).show();
    }
}
