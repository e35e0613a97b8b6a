/*
 * Callback contract the receiver uses to report the current connection kind.
 */
package com.brinovel.libbase.info;

public interface NetworkStatusChangeImpl {

    public void onNetworkStatusDisable();

    public void onNetworkStatusWiFi();

    public void onNetworkStatusMOBILE();

}
