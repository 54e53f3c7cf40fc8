/*
 * Shows SensorTypesFragment inside the settings layout and its settings root container, the same
 * layout SettingsActivity uses. A fragment registered through onResult gets the first chance at
 * back presses.
 */
package com.belrilin.Activities;

import android.os.Bundle;
import android.view.View;

import com.belrilin.fragments.BaseFragment;
import com.belrilin.fragments.SensorTypesFragment;
import com.belrilin.infosense.R;
import com.belrilin.Interfaces.ArgsCallback;
import com.belrilin.Interfaces.ResultCallback;

public class SensorActivity extends BaseActivity implements ArgsCallback, ResultCallback
{
    private final String TAG = SensorActivity.class.getSimpleName();
    private BaseFragment backHandler;
    private View rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        rootLayout = findViewById(R.id.settings_root_layout);
        switchFragment(R.id.settings_root_layout, SensorTypesFragment.newInstance(), SensorTypesFragment.class.getSimpleName(), false, true);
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
        // A registered fragment reporting isBackEnabled true keeps the press. Otherwise the top
        // entry is popped when the back stack holds at least two, and with one entry or none the
        // activity finishes.
        if (backHandler == null || !backHandler.isBackEnabled())
        {
            if (getSupportFragmentManager().getBackStackEntryCount() > 1)
                getSupportFragmentManager().popBackStack();
            else
                finish();
        }
    }
}
