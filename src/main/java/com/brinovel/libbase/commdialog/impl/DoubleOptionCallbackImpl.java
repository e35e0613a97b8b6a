/*
 * Declares two no-argument callbacks, one for a confirm choice and one for a cancel choice.
 */
package com.brinovel.libbase.commdialog.impl;

public interface DoubleOptionCallbackImpl {
    void onConfirmOptionBeChoosed();
    void onCancelOptionBeChoosed();
}
