/*
 * All state is static. bind enables JavaScript, installs a new bridge object under JS_NAME and
 * keeps the WebView weakly. Calls in both directions reach the main thread through onMain, which
 * runs the task directly when already there and posts it otherwise.
 */
package velmetia.demo.bulesky.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import velmetia.demo.bulesky.manager.GameEngineMgr;
import velmetia.demo.bulesky.utils.LogUtil;

/**
 * Joins the game page's WebView and GameEngineMgr: loadJSFunc runs JS in the page, and the page
 * calls window.NativeBridge.gameReady() once it has loaded.
 */
public class NativeBridge {
    public static final String JS_NAME = "NativeBridge";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Weak, so the bridge does not keep a discarded WebView alive. Once the WebView is gone,
     * loadJSFunc logs and drops the call.
     */
    private static WeakReference<WebView> webView;

    /** The game page's WebView: JavaScript on, this bridge in it, and the target of loadJSFunc. */
    public static void bind(WebView view) {
        view.getSettings().setJavaScriptEnabled(true);
        view.addJavascriptInterface(new NativeBridge(), JS_NAME);
        // Each bind replaces the target, so only the last bound WebView receives loadJSFunc.
        webView = new WeakReference<>(view);
    }

    public static void loadJSFunc(String js) {
        WebView view = webView == null ? null : webView.get();
        if (view == null) {
            LogUtil.e("NativeBridge::loadJSFunc->no game page: " + js);
            return;
        }
        onMain(() -> view.evaluateJavascript(js, null));
    }

    /** Called by the page (on the WebView's thread) when the game is ready. */
    @JavascriptInterface
    public void gameReady() {
        // JavaScript interface methods are not called on the main thread, so the call hops there
        // before touching GameEngineMgr.
        onMain(() -> GameEngineMgr.getInstance().setGameReady());
    }

    private static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
