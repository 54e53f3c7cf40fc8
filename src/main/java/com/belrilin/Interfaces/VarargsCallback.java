/*
 * Callback receiving an untyped argument list with no request code attached.
 */
package com.belrilin.Interfaces;

public interface VarargsCallback {

    void onValues(Object... args);
}
