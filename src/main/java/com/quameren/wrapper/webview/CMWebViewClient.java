package com.quameren.wrapper.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quameren.wrapper.Main;
import com.quameren.wrapper.network.ConnectivityChangeReceiver;

/**
 * Hands the page events of the web view on to CMWebView.
 */
public class CMWebViewClient extends WebViewClient {

    private final Main main;
    private final CMWebView webView;

    public CMWebViewClient(Main main, CMWebView webView) {
        this.main = main;
        this.webView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        webView.notifyUrlChanged(Uri.parse(url));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // A page that failed finishes too: it stays on the error or offline layout until a button
        // sets the status back to "ok".
        if ("ok".equals(webView.loadStatus)) {
            webView.onPageFinished(Uri.parse(url));
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        ConnectivityManager connectivityManager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (ConnectivityChangeReceiver.isConnected(connectivityManager)) {
            webView.showError(Uri.parse(failingUrl));
        } else {
            webView.showOfflinePage(Uri.parse(failingUrl));
        }
    }
}
