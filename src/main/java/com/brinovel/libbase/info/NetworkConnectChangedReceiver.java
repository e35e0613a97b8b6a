/*
 * Turns connectivity-change broadcasts into one of three callbacks on a NetworkStatusChangeImpl:
 * WiFi, mobile, or disabled. The listener sits in a static field, so every instance of the
 * receiver shares it, and getInstance keeps one lazily created receiver. onReceive ignores every
 * other action and does nothing while no listener has been set.
 */
package com.brinovel.libbase.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.growingio.android.sdk.autoburry.VdsAgent;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    private static NetworkConnectChangedReceiver changedReceiver;


    /**
     * Static, so each call to the one-argument constructor replaces the listener for all
     * instances, the singleton included.
     */
    private static NetworkStatusChangeImpl mChangeImpl;

    /**
     * Only the first call builds the receiver; later calls return it and drop their changeImpl
     * argument.
     */
    public static NetworkConnectChangedReceiver getInstance(NetworkStatusChangeImpl changeImpl){
        if (changedReceiver==null){
            changedReceiver = new NetworkConnectChangedReceiver(changeImpl);
        }
        return changedReceiver;
    }

    /**
     * Leaves the shared listener as it is, so an instance built this way reports through whatever
     * listener an earlier constructor set, or nothing if none was set.
     */
    public NetworkConnectChangedReceiver(){

    }

    public NetworkConnectChangedReceiver(NetworkStatusChangeImpl changeImpl){
        mChangeImpl = changeImpl;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs before the listener check, so the hook sees every broadcast even when nothing is
        // listening.
        VdsAgent.onBroadcastReceiver(this, context, intent);

        if (mChangeImpl==null){
            return;
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // 获取代表联网状态的NetWorkInfo对象
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                // Anything short of connected and available reports disabled. So does a connected
                // network of another type, such as Ethernet. A missing network-info extra also
                // reports disabled.
                if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                    if (info.getType()==ConnectivityManager.TYPE_WIFI||info.getType()==ConnectivityManager.TYPE_MOBILE){
                        if (info.getType()==ConnectivityManager.TYPE_WIFI){
                            Log.i("libbase","Network_Status_TYPE_WIFI");
                            mChangeImpl.onNetworkStatusWiFi();
                        }else {
                            Log.i("libbase","Network_Status_TYPE_MOBILE");
                            mChangeImpl.onNetworkStatusMOBILE();
                        }
                    }else{
                        mChangeImpl.onNetworkStatusDisable();
                    }
                } else {
                    mChangeImpl.onNetworkStatusDisable();
                }
            }else {
                mChangeImpl.onNetworkStatusDisable();
            }
        }
    }

    /**
     * Maps mobile and WiFi to Chinese display labels and any other type to an empty string.
     */
    private String getConnectionType(int type) {
        String connType = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            connType = "3G网络数据";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            connType = "WIFI网络";
        }
        return connType;
    }

}
