/*
 * Connects a store client, caches the store's product details in the local database and reports
 * the upgrade screen's state through billingStateLiveData. Each purchase the client hands back is
 * recorded, posted as JSON to the app server and turned into a VerificationResultAction, and a
 * nextAction of 3 also writes the gold or platinum entitlement row. Database and network work
 * share one IO coroutine scope. startDataSourceConnections must run before launchBillingFlow,
 * because it assigns the store client.
 */
package app.wrapper.core.billing

import android.app.Activity
import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import app.wrapper.core.billing.localdb.AugmentedSkuDetails
import app.wrapper.core.billing.localdb.CachedPurchase
import app.wrapper.core.billing.localdb.GoldStatus
import app.wrapper.core.billing.localdb.PlatinumStatus
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.quameren.wrapper.MainApplication
import com.quameren.wrapper.billing.model.BillingProducts
import com.quameren.wrapper.billingrepo.localdb.LocalBillingDb
import com.quameren.wrapper.indonesiancupid.R
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The wrapper's billing: keeps the store's SKU details of BillingProducts and the entitlements in
 * LocalBillingDb, tells the upgrade screen what to show, launches purchases and has the app's server
 * (appServer) verify each purchase that comes back.
 */
class BillingRepository private constructor(
    private val application: Application,
    private val memberId: Int,
    private val memberLang: String
) {
    /** What the upgrade screen shows: screen 1 loading, 2 billing, 3 a message. */
    data class BillingViewState(val screen: Int, val message: String?)

    /**
     * What follows a purchase's verification: nextAction 3 (success) and 4 (failure) go to
     * returnUrl; 1 (no answer) and 2 (refused) go to the error page of urlPrefix with exception.
     */
    data class VerificationResultAction(
        val nextAction: Int,
        val returnUrl: String?,
        val urlPrefix: String,
        val exception: String?
    )

    private val localCacheBillingClient = LocalBillingDb.companion.getInstance(application)
    /**
     * SupervisorJob keeps one failing coroutine, such as a verification whose database insert
     * throws, from cancelling the scope and every later launch; Dispatchers.IO suits the blocking
     * queries and HTTP calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val billingState = MutableLiveData<BillingViewState>()
    private val verificationResultAction = MutableLiveData<VerificationResultAction>()

    lateinit var playStoreBillingClient: BillingClient

    @JvmField val goldStatusLazy = lazy { localCacheBillingClient.entitlementsDao().getGoldStatus() }
    @JvmField val platinumStatusLazy = lazy { localCacheBillingClient.entitlementsDao().getPlatinumStatus() }
    @JvmField val subsSkuDetailsListLazy = lazy { skuDetails(BillingProducts.SKUS_ALL.flatten()) }
    @JvmField val platinumSkuDetailsListLazy = lazy { skuDetails(BillingProducts.SKUS_PLATINUM) }
    @JvmField val goldSkuDetailsListLazy = lazy { skuDetails(BillingProducts.SKUS_GOLD) }

    val billingStateLiveData: LiveData<BillingViewState> get() = billingState
    val verificationResultActionLiveData: LiveData<VerificationResultAction> get() = verificationResultAction

    private fun skuDetails(skus: List<String>) = localCacheBillingClient.skuDetailsDao().getSkuDetails(skus)

    /** Connects to the store and keeps its details of the products; the screen loads meanwhile. */
    fun startDataSourceConnections() {
        billingState.value = BillingViewState(1, application.getString(R.string.billing_connecting))
        // A null purchase from the client is ignored; each non-null one starts its own
        // verification.
        playStoreBillingClient = BillingClient(application) { purchase -> purchase?.let { verify(it) } }
        playStoreBillingClient.startConnection()
        scope.launch {
            val found = playStoreBillingClient.querySkuDetails(BillingProducts.SKUS_ALL.flatten())
            for (it in found) {
                // Every found product is stored as purchasable with no original JSON; the insert
                // replaces a row with the same sku, so reconnecting refreshes the cache.
                localCacheBillingClient.skuDetailsDao().insert(AugmentedSkuDetails(true, it.priceMicros,
                    it.subscriptionPeriod, it.sku, it.type, it.price, it.title, it.description, null))
            }
            // postValue is used because this runs off the main thread: no products gives screen 3
            // with a message, otherwise screen 2 lists them.
            billingState.postValue(if (found.isEmpty()) {
                BillingViewState(3, application.getString(R.string.billing_no_products))
            } else {
                BillingViewState(2, null)
            })
        }
    }

    /** Starts the store's purchase flow; nothing follows when nothing was paid. */
    fun launchBillingFlow(activity: Activity, augmentedSkuDetails: AugmentedSkuDetails) {
        playStoreBillingClient.launchBillingFlow(activity, augmentedSkuDetails.sku)
    }

    private fun verify(purchase: Purchase) = scope.launch {
        val body = JSONObject().put("memberId", memberId).put("memberLang", memberLang)
            .put("sku", purchase.sku).put("purchaseToken", purchase.purchaseToken).toString()
        // The request body is stored before the network call, so it is kept even when verification
        // fails; the default id of 0 makes each insert a new row.
        localCacheBillingClient.purchaseDao().insert(CachedPurchase(body))
        val action = try {
            val url = "https://" + MainApplication.properties.getProperty("appServer") + VERIFY_PATH
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
            // Any status but 200 counts as refused, e.g. a 503 gives exception "HTTP503".
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                VerificationResultAction(2, null, memberLang, "HTTP" + connection.responseCode)
            } else {
                // A reply that is not JSON or lacks an integer nextAction throws JSONException and
                // ends as action 1; a missing returnUrl becomes an empty string through optString.
                val answer = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                VerificationResultAction(answer.getInt("nextAction"), answer.optString("returnUrl"), memberLang, null)
            }
        } catch (e: Exception) {
            // Any exception on the way (connection, stream or JSON) yields action 1, named by its
            // simple class name, e.g. "SocketTimeoutException".
            VerificationResultAction(1, null, memberLang, e.javaClass.simpleName)
        }
        // Only nextAction 3 grants an entitlement: a sku in SKUS_GOLD sets gold, and any other sku
        // sets platinum.
        if (action.nextAction == 3) {
            if (purchase.sku in BillingProducts.SKUS_GOLD) {
                localCacheBillingClient.entitlementsDao().insert(GoldStatus(true))
            } else {
                localCacheBillingClient.entitlementsDao().insert(PlatinumStatus(true))
            }
        }
        verificationResultAction.postValue(action)
    }

    companion object {
        /** The app's server checks a purchase here and answers nextAction and returnUrl. */
        private const val VERIFY_PATH = "/upgrade/verify"

        @Volatile private var instance: BillingRepository? = null

        /**
         * The cached repository is reused only when application, memberId and memberLang all
         * match; a call with another memberLang, say, builds a new one and caches it instead.
         */
        fun getInstance(application: Application, memberId: Int, memberLang: String): BillingRepository =
            instance?.takeIf { it.application == application && it.memberId == memberId && it.memberLang == memberLang }
                ?: BillingRepository(application, memberId, memberLang).also { instance = it }
    }
}
