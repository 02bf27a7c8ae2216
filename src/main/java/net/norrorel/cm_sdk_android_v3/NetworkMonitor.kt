/*
 * Registers a network callback for a default NetworkRequest as soon as it is constructed. The
 * callback is given this monitor, and reaches the delegate through it, so the delegate can be set
 * after construction.
 */
package net.norrorel.cm_sdk_android_v3

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkRequest

import consent.serializers.NetworkMonitorCallback

/** Registers a NetworkMonitorCallback, which tells [delegate] when the network comes and goes. */
class NetworkMonitor(context: Context) {
    var delegate: NetworkMonitorDelegate? = null

    init {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder().build(),
            NetworkMonitorCallback(this),
        )
    }
}

/**
 * Implemented by whoever sets a monitor's delegate.
 */
interface NetworkMonitorDelegate {
    fun networkStatusDidChange(isConnected: Boolean)
}
