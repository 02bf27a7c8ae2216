/*
 * Hosts the app's web content in one activity. It wires a CMWebView to its clients and JavaScript
 * bridges, picks the first URL from the launching intent's extras, and switches between five
 * full-screen layouts (splash, web view, error, offline, loading) as the web view reports events
 * through the CMWebViewEventHandler callbacks. Later intents go through onNewIntent using the same
 * extra keys. Activity and permission results are forwarded to the web view by request code. A
 * connectivity receiver is registered in onCreate and unregistered in onDestroy, and the web view
 * is configured only when Google Play services report success at creation.
 */
package com.quameren.wrapper

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Button

import com.quameren.wrapper.indonesiancupid.BuildConfig
import com.quameren.wrapper.indonesiancupid.R
import com.quameren.wrapper.js.AndroidJsInterface
import com.quameren.wrapper.network.ConnectivityChangeReceiver
import com.quameren.wrapper.photo.FileUploadResponse
import com.quameren.wrapper.tracking.firebase.js.FirebaseJsInterface
import com.quameren.wrapper.util.BundleUtil
import com.quameren.wrapper.util.WebLanguage
import com.quameren.wrapper.webview.CMWebChromeClient
import com.quameren.wrapper.webview.CMWebView
import com.quameren.wrapper.webview.CMWebViewClient
import com.quameren.wrapper.webview.CMWebViewEventHandler
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.analytics.FirebaseAnalytics
import com.urbanairship.google.PlayServicesErrorActivity

import java.util.Locale

class Main : Activity(), CMWebViewEventHandler, FileUploadResponse, ConnectivityChangeReceiver.ConnectivityListener {

    /**
     * The main Url navigation class
     */
    lateinit var mWebView : CMWebView
    lateinit var mOfflineButton: Button
    /**
     * The five views below are only shown or hidden together through setViewVisibility. All
     * lateinit fields are assigned in onCreate, so reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mSplashLayout: ConstraintLayout
    lateinit var mOfflineLayout: ConstraintLayout
    lateinit var mErrorButton: Button
    lateinit var mErrorLayout: ConstraintLayout
    lateinit var mLoadingLayout: ConstraintLayout

    /**
     * Built in onCreate with the connectivity state at that moment, with this activity as its
     * listener, though both listener callbacks here are empty.
     */
    private lateinit var ccr: ConnectivityChangeReceiver

    private val webLanguage = WebLanguage()

    /**
     * Read once when the activity is constructed. It supplies appServer, homeUrl and
     * debugInAppBilling by key.
     */
    private val globalProps = MainApplication.properties



    override fun onConnectionAvailable() {
    }

    override fun onConnectionUnavailable() {
    }




