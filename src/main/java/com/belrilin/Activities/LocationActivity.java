/*
 * Opens LocationFragment in its root layout on every creation. That fragment can register through
 * onResult to handle back presses first.
 */
package com.belrilin.Activities;

import android.os.Bundle;
import android.view.View;

import com.belrilin.fragments.BaseFragment;
import com.belrilin.fragments.LocationFragment;
import com.belrilin.infosense.R;
import com.belrilin.Interfaces.ArgsCallback;
import com.belrilin.Interfaces.ResultCallback;

public class LocationActivity extends BaseActivity implements ArgsCallback, ResultCallback
{
    private final String TAG = LocationActivity.class.getSimpleName();
    private View rootLayout;
    private BaseFragment backHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_location);

        rootLayout = findViewById(R.id.location_root_layout);

        switchFragment(R.id.location_root_layout, LocationFragment.newInstance(), LocationFragment.class.getSimpleName(), false, true);
    }

    @Override
    public void onResult(BaseFragment backHandler) {
        this.backHandler = backHandler;
    }

    @Override
    public void onResponse(int requestFor, Object... arguments) {
    }

    @Override
    public void onBackPressed()
    {
        // A registered fragment whose isBackEnabled is true keeps the press. Otherwise one
        // back-stack entry is popped when there are at least two, and the activity finishes when
        // there is one or none.
        if (backHandler == null || !backHandler.isBackEnabled())
        {
            if (getSupportFragmentManager().getBackStackEntryCount() > 1)
                getSupportFragmentManager().popBackStack();
            else
                finish();
        }
    }
}
