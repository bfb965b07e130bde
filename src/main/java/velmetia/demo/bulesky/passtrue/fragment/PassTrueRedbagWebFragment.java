/*
 * Builds the first tab's page in code, with no layout: a new WebView with DOM storage on, a plain
 * WebViewClient, the native bridge bound, and then the game's index.html loaded from the
 * hot-update address.
 */
package velmetia.demo.bulesky.passtrue.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import velmetia.demo.bulesky.bridge.NativeBridge;
import velmetia.demo.bulesky.global.AppConfigDef;

/** Tab 0: the game's web page, joined to the app through NativeBridge. */
public class PassTrueRedbagWebFragment extends Fragment {

    public static PassTrueRedbagWebFragment createInstance() {
        return new PassTrueRedbagWebFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.getSettings().setDomStorageEnabled(true);
        // With a client set, links the page follows load inside this view rather than being handed
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        NativeBridge.bind(webView);
        // hotUpdateUrl is joined to the file name with no separator, so its value must end with a
        // slash.
        webView.loadUrl(AppConfigDef.hotUpdateUrl + "index.html");
        return webView;
    }
}
