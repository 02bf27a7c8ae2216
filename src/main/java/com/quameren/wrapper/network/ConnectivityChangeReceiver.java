/*
 * Reads the active network on each connectivity broadcast and compares the result with a
 * remembered flag. Only a change updates the flag and calls one of the listener's two methods, so
 * repeated broadcasts of the same state are silent.
 */
package com.quameren.wrapper.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its listener when the device's connectivity changes from the state it last saw.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    public interface ConnectivityListener {
        void onConnectionAvailable();

        void onConnectionUnavailable();
    }

    /**
     * Seeded by the constructor, so a first broadcast that matches the caller's starting value
     * calls nothing.
     */
    private boolean connected;
    private final ConnectivityListener listener;

    public ConnectivityChangeReceiver(boolean connected, ConnectivityListener listener) {
        this.connected = connected;
        this.listener = listener;
    }

    public static boolean isConnected(ConnectivityManager connectivityManager) {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo, meaning there is no active network, counts as disconnected.
        return info != null && info.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean now = isConnected((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (now == connected) {
            return;
        }
        // Trace: the flag is true and a broadcast reads false, so the flag becomes false and then
        // onConnectionUnavailable runs once.
        connected = now;
        if (now) {
            listener.onConnectionAvailable();
        } else {
            listener.onConnectionUnavailable();
        }
    }
}
