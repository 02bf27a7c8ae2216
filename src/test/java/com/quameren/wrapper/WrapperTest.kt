/*
 * Robolectric tests of MainApplication's startup and of Main, the activity that hosts the app's
 * pages in a web view. The tests drive the web view by calling its WebViewClient and
 * WebChromeClient callbacks through Robolectric shadows. They read results from the shadows: the
 * last loaded URL, reload and back counts, started activities, dialogs and toasts. start()
 * installs the Play services package before building Main so the normal start path runs; tests
 * that need other package state build Main themselves. The photo upload tests share one temp
 * folder as external storage, and pageCalls reaches the page bridge named Android from a thread
 * other than the main one.
 */
package com.quameren.wrapper

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.webkit.ValueCallback
import com.quameren.wrapper.js.AndroidJsInterface
import com.quameren.wrapper.util.ActivityLifecycleTracker
import com.urbanairship.UAirship
import com.urbanairship.google.PlayServicesErrorActivity
import java.nio.file.Files
import java.util.Locale
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class WrapperTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The home page on the app server; the tests expect every load to stay under it.
     */
    private val home = "https://127.0.0.1:8443/"

    /**
     * The package is registered as enabled so the package manager reports it installed.
     */
    private fun install(packageName: String) = shadowOf(app.packageManager).installPackage(PackageInfo().also {
        it.packageName = packageName
        it.applicationInfo = ApplicationInfo().apply { this.packageName = packageName; enabled = true }
    })

    private fun start(intent: Intent? = null): Main {
        install("com.google.android.gms")
        return Robolectric.buildActivity(Main::class.java, intent).setup().get()
    }

    /** Which of splash, web view, error, offline and loading show. */
    private fun layers(main: Main) = listOf(main.mSplashLayout, main.mWebView, main.mErrorLayout, main.mOfflineLayout, main.mLoadingLayout)
        .map { it.visibility == View.VISIBLE }

    private fun shown(index: Int) = List(5) { it == index }

    /**
     * The URL last passed to loadUrl, or null when none was.
     */
    private fun Main.lastUrl() = shadowOf(mWebView).lastLoadedUrl

    /** The page loads: the web view's client sees it start and finish. */
    private fun Main.pageLoads(url: String) {
        // The history entry lets back handling see the page, and the two client calls then act as
        // a real load would.
        shadowOf(mWebView).pushEntryToHistory(url)
        shadowOf(mWebView).webViewClient.run { onPageStarted(mWebView, url, null); onPageFinished(mWebView, url) }
    }

    /**
     * A gallery and a camera app, and one external storage (Robolectric's public folders lie
     * elsewhere); one for all tests, as FileProvider keeps the roots it has read.
     */
    private fun installPhotoApps() {
        ShadowEnvironment.setExternalStorageDirectory(storage)
        ShadowEnvironment.setExternalStoragePublicDirectory(storage)
        val pm = shadowOf(app.packageManager)
        // Each resolve info names a package and an activity called Pick, which is enough for the
        // chooser to build an intent for it.
        fun app(packageName: String) = ResolveInfo().apply { activityInfo = ActivityInfo().also { it.packageName = packageName; it.name = "Pick" } }
        // The gallery answers ACTION_PICK on external images and the camera answers
        // ACTION_IMAGE_CAPTURE. Tests without this setup have no photo apps.
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), app("gallery.app"))
        pm.addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), app("camera.app"))
    }

    private fun setConnected(connected: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Only the disconnected case changes anything; passing true keeps Robolectric's default
        // network.
        if (!connected) shadowOf(cm).setActiveNetworkInfo(null)
    }

    /**
     * The order is started, resumed, paused, stopped.
     */
    private fun counts() = listOf(ActivityLifecycleTracker.started, ActivityLifecycleTracker.resumed, ActivityLifecycleTracker.paused, ActivityLifecycleTracker.stopped)

    companion object {
        // Made once when the class loads; installPhotoApps points both external storage locations
        // at it.
        private val storage = Files.createTempDirectory("storage")
    }

    @Test
    fun appStartLoadsPropertiesSetsUpReportingPushChannelsAndCountsLifecycles() {
        // appServer comes from the properties loaded at app start.
        assertEquals("127.0.0.1:8443", MainApplication.properties.getProperty("appServer"))
        // Error reporting is installed as the default uncaught exception handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler()!!.javaClass.name.startsWith("com.raygun"))
        assertTrue(UAirship.A().o().userNotificationsEnabled)
        val notifications = app.getSystemService(NotificationManager::class.java)
        // Both channels use a sound from the app's resources and vibrate with no delay for 1000
        // ms.
        for (id in listOf("MAIL.SENT", "INTEREST.SENT")) {
            val channel = notifications.getNotificationChannel(id)
            assertTrue(channel.sound.toString().startsWith("android.resource://"))
            assertArrayEquals(longArrayOf(0, 1000), channel.vibrationPattern)
        }
        val controller = Robolectric.buildActivity(Main::class.java).setup()
        // setup() counts one start and one resume; pause and stop then add one each.
        assertEquals(listOf(1, 1, 0, 0), counts())
        controller.pause().stop()
        assertEquals(listOf(1, 1, 1, 1), counts())
    }

    @Test
    fun startWithPlayServicesShowsTheSplashAndLoadsHomeInTheDeviceLanguage() {
        val main = start()
        // At start, only the splash shows and the home page loads with no path.
        assertEquals(shown(0), layers(main))
        assertEquals(home, main.lastUrl())
        val before = Locale.getDefault()
        try {
            // With the device locale set to Indonesian, the language code is appended, giving home
            // plus "id".
            Locale.setDefault(Locale("id", "ID"))
            assertEquals(home + "id", start().lastUrl())
        } finally {
            // The default locale is process-wide, so it is put back even when the assertion fails.
            Locale.setDefault(before)
        }
    }

    @Test
    fun startWithoutPlayServicesShowsTheErrorOrFinishes() {
        // The Play Store is present but Play services are not, because start() is not used here.
        install("com.android.vending")
        val main = Robolectric.buildActivity(Main::class.java).setup().get()
        // A dialog shows, no page loads and the activity stays open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNull(main.lastUrl())
        assertFalse(main.isFinishing)
        // onStart: the Play Store can resolve it, so the error screen starts.
        assertEquals(ComponentName(app, PlayServicesErrorActivity::class.java), shadowOf(main).nextStartedActivity.component)

        // Play services are being installed: nothing the user can do, the screen closes.
        app.packageManager.packageInstaller.createSession(
            PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply { setAppPackageName("com.google.android.gms") })
        // Once an install session for Play services exists, Main finishes at start.
        assertTrue(Robolectric.buildActivity(Main::class.java).setup().get().isFinishing)
    }

    @Test
    fun extrasLoadPagesOnTheAppServerOnly() {
        // The url extra is a path appended to home, so "/inbox/7" gives home plus "inbox/7". An
        // extra that would move the URL off the app server's host is ignored, and home loads.
        assertEquals(home + "inbox/7", start(Intent().putExtra("com.quameren.url", "/inbox/7")).lastUrl())
        assertEquals(home, start(Intent().putExtra("com.quameren.url", "@elsewhere.example/x")).lastUrl())

        val controller = Robolectric.buildActivity(Main::class.java,
            Intent().putExtra("com.quameren.paymentreturnurl", "/upgrade/done")).setup()
        val main = controller.get()
        // A payment return URL shows the loading layer (index 4) while that path loads on the app
        // server.
        assertEquals(shown(4), layers(main))
        assertEquals(home + "upgrade/done", main.lastUrl())

        // Each new intent loads a page again: its url extra, or home when it has none.
        controller.newIntent(Intent().putExtra("com.quameren.url", "/matches"))
        assertEquals(home + "matches", main.lastUrl())
        controller.newIntent(Intent())
        assertEquals(home, main.lastUrl())
    }

    @Test
    fun pageEventsSwitchTheLayers() {
        val main = start()
        val web = shadowOf(main.mWebView)
        main.pageLoads(home)
        // A finished load shows the web view.
        assertEquals(shown(1), layers(main))

        // Error code -2 is WebViewClient's host lookup error; while connected, it shows the error
        // layer.
        web.webViewClient.onReceivedError(main.mWebView, -2, "failed", home + "x")
        assertEquals(shown(2), layers(main))
        // The failed page still finishes: the error stays.
        web.webViewClient.onPageFinished(main.mWebView, home + "x")
        assertEquals(shown(2), layers(main))

        setConnected(false)
        // The same error while disconnected shows the offline layer and sets loadStatus to
        // offline.
        web.webViewClient.onReceivedError(main.mWebView, -2, "failed", home + "x")
        assertEquals(shown(3), layers(main))
        assertEquals("offline", main.mWebView.loadStatus)
    }

    @Test
    fun errorAndOfflineButtonsResetTheStatusAndLoadAgain() {
        val main = start(Intent().putExtra("com.quameren.url", "/inbox"))
        // Before any page has loaded, the error button resets loadStatus to ok, shows the splash
        // and loads home, not the inbox path from the extra.
        main.mWebView.showError(Uri.parse(home + "inbox"))
        main.mErrorButton.performClick()
        assertEquals("ok", main.mWebView.loadStatus)
        assertEquals(shown(0), layers(main))
        assertEquals(home, main.lastUrl())

        // After a first load the button reloads; offline, the error button keeps the status.
        main.pageLoads(home)
        setConnected(false)
        main.mWebView.showError(Uri.parse(home))
        main.mErrorButton.performClick()
        // While offline, the error button leaves loadStatus at error but still reloads once. The
        // offline button sets it to ok and reloads a second time.
        assertEquals("error", main.mWebView.loadStatus)
        assertEquals(1, shadowOf(main.mWebView).reloadInvocations)
        main.mOfflineButton.performClick()
        assertEquals("ok", main.mWebView.loadStatus)
        assertEquals(2, shadowOf(main.mWebView).reloadInvocations)
    }

    @Test
    fun backGoesThroughHistoryLoadsHomeFromASinglePageAndLeavesFromHome() {
        val single = start()
        single.pageLoads(home)
        // With one page in history, back loads the English home page, home plus "en/home", instead
        // of leaving.
        single.onBackPressed()
        assertEquals(home + "en/home", single.lastUrl())

        val main = start()
        main.pageLoads(home + "inbox")
        main.pageLoads(home + "profile/3")
        // With more history, back goes back one page and the activity stays open.
        main.onBackPressed()
        assertEquals(1, shadowOf(main.mWebView).goBackInvocations)
        assertFalse(main.isFinishing)

        main.pageLoads(home + "en/home")
        // On the English home page, back finishes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun photoUploadOffersGalleryAndCameraAndHandsTheResultToThePage() {
        installPhotoApps()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = start()
        val received = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>?> { received.add(it) }
        val chrome = shadowOf(main.mWebView).webChromeClient

        chrome.onShowFileChooser(main.mWebView, callback, null)
        val started = shadowOf(main).nextStartedActivityForResult
        // The chooser starts for result with request code 8500. Its main intent targets the camera
        // app, and the gallery is offered as an initial intent.
        assertEquals(8500, started.requestCode)
        assertEquals("camera.app", started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.`package`)
        val initial = started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!
        assertEquals(listOf("gallery.app"), initial.map { (it as Intent).`package` })
        // The camera gives no data: its photo file goes to the page.
        main.onActivityResult(8500, Activity.RESULT_OK, null)
        // The URI comes from the app's FileProvider, whose authority is the package name plus
        // ".provider".
        assertTrue(received[0]!![0].toString().startsWith("content://com.quameren.wrapper.indonesiancupid.provider/"))

        chrome.onShowFileChooser(main.mWebView, callback, null)
        // A returned data URI is handed to the page as is.
        main.onActivityResult(8500, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/7")))
        assertEquals("content://media/7", received[1]!![0].toString())

        chrome.onShowFileChooser(main.mWebView, callback, null)
        main.onActivityResult(8500, Activity.RESULT_CANCELED, null)
        // A cancelled pick answers the page with null.
        assertNull(received[2])
    }

    @Test
    fun photoUploadWithoutPhotoAppsAnswersThePageWithNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = start()
        val received = mutableListOf<Array<Uri>?>()
        shadowOf(main.mWebView).webChromeClient.onShowFileChooser(main.mWebView, ValueCallback<Array<Uri>?> { received.add(it) }, null)
        // Without photo apps, the callback gets null at once and nothing is started.
        assertEquals(listOf<Array<Uri>?>(null), received)
        assertNull(shadowOf(main).nextStartedActivityForResult)
    }

    @Test
    fun cameraPermissionIsAskedForAndItsAnswerOpensTheChooserOrToasts() {
        installPhotoApps()
        val main = start()
        val received = mutableListOf<Array<Uri>?>()
        shadowOf(main.mWebView).webChromeClient.onShowFileChooser(main.mWebView, ValueCallback<Array<Uri>?> { received.add(it) }, null)
        // The camera permission is not granted in this test, so Main asks for it with request code
        // 9500 before opening any chooser.
        assertEquals(9500, shadowOf(main).lastRequestedPermission.requestCode)

        main.onRequestPermissionsResult(9500, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        // A refusal shows the toast; a later grant opens the chooser with request code 8500.
        assertEquals(main.getString(com.quameren.wrapper.indonesiancupid.R.string.permissions_not_granted_toast), ShadowToast.getTextOfLatestToast())
        // The page's file request is answered with nothing.
        assertEquals(listOf<Array<Uri>?>(null), received)
        main.onRequestPermissionsResult(9500, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(8500, shadowOf(main).nextStartedActivityForResult.requestCode)
    }

    /** The page calls the object it reaches under [name], on the web view's bridge thread. */
    private fun Main.pageCalls(name: String, call: (Any) -> Unit) {
        // The bridge object is looked up by its registered name. The call runs on a new thread and
        // is joined, then the main looper runs whatever the call posted to it.
        val page = shadowOf(mWebView).getJavascriptInterface(name)
        Thread { call(page) }.apply { start() }.join()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun pageOpensTheUpgradeScreenForTheMemberAndShowsAlerts() {
        val main = start()
        // startUpgrade opens BillingActivity with the member id and language as extras.
        main.pageCalls("Android") { (it as AndroidJsInterface).startUpgrade(42, "id") }
        val upgrade = shadowOf(main).nextStartedActivity
        assertEquals(BillingActivity::class.java.name, upgrade.component!!.className)
        assertEquals(42, upgrade.getIntExtra("com.quameren.memberId", 0))
        assertEquals("id", upgrade.getStringExtra("com.quameren.memberLang"))

        main.pageCalls("Android") { (it as AndroidJsInterface).showAlert("Try again") }
        // showAlert shows an alert dialog with the given message.
        assertEquals("Try again", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun activityAlertShowsTheMessageAndItsButtonLoadsHome() {
        val main = start(Intent().putExtra("com.quameren.url", "/inbox"))
        main.pageCalls("Android") { (it as AndroidJsInterface).showActivityAlert("No connection", true) }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("No connection", shadowOf(dialog).message)
        // The negative button closes the dialog and loads home, not the inbox page the activity
        // started with.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        assertEquals(home, main.lastUrl())
    }
}
