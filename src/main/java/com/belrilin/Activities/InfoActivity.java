/*
 * Shows an InfoFragment for one info type taken from the intent, and closes itself when the type
 * is not one it accepts.
 */
package com.belrilin.Activities;

import android.content.Intent;
import android.os.Bundle;

import com.belrilin.fragments.BaseFragment;
import com.belrilin.fragments.InfoFragment;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;
import com.belrilin.Interfaces.ArgsCallback;
import com.belrilin.Interfaces.ResultCallback;

public class InfoActivity extends BaseActivity implements ArgsCallback, ResultCallback
{
    public final String TAG = InfoActivity.class.getSimpleName();
    private BaseFragment backHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        Intent intent = getIntent();
        if(intent != null)
        {
            Bundle bundle = intent.getBundleExtra("LOAD_FRAGMENT");
            // getInt returns 0 for a missing key, and 0 fails the check below.
            int infoType = bundle.getInt("LOAD_INFO_FRAGMENT");
            // Only types 3 to 7 are accepted. For example, 2 or a missing value shows the generic
            // error toast and finishes without showing anything.
            if(infoType == 6 || infoType == 7 ||
                    infoType == 3 || infoType == 5 ||
                    infoType == 4)
            {
                switchFragment(R.id.info_root_layout, InfoFragment.newInstance(infoType), InfoFragment.class.getSimpleName(), false, false);
            }
            else
            {
                GlobalApp.getInstance().showToast(getString(R.string.something_error), this);
                finish();
            }
        }
        else
            finish();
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
        // Back always closes the activity, whatever the fragment or back stack holds.
        finish();
    }
}
