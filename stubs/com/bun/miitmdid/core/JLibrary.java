// Stand-in for the MSA OAID SDK (a device id service, not served by any registry). The real entry
// point loads the SDK's native library; there is nothing to load here, so it does nothing.
package com.bun.miitmdid.core;

import android.content.Context;

public final class JLibrary {
    private JLibrary() {
    }

    public static void InitEntry(Context context) {
    }
}
