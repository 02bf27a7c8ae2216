/*
 * A WebView that must be created with a Main activity as its context, with JavaScript and DOM
 * storage on and an app tag added to the user agent. It loads a home URL built from app properties
 * and the device locale. It passes page events to eventHandler and records the last failure in
 * loadStatus. It also answers a page's file request: openImageChooser offers gallery and camera
 * apps through a chooser started with request code 8500, and onActivityResult hands the picked or
 * captured image URI to the pending filePathCallback and then clears that callback and
 * cameraPhotoPath.
 */
package com.quameren.wrapper.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.quameren.wrapper.Main;
import com.quameren.wrapper.MainApplication;
import com.quameren.wrapper.indonesiancupid.R;

import com.quameren.wrapper.util.WebLanguage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * WebView customized for the app. Public methods allow us to control certain actions (e.g. open image chooser).
 */

public class CMWebView extends WebView {

    /**
     * Set by casting the constructor's context, so any context that is not a Main throws
     * ClassCastException during construction.
     */
    public Main mainActivity;
    /**
     * The page's pending file request; while null, onActivityResult does nothing.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Content URI string of the file prepared for the camera, used as the result when the chooser
     * returns no content URI.
     */
    public String cameraPhotoPath;
    /**
     * Set to true by every onPageFinished call and never reset here.
     */
    public boolean firstLoadFinished;
    public CMWebViewEventHandler eventHandler;

    /**
     * Starts as "ok"; showError sets "error" and showOfflinePage sets "offline", and nothing here
     * sets it back.
     */
    public String loadStatus = "ok";

    public CMWebView(Context context) {
        super(context);
        initSettings(context);
    }

    public CMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings(context);
    }

    public CMWebView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettings(context);
    }

    public final void initSettings(Context context) {
        // The cast also means a context that is not a Main throws here.
        mainActivity = (Main) context;
        final WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        // allow local storage of data
        settings.setDomStorageEnabled(true);

        // Override user agent to identify us
        settings.setUserAgentString(settings.getUserAgentString() + " CupidWrapper_android_3.1.4.2376");
    }

    public void loadHomeUrl() {
        Properties props = MainApplication.properties;
        WebLanguage webLang = new WebLanguage();
        String lang = webLang.getLanguage(Locale.getDefault(), props);
        String langCode = lang.equals("en") ? "" : lang;

        String url = "https://" + props.getProperty("appServer") + "/" + langCode;
        this.loadUrl(url);
    }

    public boolean isFirstLoadFinished() {
        return firstLoadFinished;
    }

    private void setFirstLoadFinished(boolean firstLoadFinished) {
        this.firstLoadFinished = firstLoadFinished;
    }

    public void setEventHandler(CMWebViewEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * eventHandler must be set first, as must be true for every method here that notifies it, or
     * the call throws NullPointerException.
     */
    public void notifyUrlChanged(Uri url){
        eventHandler.onNewPage(url.toString());
    }

    public void onPageFinished(Uri url) {
        this.setFirstLoadFinished(true);
        // The flag was just set, so the handler always receives true here.
        eventHandler.onFirstLoadFinished(url, this.isFirstLoadFinished());
    }

    public void showError(Uri url) {
        // Loading is stopped before the status changes and the handler is told, so the failed page
        // does not keep loading behind the error view.
        this.stopLoading();
        this.loadStatus = "error";
        eventHandler.showError(url);
    }

    public void showOfflinePage(Uri url) {
        this.stopLoading();
        this.loadStatus = "offline";
        this.eventHandler.showOffline(url);
    }

    public void openImageChooser() {

        List<Intent> intentList = new ArrayList<>();

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Adds one copy of the pick intent for each app that can pick from external images, each
        // bound to that app's package.
        addIntentsForPackages(mainActivity,intentList,pickIntent);

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePhotoIntent.resolveActivity(mainActivity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Log.e("CMWrapper-CMWebView", "Unable to create Image File", ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The same provider URI is stored as a string for onActivityResult and also given
                // to the camera as its output location.
                cameraPhotoPath = FileProvider.getUriForFile(mainActivity, "com.quameren.wrapper.indonesiancupid.provider", photoFile).toString();
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mainActivity, "com.quameren.wrapper.indonesiancupid.provider", photoFile));
                addIntentsForPackages(mainActivity,intentList,takePhotoIntent);
            }
        }

        Intent chooserIntent = null;
        if (intentList.size() > 0){
            // The last intent becomes the chooser's main target and the rest are offered as
            // initial intents; with three intents, the third is wrapped and the first two are
            // extra. Camera intents are added last, so a camera app is the main target when one
            // was added.
            chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), mainActivity.getString(R.string.photo_intent_chooser_title));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,intentList.toArray(new Parcelable[intentList.size()]));
        } else {
            // No app can give a photo: the page's file request is answered with nothing.
            onActivityResult(Activity.RESULT_CANCELED, null);
            return;
        }
        mainActivity.startActivityForResult(chooserIntent,8500);
    }

    /**
     * Adds to targetList and returns that same list; if no activity resolves, nothing is added,
     * and two activities in one package give two identical copies.
     */
    public static List<Intent> addIntentsForPackages(Context c, List<Intent> targetList, Intent intent) {

        List<ResolveInfo> allApps = c.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo app : allApps) {
            String packageName = app.activityInfo.packageName;
            Intent i = new Intent(intent);
            i.setPackage(packageName);
            targetList.add(i);
        }
        return targetList;
    }

    /**
     * Any result code other than RESULT_OK delivers null to the page.
     */
    public void onActivityResult(int resultCode, Intent data) {
        if (filePathCallback == null) {
            return;
        }
        Uri[] results = null;
        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            // The camera file is preferred when there is no data, no data URI, or a scheme other
            // than "content"; a gallery's content URI is used as it is, while a camera that
            // returns no data falls back to cameraPhotoPath.
            if ((data == null || data.getData() == null || !data.getData().getScheme().contentEquals("content")) && cameraPhotoPath != null) {
                // If there is no data or its scheme is not content://, use the camera photo.
                results = new Uri[]{Uri.parse(cameraPhotoPath)};
            } else if (data != null) {
                // Otherwise use the returned data, if any.
                String dataString = data.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // The callback is answered once and then cleared, so a later result cannot reach an old
        // request, and the camera path is dropped with it.
        filePathCallback.onReceiveValue(results);
        filePathCallback = null;
        cameraPhotoPath = null;

    }

    public void onRequestPermissionsResult(int[] grantResults){

        // Only the first grant result is checked; an empty array counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openImageChooser();
        } else {
            Toast.makeText(mainActivity, mainActivity.getString(R.string.permissions_not_granted_toast), Toast.LENGTH_LONG).show();
            onActivityResult(Activity.RESULT_CANCELED, null);
        }
    }

    public final File createImageFile() throws IOException {
        // Uses the default locale and second resolution; createTempFile adds its own random part,
        // so two files made in the same second still get different names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }
}
