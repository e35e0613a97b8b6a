// Stand-in for the MSA OAID SDK (a device id service, not served by any registry): the callback
// that receives the ids.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
