/*
 * Callback contract delivering a request code plus an untyped argument list.
 */
package com.belrilin.Interfaces;

public interface ArgsCallback {

    void onResponse(int request_code, Object... args);
}
