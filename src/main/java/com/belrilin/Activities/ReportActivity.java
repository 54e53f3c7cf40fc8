/*
 * Starts with ReportSearchFragment in its root layout. Back presses go first to a fragment that
 * registered itself through onResult.
 */
package com.belrilin.Activities;

import android.os.Bundle;

import com.belrilin.fragments.BaseFragment;
import com.belrilin.fragments.ReportSearchFragment;
import com.belrilin.infosense.R;
import com.belrilin.Interfaces.ArgsCallback;
import com.belrilin.Interfaces.ResultCallback;

public class ReportActivity extends BaseActivity implements ArgsCallback, ResultCallback
{
    private final String TAG = ReportActivity.class.getSimpleName();
    private BaseFragment backHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        switchFragment(R.id.report_root_layout, ReportSearchFragment.newInstance(), ReportSearchFragment.class.getSimpleName(), false, true);
    }

    @Override
    public void onResponse(int requestFor, Object... arguments) {
    }

    @Override
    public void onResult(BaseFragment backHandler) {
        this.backHandler = backHandler;
    }

    @Override
    public void onBackPressed()
    {
        // Back goes to the fragment when isBackEnabled is true. Otherwise two or more back-stack
        // entries pop one, and fewer finish the activity.
        if (backHandler == null || !backHandler.isBackEnabled())
        {
            if (getSupportFragmentManager().getBackStackEntryCount() > 1)
                getSupportFragmentManager().popBackStack();
            else
                finish();
        }
    }
}
