/*
 * Passes network state changes to one static listener, which MyApplication sets. isConnected reads
 * the active network through MyApplication's instance, so that application's onCreate must have
 * run first. A network that is still connecting counts as connected.
 */
package com.elmevik.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static, so a later setConnectivityListener call replaces the previous listener, and setting
     * null stops delivery.
     */
    static ConnectivityListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast sent on registration reports the current state, not a change
        if (listener != null && !isInitialStickyBroadcast()) {
            listener.onConnectivityChanged(isConnected());
        }
    }

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnectedOrConnecting();
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }
}
