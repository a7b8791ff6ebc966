/*
 * Shows a web page in a WebView with JavaScript enabled, covering the load with a progress HUD.
 * When a page finishes loading, the HUD is dismissed and the WebView made visible.
 */
package com.jaltanex.vdmpro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltanex.vdmpro.Helpers.ProgressHud;
import com.jaltanex.vdmpro.R;

public class WebFragment extends Fragment {

    /**
     * Created in onViewCreated and dismissed by the WebViewClient once a page has loaded.
     */
    private ProgressHud loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Init ProgressDialog
        loadingDialog = ProgressHud.create(
                getActivity(), null, true, false, null);

        // Load the page
        WebView webView = view.findViewById(R.id.webView);
        webView.loadUrl("https://vimeo.com/");

        // Enable javascript
        webView.getSettings().setJavaScriptEnabled(true);

        // Set webview Client
        webView.setWebViewClient(new WebViewClient() {
            // Called on the UI thread after each page finishes loading, so it also runs for later
            // navigations in the same WebView.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingDialog.dismiss();
                webView.setVisibility(View.VISIBLE);
            }
        });
    }
}
