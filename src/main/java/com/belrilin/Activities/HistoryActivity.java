/*
 * Shows one history list chosen by the intent: either a table of readings for one sensor or a list
 * of past alerts, both placed in the same container. The shown fragment can register itself
 * through onResult to take back presses before the activity pops or closes.
 */
package com.belrilin.Activities;

import android.os.Bundle;

import com.belrilin.fragments.AlertHistoryFragment;
import com.belrilin.fragments.BaseFragment;
import com.belrilin.fragments.HistoryTableFragment;
import com.belrilin.infosense.R;
import com.belrilin.Interfaces.ArgsCallback;
import com.belrilin.Interfaces.ResultCallback;

import java.util.ArrayList;

public class HistoryActivity extends BaseActivity implements ArgsCallback, ResultCallback
{
    private final String TAG = HistoryActivity.class.getSimpleName();
    private BaseFragment backHandler;
    private int loadType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // Without the LOAD_FRAGMENT bundle there is nothing to display, so the activity finishes
        // at once.
        Bundle bundle = getIntent().getBundleExtra("LOAD_FRAGMENT");
        if (bundle != null)
        {
            loadType = bundle.getInt("TAG_LOAD_FRAGMENT");
            // Type 1 selects the sensor table, with its sensor id and list. Any other value,
            // including a missing key read as 0, selects the alert history.
            if(loadType == 1)
            {
                ArrayList historyInfoArrayList = bundle.getParcelableArrayList("TAG_HISTORY_INFO_ARRAY_LIST");
                switchFragment(R.id.history_root_layout, HistoryTableFragment.newInstance(bundle.getInt("TAG_SELECTED_SENSOR_ID"), historyInfoArrayList), HistoryTableFragment.class.getSimpleName(), false, true);
            }
            else
            {
                ArrayList alertHistoryInfoArrayList = bundle.getParcelableArrayList("TAG_ALERT_HISTORY_INFO_ARRAY_LIST");
                switchFragment(R.id.history_root_layout, AlertHistoryFragment.newInstance(alertHistoryInfoArrayList), AlertHistoryFragment.class.getSimpleName(), false, true);
            }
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
        // A registered fragment whose isBackEnabled returns true consumes the press. Otherwise one
        // entry is popped when the back stack holds more than one, and with one entry or none the
        // activity closes.
        if (backHandler == null || !backHandler.isBackEnabled())
        {
            if (getSupportFragmentManager().getBackStackEntryCount() > 1)
                getSupportFragmentManager().popBackStack();
            else
                finish();
        }
    }
}