    /**
     * Only request code 8500 reaches the web view. Results for any other code, including the 9000
     * passed to the Play services error dialog, are dropped.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == 8500) {
            mWebView.onActivityResult(resultCode, intent)
        }
    }

    override fun onBackPressed() {
        val deviceLanguage = webLanguage.getLanguage(Locale.getDefault(), globalProps)
        if (BuildConfig.BUILD_TYPE == "debug") {
            val webBackForwardList = mWebView.copyBackForwardList()
            for (id in 0 until mWebView.copyBackForwardList().size) {
                val historyItem = webBackForwardList.getItemAtIndex(id)
                "id: ${id} [url: ${historyItem.url}, originalurl: ${historyItem.originalUrl}, title: ${historyItem.title}]"
            }
        }
        // There are three cases. With history, on a page whose URL does not contain homeUrl, it
        // steps back. With nothing to go back to and a one-entry history, it reloads home.
        // Otherwise default handling closes the activity, so back on the home page exits.
        if (mWebView.canGoBack() && !mWebView.url.contains(globalProps.getProperty("homeUrl"))) {
            mWebView.goBack()
        } else if (!mWebView.canGoBack() && mWebView.copyBackForwardList().size == 1) {
            mWebView.loadUrl("https://" + globalProps.getProperty("appServer") + "/" + deviceLanguage +  globalProps.getProperty("homeUrl"))
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        FirebaseAnalytics.getInstance(this)

        mWebView = findViewById(R.id.activity_main_webview)
        mSplashLayout = findViewById(R.id.activity_main_splashlayout)
        mOfflineLayout = findViewById(R.id.activity_main_offlinelayout)
        mErrorLayout = findViewById(R.id.activity_main_errorlayout)
        mLoadingLayout = findViewById(R.id.activity_main_loadinglayout)
        mErrorButton = findViewById(R.id.activity_main_btn_error)
        mOfflineButton = findViewById(R.id.activity_main_btn_offline)

        ccr = ConnectivityChangeReceiver(
            ConnectivityChangeReceiver.isConnected(getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager),
            this
        )

        // onDestroy unregisters this receiver and depends on this registration having run, because
        // unregistering an unknown receiver throws IllegalArgumentException.
        registerReceiver(ccr, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

        // The action codes 0 and 1 select the branch in ButtonClickListener.onClick.
        mErrorButton.setOnClickListener(ButtonClickListener(0, this))
        mOfflineButton.setOnClickListener(ButtonClickListener(1, this))


        //This must be set before any of the following can function.
        mWebView.setEventHandler(this)

        var hasGooglePlayServices = false
        val apiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = apiAvailability.isGooglePlayServicesAvailable(this)
        // On any non-SUCCESS result hasGooglePlayServices stays false. A resolvable error shows
        // the dialog over an unconfigured web view, and any other error finishes the activity.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                // Show the error, for the user to resolve the error
                apiAvailability.getErrorDialog(this, resultCode, 9000).show()
            } else {
                // Play services unavailable, just quit
                finish()
            }
        } else {
            hasGooglePlayServices = true
        }

        // Only set up the web view if we have google play services
        if (hasGooglePlayServices) {
            mWebView.webViewClient = CMWebViewClient(this, mWebView)
            mWebView.webChromeClient = CMWebChromeClient(this, mWebView)
            // Each object is exposed to page scripts under the given global name, here Android and
            // Firebase.
            mWebView.addJavascriptInterface(AndroidJsInterface(this), "Android")

            //This class exposes methods to our javascript
            mWebView.addJavascriptInterface(FirebaseJsInterface(this), "Firebase")

            val extras = intent.extras
            if (extras != null && extras.containsKey("com.quameren.url")) {
                // The url key wins if both keys are present, so paymentreturnurl is used only when
                // url is absent.
                loadAppServerUrl(extras.getString("com.quameren.url"))
            } else if (extras != null && extras.containsKey("com.quameren.paymentreturnurl")) {
                // Only the loading layout is visible while the payment return page loads.
                setViewVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE)

                // In debug builds with debugInAppBilling set to "1", the extra is loaded as a
                // complete URL. Otherwise it is treated as a path and passed through the host
                // check in loadAppServerUrl.
                if (BuildConfig.BUILD_TYPE == "debug" && globalProps.getProperty("debugInAppBilling") == "1")
                    mWebView.loadUrl(extras.getString("com.quameren.paymentreturnurl"))
                else
                    loadAppServerUrl(extras.getString("com.quameren.paymentreturnurl"))
            } else {
                // An empty Intent has null extras, so onNewIntent falls through to loadHomeUrl.
                onNewIntent(Intent())
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(ccr)
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        val extras = intent.extras

        // Extras are logged only in debug builds.
        if (extras != null && BuildConfig.BUILD_TYPE == "debug") {
            BundleUtil.logBundle(extras)
        }

        if (extras != null && extras.containsKey("com.quameren.url")) {
            loadAppServerUrl(extras.getString("com.quameren.url"))
        } else if (extras != null && extras.containsKey("com.quameren.paymentreturnurl")) {
            setViewVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE)

            if (BuildConfig.BUILD_TYPE == "debug" && globalProps.getProperty("debugInAppBilling") == "1")
                mWebView.loadUrl(extras.getString("com.quameren.paymentreturnurl"))
            else
                loadAppServerUrl(extras.getString("com.quameren.paymentreturnurl"))
        } else {
            mWebView.loadHomeUrl()
        }
    }

    private fun loadAppServerUrl(path: String?) {
        val appServer = globalProps.getProperty("appServer")
        val url = "https://" + appServer + path
        if (Uri.parse(url).encodedAuthority == appServer) {
            mWebView.loadUrl(url)
        } else {
            mWebView.loadHomeUrl()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        // Only request code 9500 is forwarded, and only the grant results are passed on.
        if (requestCode == 9500) {
            mWebView.onRequestPermissionsResult(grantResults)
        }
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Returns early on a success result or an IllegalStateException. Only when isUserResolvableError accepts the
        // result is PlayServicesErrorActivity started. A missing activity is logged, not rethrown.
        if(e.c.m0.a.a(this) && e.c.m0.a.a()) {
            // This has no initializer. Kotlin still accepts its use after the try because the
            // catch branch returns, so it is always assigned on that path.
            val playServiceErrorResult : Int;
            //Check if we have Google Play Services on this device, and resolve any errors
            try {
                // check if device has Google Play Services available
                // get the status of the connection
                playServiceErrorResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
                //if it has no errors there is nothing to resolve
                if(playServiceErrorResult == ConnectionResult.SUCCESS)
                    return;
            } catch (ex: IllegalStateException) {
                e.c.m.b("Google Play services developer error: " + ex.message);
                return;
            }
            // This is reached only with a non-SUCCESS result.
            if (GoogleApiAvailability.getInstance().isUserResolvableError(playServiceErrorResult)) {
                //we have an error that we need to resolve
                e.c.m.a("Launching Play Services Activity to resolve error.");
                //We launch the play services error activity here to fix the error that we have got.
                try {
                    startActivity(Intent(this, PlayServicesErrorActivity::class.java));
                } catch(ex: ActivityNotFoundException) {
                    e.c.m.b(ex.message);
                }
            } else {
                // Nothing is launched for a non-recoverable result; it is only logged.
                e.c.m.c("Error " + playServiceErrorResult + " is not user recoverable.");
            }
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * offlineUrl is not used; only the offline layout becomes visible.
     */
    override fun showOffline(offlineUrl: Uri) {
        setViewVisibility(GONE, GONE, GONE, VISIBLE, GONE)
    }

