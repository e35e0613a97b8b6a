/*
 * init writes one info line under the libbase tag and keeps no state, so repeated calls simply log
 * again.
 */
package com.brinovel.libbase.meiqia;

import android.util.Log;

/**
 * Customer-service entry. No customer-service SDK is part of this build, so init only logs that the
 * app has started it.
 */
public class TinMeiQia {
    public static void init() {
        Log.i("libbase", "TinMeiQia init");
    }
}
