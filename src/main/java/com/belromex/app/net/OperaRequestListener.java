/*
 * Callback pair reporting whether an operation succeeded or failed.
 */
package com.belromex.app.net;

public interface OperaRequestListener {
    void onOperaSuccess() ;
    void onOperaFailure() ;
}
