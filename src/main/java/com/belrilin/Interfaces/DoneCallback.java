/*
 * Single no-argument notification that a piece of asynchronous work has ended.
 */
package com.belrilin.Interfaces;

public interface DoneCallback {

    void onFinished();
}
