/*
 * Boots MainApplication through @Config and installs an enabled Google Play services package in
 * the shadow package manager. It then creates Main and prints the Application class, the appServer
 * property, which of the five layouts are visible, and the URL its WebView last loaded. It makes
 * no assertions.
 */
package start

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import com.quameren.wrapper.Main
import com.quameren.wrapper.MainApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Starts the wrapper under Robolectric: MainApplication, then Main on a device with Play services;
 * prints which layout shows and the URL loaded. Run as the README says.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class WrapperStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name}, appServer ${MainApplication.properties.getProperty("appServer")}")
        // The package is installed before Main is built, so Main's creation sees Play services as
        // present on the device.
        shadowOf(app.packageManager).installPackage(PackageInfo().also {
            it.packageName = "com.google.android.gms"
            it.applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.gms"; enabled = true }
        })
        val main = Robolectric.buildActivity(Main::class.java).setup().get()
        // Visibility is read after setup() has taken Main through create, start and resume. Views
        // are printed by resource entry name rather than by numeric id.
        val shown = listOf(main.mSplashLayout, main.mWebView, main.mErrorLayout, main.mOfflineLayout, main.mLoadingLayout)
            .filter { it.visibility == View.VISIBLE }.map { main.resources.getResourceEntryName(it.id) }
        println("Screen: ${main.javaClass.name}, layout activity_main showing $shown")
        println("URL loaded: ${shadowOf(main.mWebView).lastLoadedUrl}")
    }
}
