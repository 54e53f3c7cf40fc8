/*
 * Shows the details list for one sensor passed in the intent, and finishes at once when the
 * LOAD_FRAGMENT bundle is absent. Back presses go first to a fragment registered through onResult.
 */
package com.belrilin.Activities;

import android.os.Bundle;

import com.belrilin.Models.SensorInfo;
import com.belrilin.fragments.BaseFragment;
import com.belrilin.fragments.SensorDetailsListFragment;
import com.belrilin.infosense.R;
import com.belrilin.Interfaces.ArgsCallback;
import com.belrilin.Interfaces.ResultCallback;

public class SensorDetailsActivity extends BaseActivity implements ArgsCallback, ResultCallback
{
    private final String TAG = "SensorDetailsAct";
    private BaseFragment backHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_details);

        Bundle bundle = getIntent().getBundleExtra("LOAD_FRAGMENT");
        if (bundle != null)
        {
            // The sensor arrives as a parcelable under TAG_SENSOR_INFO and is handed straight to
            // the list fragment.
            SensorInfo sensorInfo = bundle.getParcelable("TAG_SENSOR_INFO");
            switchFragment(R.id.sensor_details_root_layout, SensorDetailsListFragment.newInstance(sensorInfo), SensorDetailsListFragment.class.getSimpleName(), false, true);
        }
        else
            finish();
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
        // A registered fragment whose isBackEnabled is true consumes the press. Otherwise more
        // than one back-stack entry pops one, and one entry or none closes the activity.
        if (backHandler == null || !backHandler.isBackEnabled())
        {
            if (getSupportFragmentManager().getBackStackEntryCount() > 1)
                getSupportFragmentManager().popBackStack();
            else
                finish();
        }
    }
}
