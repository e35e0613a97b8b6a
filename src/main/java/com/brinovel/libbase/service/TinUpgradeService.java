/*
 * Shows an upgrade prompt on the registered activity and reports the user's choice back to native
 * code. showUpgradeTips moves the work onto the UI thread, and show builds a two-option dialog
 * with the given introduction as its explanation text. Choosing confirm tries to open the app's
 * store page. Each choice ends in one of the two native callbacks declared at the top.
 */
package com.brinovel.libbase.service;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.brinovel.libbase.TinBaseContextRegister;
import com.brinovel.libbase.commdialog.DoubleOptionsDialog;
import com.brinovel.libbase.commdialog.impl.DoubleOptionCallbackImpl;

public class TinUpgradeService {
    //由C++实现的回调方法
    public static native void onConfirmOptionBeChoosedForCPP();
    public static native void onCancelOptionBeChoosedForCPP();

    /**
     * Any thread may call this, because the dialog is only built inside the Runnable posted to the
     * activity's UI thread.
     */
    public static void showUpgradeTips(final String introduce) {
        Log.i("libbase",  "showUpgradeTips");
        TinBaseContextRegister.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TinUpgradeService.show(introduce);
            }
        });
    }

    private static void show(String introduce) {
        DoubleOptionCallbackImpl callbackImpl = new DoubleOptionCallbackImpl() {
            @Override
            public void onConfirmOptionBeChoosed() {
                try{   //跳转到应用市场
                    Log.i("libbase", "跳转到应用市场");
                    // The store URI is built from the running activity's package name, so it
                    // always points at this app's own listing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + TinBaseContextRegister.getActivity().getPackageName()));
                    TinBaseContextRegister.getActivity().startActivity(intent);
                }catch(Exception e){
                    e.printStackTrace();
                    Toast toast = Toast.makeText(TinBaseContextRegister.getActivity(), "跳转失败,请前往应用市场更新应用", Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                }
                finally {
                    // Because this is in finally, native code is told about the confirm choice
                    // whether or not the store page opened.
                    TinUpgradeService.onConfirmOptionBeChoosedForCPP();
                }
            }

            @Override
            public void onCancelOptionBeChoosed() {
                // Cancel only forwards the choice to native code and does nothing else on the Java
                // side.
                TinUpgradeService.onCancelOptionBeChoosedForCPP();
            }
        };

        DoubleOptionsDialog.showDialogWithExplain(TinBaseContextRegister.getActivity(),
                                                    "检测到新版本，是否升级",
                                                    introduce,
                                                    "好的",
                                                    "取消",
                                                    callbackImpl);
    }

}
