/*
 * Robolectric tests of BillingActivity and its BillingViewModel cover which layout each
 * BillingViewState shows, the two tabs and their pages of buy buttons built from the store's
 * catalogue, which Main start each VerificationResultAction causes, and the purchase check sent to
 * the app server. BillingClient's catalogue and purchase are set on the class, so emptyStore
 * clears the catalogue before each test. After each test, closeDb closes and drops the
 * LocalBillingDb singleton, so the next test opens a new database. The verification test starts an
 * HTTPS server on loopback whose certificate the JVM's default socket factory is made to trust,
 * and puts the old factory back when done. waitUntil polls the main looper and fails the test on
 * timeout.
 */
package com.quameren.wrapper

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import app.wrapper.core.billing.BillingRepository
import app.wrapper.core.billing.BillingRepository.BillingViewState
import app.wrapper.core.billing.BillingRepository.VerificationResultAction
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.quameren.wrapper.billing.tabs.UpgradeTabFragment
import com.quameren.wrapper.billingrepo.localdb.LocalBillingDb
import com.quameren.wrapper.indonesiancupid.R
import com.quameren.wrapper.viewmodel.BillingViewModel
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.time.Duration
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import kotlinx.coroutines.Job
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/**
 * MainApplication is the application, so its properties and startup run. Conscrypt is off, so TLS
 * goes through the JDK provider whose SSLContext httpsServer builds.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class BillingActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<BillingActivity>
    /**
     * Both getters look up anew on each use, so after a second start() they return the newest
     * activity and its view model. ViewModelProviders.of(activity) gives the same instance the
     * activity uses.
     */
    private val activity get() = controller.get()
    private val viewModel get() = ViewModelProviders.of(activity).get(BillingViewModel::class.java)
    /**
     * Only the sku, price and title matter below: button labels combine title and price, and
     * verification sends the sku.
     */
    private val platinum = SkuDetails("platinum_1m_1", "subs", "€9", 9000000, "Platinum 1 month", "", "P1M")
    private val gold = SkuDetails("gold_1m_1", "subs", "€5", 5000000, "Gold 1 month", "", "P1M")

    @Before
    fun emptyStore() = BillingClient.setCatalogue(emptyList())

    @After
    fun closeDb() {
        // Nulling the field makes the next test open a new database rather than reuse the closed
        // one.
        LocalBillingDb.instance?.close()
        LocalBillingDb.instance = null
    }

    private fun start(intent: Intent = Intent(app, BillingActivity::class.java)) {
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(BillingActivity::class.java, intent).setup()
    }

    /**
     * Each round sleeps 10 ms of real time for background work, then advances the main looper
     * clock by 20 ms so delayed posts run. After up to 20 s, the final assertTrue fails if done()
     * still does not hold.
     */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        assertTrue(done())
    }

    private fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    /**
     * Looks up the tab pages in the fragment manager's order, 0 for platinum and 1 for gold, and
     * returns the buttons of the page at that position. It returns an empty list while that page
     * or its view does not exist yet. The page root is cast to LinearLayout and each child to
     * Button, so any other child makes this throw.
     */
    private fun buttons(position: Int) = activity.supportFragmentManager.fragments.filterIsInstance<UpgradeTabFragment>()
        .getOrNull(position)?.view?.let { page -> (0 until (page as LinearLayout).childCount).map { page.getChildAt(it) as Button } }.orEmpty()
    /**
     * A null typeface means plain text, so it counts as NORMAL.
     */
    private val TextView.style get() = typeface?.style ?: Typeface.NORMAL

    @Test
    fun startsWithTheExtrasAndShowsEachViewState() {
        start(Intent(app, BillingActivity::class.java).putExtra("com.quameren.memberId", 7).putExtra("com.quameren.memberLang", "id"))
        // getInstance with the same member and language returns the repository the view model
        // holds. start() without extras gets the one for member 0 and an empty language.
        assertSame(BillingRepository.getInstance(app, 7, "id"), viewModel.repository)
        start()
        assertSame(BillingRepository.getInstance(app, 0, ""), viewModel.repository)

        // The store offers nothing by default: after loading, the message says so.
        waitUntil { shown(R.id.activity_billing_messagelayout) }
        assertEquals(app.getString(R.string.billing_no_products), text(R.id.activity_billing_txt_genericmessage))
        // The cast lets the test push states directly. State 1 shows the loading layout with its
        // text. State 2 shows the billing layout with the generic upgrade title in the toolbar.
        val state = viewModel.billingStateLiveData as MutableLiveData<BillingViewState>
        state.value = BillingViewState(1, "Connecting")
        assertTrue(shown(R.id.activity_billing_loadinglayout) && !shown(R.id.activity_billing_messagelayout))
        assertEquals("Connecting", text(R.id.activity_billing_txt_loading))
        state.value = BillingViewState(2, null)
        assertTrue(shown(R.id.activity_billing_billinglayout) && !shown(R.id.activity_billing_loadinglayout))
        assertEquals(app.getString(R.string.genericUpgradeAction), text(R.id.toolbar_title))
    }

    @Test
    fun tabsMoveThePagerAndSwapColoursAndBoldType() {
        start()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        // There are two tabs; platinum, at position 0, starts selected and bold.
        assertEquals(2, tabs.tabCount)
        val platinumTxt = tabs.getTabAt(0)!!.customView!!.findViewById<TextView>(R.id.textView)
        val goldTxt = tabs.getTabAt(1)!!.customView!!.findViewById<TextView>(R.id.textView)
        assertEquals(Typeface.BOLD, platinumTxt.style)

        // Selecting a tab moves the pager to its position, makes its text bold and gives it that
        // tier's highlight colour. The other tab turns normal on white.
        tabs.getTabAt(1)!!.select()
        assertEquals(1, activity.findViewById<ViewPager>(R.id.pager).currentItem)
        assertEquals(listOf(Typeface.NORMAL, Typeface.BOLD), listOf(platinumTxt.style, goldTxt.style))
        assertEquals(app.getColor(R.color.highlight_gold), (goldTxt.background as ColorDrawable).color)
        assertEquals(app.getColor(R.color.white), (platinumTxt.background as ColorDrawable).color)

        tabs.getTabAt(0)!!.select()
        assertEquals(0, activity.findViewById<ViewPager>(R.id.pager).currentItem)
        assertEquals(listOf(Typeface.BOLD, Typeface.NORMAL), listOf(platinumTxt.style, goldTxt.style))
        assertEquals(app.getColor(R.color.highlight_platinum), (platinumTxt.background as ColorDrawable).color)
    }

    @Test
    fun toolbarBackFinishes() {
        start()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun verificationActionsStartMainWithTheirReturnUrl() {
        start()
        val actions = viewModel.verificationResultActionLiveData as MutableLiveData<VerificationResultAction>
        // Sets the action, then returns the return-URL extra of the Main started in response, or
        // null when nothing was started.
        fun returnUrlOf(action: VerificationResultAction): String? {
            actions.value = action
            val next = shadowOf(activity).nextStartedActivity ?: return null
            assertEquals(Main::class.java.name, next.component!!.className)
            return next.getStringExtra("com.quameren.paymentreturnurl")
        }
        val fallback = MainApplication.properties.getProperty("iabErrorUrlFallback")
        // Actions 3 and 4 pass the server's return URL on. Actions 2 and 1 build "/" + language +
        // the fallback property + the exception name, so language id with HTTP500 gives "/id" +
        // fallback + "HTTP500". Action 5 starts nothing.
        assertEquals("/id/upgrade/ok", returnUrlOf(VerificationResultAction(3, "/id/upgrade/ok", "id", null)))
        assertEquals("/id/upgrade/no", returnUrlOf(VerificationResultAction(4, "/id/upgrade/no", "id", null)))
        assertEquals("/id" + fallback + "HTTP500", returnUrlOf(VerificationResultAction(2, null, "id", "HTTP500")))
        assertEquals("/id" + fallback + "IOException", returnUrlOf(VerificationResultAction(1, null, "id", "IOException")))
        assertNull(returnUrlOf(VerificationResultAction(5, "/x", "id", null)))
    }

    @Test
    fun tabPagesListTheStoresSkusAndBuyingUnpaidStaysUnpaid() {
        // Both subscriptions are offered, one per tab.
        BillingClient.setCatalogue(listOf(platinum, gold))
        start()
        waitUntil { shown(R.id.activity_billing_billinglayout) && buttons(0).size == 1 && buttons(1).size == 1 }
        assertEquals(app.getString(R.string.upgrade_buy, "Platinum 1 month", "€9"), buttons(0).single().text.toString())
        assertEquals(app.getString(R.string.upgrade_buy, "Gold 1 month", "€5"), buttons(1).single().text.toString())

        // This test sets no purchase, so clicking gold yields no verification action and starts no
        // screen, even after 200 ms of looper time.
        buttons(1).single().performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertNull(viewModel.verificationResultActionLiveData.value)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun paidPurchasesAreVerifiedByTheServer() {
        // httpsServer replaces the process-wide default socket factory, so the original is kept
        // here to be restored in finally.
        val defaultSsl = HttpsURLConnection.getDefaultSSLSocketFactory()
        val requests = mutableListOf<JSONObject>()
        // The handler reads status on each request, so changing it later changes the next answer.
        // Each request body is parsed and kept for checking.
        var status = 200
        val server = httpsServer { exchange ->
            requests.add(JSONObject(exchange.requestBody.bufferedReader().readText()))
            val answer = """{"nextAction":3,"returnUrl":"/id/upgrade/welcome"}""".toByteArray()
            exchange.sendResponseHeaders(status, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        // The app's server property now names the loopback port this HTTPS server listens on.
        MainApplication.properties.setProperty("appServer", "127.0.0.1:" + server.address.port)
        BillingClient.setCatalogue(listOf(platinum, gold))
        // A paid gold purchase with token-1 gives the gold button something to verify.
        BillingClient.setPurchase(Purchase("gold_1m_1", "token-1"))
        start(Intent(app, BillingActivity::class.java).putExtra("com.quameren.memberId", 7).putExtra("com.quameren.memberLang", "id"))
        val goldStatus = viewModel.repository.goldStatusLazy.value
        // An observer keeps goldStatus active while the test waits for its entitled value.
        goldStatus.observe(activity) {}
        waitUntil { buttons(1).size == 1 }

        try {
            buttons(1).single().performClick()
            waitUntil { viewModel.verificationResultActionLiveData.value != null }
            assertEquals(VerificationResultAction(3, "/id/upgrade/welcome", "id", null), viewModel.verificationResultActionLiveData.value)
            assertEquals("/id/upgrade/welcome", shadowOf(activity).nextStartedActivity.getStringExtra("com.quameren.paymentreturnurl"))
            // The request body carries memberId and memberLang from the intent extras plus the
            // purchase's sku and token, read here as "7 id gold_1m_1 token-1".
            assertEquals("7 id gold_1m_1 token-1", requests.single().run { "${getInt("memberId")} ${getString("memberLang")} ${getString("sku")} ${getString("purchaseToken")}" })
            // After a successful check, the gold entitlement is recorded.
            waitUntil { goldStatus.value?.entitled == true }

            // A refusing server gives action 2, and one that cannot be reached action 1.
            status = 500
            buttons(1).single().performClick()
            waitUntil { viewModel.verificationResultActionLiveData.value!!.nextAction == 2 }
            assertEquals("HTTP500", viewModel.verificationResultActionLiveData.value!!.exception)
        } finally {
            // finally stops the server and restores the default factory even when an assertion
            // fails, so other tests keep the normal TLS setup.
            server.stop(0)
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultSsl)
        }
        // With the server stopped, the connection is refused, which the test expects to surface as
        // action 1 with exception ConnectException.
        buttons(1).single().performClick()
        waitUntil { viewModel.verificationResultActionLiveData.value!!.nextAction == 1 }
        assertEquals("ConnectException", viewModel.verificationResultActionLiveData.value!!.exception)
    }

    @Test
    fun clearingTheViewModelEndsTheBillingConnectionAndCancelsItsScope() {
        start()
        // The view model is held in a local: once the finishing activity is destroyed, its view
        // model store is cleared, and the getter would make a fresh view model.
        val viewModel = viewModel
        assertTrue(viewModel.repository.playStoreBillingClient.isReady)
        // Calling finish() before destroy makes this a final teardown, not a configuration change,
        // so the view model is cleared.
        activity.finish()
        controller.pause().stop().destroy()
        // Clearing ends the billing client connection and cancels the Job in viewModelScope.
        assertTrue(!viewModel.repository.playStoreBillingClient.isReady)
        assertTrue(viewModel.viewModelScope.coroutineContext[Job]!!.isCancelled)
    }

    /** The app's server on loopback, over TLS with a certificate made for the test and trusted by it. */
    private fun httpsServer(handler: (com.sun.net.httpserver.HttpExchange) -> Unit): HttpsServer {
        // The empty temp file is deleted at once so keytool can create a new keystore at that
        // path. deleteOnExit removes it when the JVM ends.
        val store = File.createTempFile("server", ".p12").apply { delete(); deleteOnExit() }
        val password = "password".toCharArray()
        ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
            "-alias", "server", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "1",
            "-keystore", store.path, "-storepass", "password").inheritIO().start().waitFor()
        val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, password) } }
        val ssl = SSLContext.getInstance("TLS")
        // The same keystore supplies both the key and the trust, so the self-signed certificate is
        // both presented and accepted. Passing null uses the default random source.
        ssl.init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }.keyManagers,
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keys) }.trustManagers, null)
        // This is process-wide: every HttpsURLConnection opened afterwards uses this context until
        // the caller restores the old factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory)
        // Port 0 lets the system choose a free port, which is read back through address.port. Only
        // /upgrade/verify has a handler.
        return HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            createContext("/upgrade/verify") { handler(it) }
            start()
        }
    }
}
