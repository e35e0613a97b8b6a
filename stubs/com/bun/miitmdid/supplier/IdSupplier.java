// Stand-in for the MSA OAID SDK (a device id service, not served by any registry): the id holder
// handed to the listener.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    /** The OAID, or "" when there is none. */
    String getOAID();

    /** Releases the supplier; afterwards getOAID returns "". */
    void shutDown();
}
