// Stand-in for the MSA OAID SDK (a device id service, not served by any registry). There is no
// device id service here: the OAID is the Java system property "msa.oaid" when it is set (tests may
// set it), otherwise "" with isSupport false. The listener is answered synchronously.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.supplier.IdSupplier;

public final class MdidSdkHelper {
    private static final String OAID_PROPERTY = "msa.oaid";

    private MdidSdkHelper() {
    }

    /** Calls listener.OnSupport before returning, then returns 0 (success). */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        // Context and isLogOn are ignored, and 0 is returned even when isSupport is false, where
        // the SDK returns a nonzero code for an unsupported device.
        String oaid = System.getProperty(OAID_PROPERTY);
        if (oaid == null) {
            oaid = "";
        }
        if (listener != null) {
            listener.OnSupport(oaid.length() > 0, new Supplier(oaid));
        }
        return 0;
    }

    private static final class Supplier implements IdSupplier {
        private String oaid;

        Supplier(String oaid) {
            this.oaid = oaid;
        }

        @Override
        public synchronized String getOAID() {
            return oaid;
        }

        @Override
        public synchronized void shutDown() {
            oaid = "";
        }
    }
}
