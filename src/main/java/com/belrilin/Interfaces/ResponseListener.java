/*
 * Listener pairing a coded, untyped success response with an exception-based failure path.
 */
package com.belrilin.Interfaces;

public interface ResponseListener {

    void onResponse(int request_code, Object... args);

    void onError(Exception e);
}
