/*
 * Callback handing a finished BaseFragment back to whoever asked for it.
 */
package com.belrilin.Interfaces;

import com.belrilin.fragments.BaseFragment;

public interface ResultCallback {

    void onResult(final BaseFragment result);
}
