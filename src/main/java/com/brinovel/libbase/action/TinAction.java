/*
 * Forwards permission-request results unchanged to PermissionsUtil.onRequestPermissionResult: the
 * request code, the permission names and the grant codes.
 */
package com.brinovel.libbase.action;

import com.brinovel.libgame.PermissionsUtil;

/**
 * Passes activity results on to the native side.
 */
public class TinAction {

    public static void onRequestPermissionResults(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsUtil.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
