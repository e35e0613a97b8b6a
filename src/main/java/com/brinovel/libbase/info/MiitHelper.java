/*
 * Obtains the device OAID from the MSA identifier SDK and keeps it in one lazily created shared
 * instance. getDeviceIds starts the SDK with this object as listener, and the SDK later calls
 * OnSupport, which stores the OAID and shuts the supplier down. getUUID only returns what has been
 * stored, so it gives null until that callback has run with a non-null supplier.
 */
package com.brinovel.libbase.info;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class MiitHelper implements IIdentifierListener {

    private static MiitHelper _instance= null;
    public static  MiitHelper getIntance(){
        if (_instance == null) {
            _instance = new MiitHelper();
        }

        return _instance;
    }

    private String _uuid = null;

    public void getDeviceIds(Context cxt) {
        // The OAID arrives asynchronously through OnSupport
        CallFromReflect(cxt);
    }

    /**
     * Returns the SDK's init result code, which getDeviceIds discards; success or failure is only
     * visible through whether OnSupport later stores a value.
     */
    private int CallFromReflect(Context cxt) {

        return MdidSdkHelper.InitSdk(cxt, true, this);

    }

    private int DirectCall(Context cxt) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(cxt, this);
    }

    @Override
    public void OnSupport(boolean result, IdSupplier ids) {
        // A null supplier leaves any previously stored OAID unchanged.
        if (ids == null)
            return;

        _uuid = ids.getOAID();

        Log.d("MiitHelper", "uuid: " + _uuid);

        ids.shutDown();

    }

    public String getUUID(){
        return _uuid;
    }

}
