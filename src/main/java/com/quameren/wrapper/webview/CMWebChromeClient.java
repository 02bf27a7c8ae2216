package com.quameren.wrapper.webview;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quameren.wrapper.Main;

/**
 * Answers the page's file inputs: CMWebView's image chooser opens once the camera may be used,
 * else the permission is asked for with request code 9500 (Main hands the answer back).
 */
public class CMWebChromeClient extends WebChromeClient {

    private final Main main;
    private final CMWebView webView;

    public CMWebChromeClient(Main main, CMWebView webView) {
        this.main = main;
        this.webView = webView;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        webView.filePathCallback = filePathCallback;
        if (ContextCompat.checkSelfPermission(main, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            webView.openImageChooser();
        } else {
            ActivityCompat.requestPermissions(main, new String[]{Manifest.permission.CAMERA}, 9500);
        }
        return true;
    }
}
