package com.quameren.wrapper.webview;

import android.net.Uri;

/**
 * What CMWebView tells its screen about the pages it loads.
 */
public interface CMWebViewEventHandler {
    void showOffline(Uri offlineUrl);

    void showSPA(Uri url);

    void onNewPage(String target);

    void onFirstLoadFinished(Uri url, boolean isSplashPage);

    void showError(Uri errorUrl);
}
