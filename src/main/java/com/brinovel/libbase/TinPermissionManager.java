/*
 * Shows a short toast on the registered Activity's UI thread asking the user to enable the needed
 * permissions in device settings. Every Permission value gets the same message.
 */
package com.brinovel.libbase;

import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

public class TinPermissionManager {
    public enum Permission{
        RECORD_AUDIO,
        WRITE_AND_READ_STORAGE
    }

    public static void requestPermissionTips(Permission permission)
    {

        TinBaseContextRegister.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (permission){
                    default:{
                        Toast toast = Toast.makeText(TinBaseContextRegister.getActivity(),"请在设备设置-应用管理中打开所需权限",Toast.LENGTH_SHORT);
                        toast.show();
                        // The toast that was shown is also passed to GrowingIO's VdsAgent.
                        VdsAgent.showToast(toast);
                    }
                    break;
                }



            }
        });
    }
}
