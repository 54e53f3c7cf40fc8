/*
 * Hosts the settings screens, starting with SettingsDashboardFragment. It relays result codes from
 * child screens so the users or alert-contacts list reloads when that fragment is present.
 * Fragments are looked up using their simple class name as the tag. A fragment registered through
 * onResult handles back presses first.
 */
package com.belrilin.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrilin.fragments.AlertContactsFragment;
import com.belrilin.fragments.BaseFragment;
import com.belrilin.fragments.SettingsDashboardFragment;
import com.belrilin.fragments.UsersFragment;
import com.belrilin.infosense.R;
import com.belrilin.Interfaces.ArgsCallback;
import com.belrilin.Interfaces.ResultCallback;

public class SettingsActivity extends BaseActivity implements ArgsCallback, ResultCallback
{
    private final String TAG = SettingsActivity.class.getSimpleName();
    private BaseFragment backHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        switchFragment(R.id.settings_root_layout, SettingsDashboardFragment.newInstance(), SettingsDashboardFragment.class.getSimpleName(), false, true);
    }

    @Override
    public void onResponse(int requestFor, Object... arguments)
    {
        switch (requestFor)
        {
            // Code 1 reloads users only when a UsersFragment is found under its class-name tag and
            // arguments[0] is true. A missing fragment or false changes nothing.
            case 1:
                //Load Users again if Success
                Fragment usersFragment = getSupportFragmentManager().findFragmentByTag(UsersFragment.class.getSimpleName());
                if(usersFragment != null && usersFragment instanceof UsersFragment)
                {
                    if((Boolean) arguments[0])
                        ((UsersFragment) usersFragment).loadUsers();
                }
                break;

            // Code 6 does the same for alert contacts: a reload only when the fragment is found
            // and arguments[0] is true. Any other code is ignored.
            case 6:
                //Load Alert Contacts
                Fragment contactsFragment = getSupportFragmentManager().findFragmentByTag(AlertContactsFragment.class.getSimpleName());
                if(contactsFragment != null && contactsFragment instanceof AlertContactsFragment)
                {
                    if((Boolean) arguments[0])
                        ((AlertContactsFragment) contactsFragment).loadContacts();
                }
                break;
        }
    }

    @Override
    public void onResult(BaseFragment backHandler) {
        this.backHandler = backHandler;
    }

    @Override
    public void onBackPressed()
    {
        // Back goes to the registered fragment when isBackEnabled is true. Otherwise two or more
        // back-stack entries pop one, and fewer finish the activity.
        if (backHandler == null || !backHandler.isBackEnabled())
        {
            if (getSupportFragmentManager().getBackStackEntryCount() > 1)
                getSupportFragmentManager().popBackStack();
            else
                finish();
        }
    }
}
