// Stand-in for the MSA OAID SDK (a device id service, not served by any registry): the instance
// entry point, which answers the same way as MdidSdkHelper.InitSdk.
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdk {
    public MdidSdk() {
    }

    public int InitSdk(Context context, IIdentifierListener listener) {
        return MdidSdkHelper.InitSdk(context, true, listener);
    }
}