    /**
     * Action 0 belongs to the error button and 1 to the offline button. Any other value throws.
     */
    class ButtonClickListener(private val action: Int, private val activity: Main) : View.OnClickListener {

        override fun onClick(v: View) {
            when (this.action) {
                0 -> {
                    // The error button resets loadStatus only while connected. The offline
                    // button resets it unconditionally.
                    val connectionUtility = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    if (ConnectivityChangeReceiver.isConnected(connectionUtility))
                        activity.mWebView.loadStatus = "ok"
                    // In both branches loadDefault then shows the splash layout and reloads or
                    // loads home.
                    loadDefault(activity)
                }
                1 -> {
                    activity.mWebView.loadStatus = "ok"
                    loadDefault(activity)
                }
                else -> {
                    throw NullPointerException()
                }
            }
        }
    }

    fun showActivityAlert(errorMessage: String, loadDefault: Boolean) {
        // Skips the dialog once the activity is finishing, when its window may no longer accept
        // one.
        if (!isFinishing) {
            // NOTE: This is my way of checking to see if my activity's is still going.
            val alertDialog = AlertDialog.Builder(this)
            alertDialog.setTitle(getString(R.string.genericErrorTitle))
            alertDialog.setMessage(errorMessage)
            alertDialog.setNegativeButton(getString(R.string.genericOKAction)
            ) { dialog, _ ->
                dialog.cancel()
                // The dialog is cancelled first; a default page is loaded only when the caller
                // asked for it.
                if (loadDefault) {
                    val globalProps = MainApplication.properties
                    val deviceLanguage = webLanguage.getLanguage(Locale.getDefault(), globalProps)
                    mWebView.loadUrl("https://" + globalProps.getProperty("appServer") + "/" + (if (deviceLanguage != "en")
                        deviceLanguage else ""))
                }
            }
            val dialog = alertDialog.create()
            dialog.show()
        }
    }

    fun showAlert(errorMessage: String) {
        // Shows the same dialog but never navigates when it is dismissed.
        showActivityAlert(errorMessage, false)
    }

    /**
     * The url argument is ignored; only the web view is made visible.
     */
    override fun showSPA(url: Uri) {
        setViewVisibility(GONE, VISIBLE, GONE, GONE, GONE)
    }

    override fun onNewPage(target: String) {
    }

    /**
     * Parameters are in the order splash, web view, error, offline, loading. Every call in this
     * class passes exactly one VISIBLE.
     */
    fun setViewVisibility(splashVis: Int, spaVis: Int, errorVis: Int, offlineVis: Int, loadingVis: Int) {
        mSplashLayout.visibility = splashVis
        mWebView.visibility = spaVis
        mErrorLayout.visibility = errorVis
        mOfflineLayout.visibility = offlineVis
        mLoadingLayout.visibility = loadingVis
    }

    /**
     * Both url and isSplashPage are ignored; the web view is shown in every case.
     */
    override fun onFirstLoadFinished(url: Uri, isSplashPage: Boolean) {
        setViewVisibility(GONE, VISIBLE, GONE, GONE, GONE)
    }

    /**
     * errorUrl is ignored; only the error layout is shown.
     */
    override fun showError(errorUrl: Uri) {
        setViewVisibility(GONE, GONE, VISIBLE, GONE, GONE)
    }

    companion object {

        /**
         * This is computed on each read and yields "CMWrapper-Main".
         */
        val logTag: String
            get() = "CMWrapper-" + Main::class.java.getSimpleName()

        /**
         * Used by both retry buttons. It shows the splash layout, then reloads the current page if
         * the web view's isFirstLoadFinished is set, and otherwise loads the home URL.
         */
        fun loadDefault(main: Main) {
            main.setViewVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE)
            if (main.mWebView.isFirstLoadFinished) {
                main.mWebView.reload()
            } else {
                main.mWebView.loadHomeUrl()
            }


        }
    }
}
