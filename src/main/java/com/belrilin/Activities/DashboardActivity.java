/*
 * Hosts the main tabbed screen: a bottom navigation bar switches among five fragments kept alive
 * in one container, shown and hidden by tag, while the header icons open the profile or log out.
 * On creation, and again whenever the retry snackbar is tapped, it starts a sensor refresh through
 * GlobalApp, shows a progress dialog and counts completions down in pendingUpdates through
 * onFinished. A delayed task on the main handler runs once after 20 seconds if completions are
 * still missing. selectedFragmentIndex ties navigation, showFragment and saved-state restore
 * together.
 */
package com.belrilin.Activities;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belrilin.Utils.ApiClient;
import com.belrilin.fragments.AlertsFragment;
import com.belrilin.fragments.BaseFragment;
import com.belrilin.fragments.DashboardFragment;
import com.belrilin.fragments.HistoryFragment;
import com.belrilin.fragments.HostFragment;
import com.belrilin.fragments.MoreFragment;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;
import com.belrilin.Interfaces.ArgsCallback;
import com.belrilin.Interfaces.DoneCallback;
import com.belrilin.Interfaces.ResponseListener;
import com.belrilin.Interfaces.ResultCallback;

import java.io.IOException;

public class DashboardActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener, View.OnClickListener, ArgsCallback, DoneCallback, ResultCallback
{
    private final String TAG = DashboardActivity.class.getSimpleName();
    private View rootLayout;
    private long lastBackPressTime;
    private long lastClickTime = 0;
    private int selectedFragmentIndex = -1;
    private String TAGS[] = null;
    private BottomNavigationView bottomNavigation = null;
    private ImageView profileImage, logoutImage;
    /**
     * Number of onFinished calls still expected before the progress dialog closes. Each refresh
     * start sets it to 14 and onFinished decrements it, so the dialog and the timeout stay up
     * until the fourteenth call.
     */
    private int pendingUpdates = 1;
    /**
     * Posted with a 20000 ms delay when a refresh starts. If completions are still outstanding
     * when it fires, it starts one ApiClient execution. onFinished removes it from the main
     * handler once the count reaches zero.
     */
    private Runnable updateTimeoutTask = new Runnable()
    {
        @Override
        public void run()
        {
            if(pendingUpdates > 0)
            {
                ApiClient api = new ApiClient(DashboardActivity.this);
                api.execute("");
            }
        }
    };

    /**
     * Called once per finished update. Only the call that brings the count to exactly zero
     * dismisses the dialog, cancels the pending timeout and starts the periodic refresh timer;
     * later calls that drive the count below zero do none of this.
     */
    @Override
    public void onFinished()
    {
        pendingUpdates--;

        //Dismiss progress dialog if all updates are done.
        if(pendingUpdates == 0)
        {
            dismissProgress();

            if(updateTimeoutTask != null)
                GlobalApp.getInstance().getMainHandler().removeCallbacks(updateTimeoutTask);

            GlobalApp.getInstance().startRefreshTimer();
        }
    }

    /**
     * Views and navigation are built before TAGS, then the first tab is shown and the refresh
     * started. showFragment reads TAGS, so TAGS must exist before any fragment is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        initViews();
        initBottomNavigation();

        // Tags in tab-index order 0 to 4. showFragment uses them both to find an existing fragment
        // and to hide every other tab, so the index passed with a tag must be its position here.
        TAGS = new String[]{ DashboardFragment.class.getSimpleName(),
                AlertsFragment.class.getSimpleName(),
                HostFragment.class.getSimpleName(),
                HistoryFragment.class.getSimpleName(),
                MoreFragment.class.getSimpleName()  };

        // On recreation the fragment manager brings back the fragments it held, so the dashboard
        // is added only on a fresh start; this avoids a second copy under the same tag.
        if(savedInstanceState == null)
            showFragment(DashboardFragment.newInstance(), TAGS[0], 0);

        // Same refresh path as onResponse case 5. It resets the expected count, shows progress,
        // asks GlobalApp to refresh with this activity as the completion callback, then arms the
        // timeout.
        if(GlobalApp.getInstance().isNetworkAvailable())
        {
            pendingUpdates = 14;
            showProgress("Updating sensors...");
            GlobalApp.getInstance().refreshAll(DashboardActivity.this);

            if(updateTimeoutTask != null)
                GlobalApp.getInstance().getMainHandler().postDelayed(updateTimeoutTask, 20000);
        }
        else
            GlobalApp.getInstance().showSnackbar(rootLayout, getString(R.string.no_connection_error), Snackbar.LENGTH_INDEFINITE, getResources().getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalApp.getInstance().dismissSnackbar();
                    // Retry reuses onResponse with code 5 and true. That rechecks the network and
                    // either starts the refresh or shows this snackbar again.
                    onResponse(5, true);
                }
            });
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // Stored so onRestoreInstanceState can put the bottom bar back on the tab that was
        // visible.
        bundle.putInt("SELECTED_FRAGMENT_INDEX", selectedFragmentIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        selectedFragmentIndex = savedInstanceState.getInt("SELECTED_FRAGMENT_INDEX");

        // The index is restored before the bar is moved, so the index check in
        // onNavigationItemSelected finds the tab already current and adds no second fragment. A
        // missing key reads as 0, the dashboard tab; any value outside 0 to 4 leaves the bar
        // unchanged.
        if(selectedFragmentIndex == 0)
            bottomNavigation.setSelectedItemId(R.id.navigation_dashboard);
        else if(selectedFragmentIndex == 1)
            bottomNavigation.setSelectedItemId(R.id.navigation_alert);
        else if(selectedFragmentIndex == 2)
            bottomNavigation.setSelectedItemId(R.id.navigation_host);
        else if(selectedFragmentIndex == 3)
            bottomNavigation.setSelectedItemId(R.id.navigation_history);
        else if(selectedFragmentIndex == 4)
            bottomNavigation.setSelectedItemId(R.id.navigation_more);
    }

    private void initViews()
    {
        rootLayout = findViewById(R.id.dashboard_activity_root_layout);
        profileImage = findViewById(R.id.iv_user_profile);
        logoutImage = findViewById(R.id.iv_user_logout);
        profileImage.setOnClickListener(this);
        logoutImage.setOnClickListener(this);

        // setStatusBarColor needs API 21. The translucent flag is cleared and bar-background
        // drawing is enabled so that the colour shows.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(android.support.v4.content.ContextCompat.getColor(this, R.color.dark_blue));
        }
    }

    @SuppressLint("RestrictedApi")
    private void initBottomNavigation()
    {
        bottomNavigation = (BottomNavigationView) findViewById(R.id.dashboard_bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(this);
    }

    @Override
    public void onResult(BaseFragment fragment)
    {

    }

    /**
     * Only code 5 is handled, and arguments[0] must be a Boolean. False leaves everything as it
     * is, and other codes are ignored.
     */
    @Override
    public void onResponse(int requestFor, Object... arguments)
    {
        switch (requestFor)
        {
            case 5:
                if((Boolean) arguments[0])
                {
                    if(GlobalApp.getInstance().isNetworkAvailable())
                    {
                        pendingUpdates = 14;
                        showProgress("Updating sensors...");
                        GlobalApp.getInstance().refreshAll(DashboardActivity.this);

                        if(updateTimeoutTask != null)
                            GlobalApp.getInstance().getMainHandler().postDelayed(updateTimeoutTask, 20000);
                    }
                    else
                        GlobalApp.getInstance().showSnackbar(rootLayout, getString(R.string.no_connection_error), Snackbar.LENGTH_INDEFINITE, getResources().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GlobalApp.getInstance().dismissSnackbar();
                                onResponse(5, true);
                            }
                        });
                }
                break;
        }
    }

    @Override
    public void onClick(View view)
    {
        // Debounce shared by both header icons: a tap within 1000 ms of the last accepted tap is
        // dropped. For example, taps at 5000 ms and 5600 ms of uptime open only one screen.
        if((SystemClock.elapsedRealtime() - lastClickTime) < 1000)
            return;

        lastClickTime = SystemClock.elapsedRealtime();
        Bundle bundle = null;
        switch (view.getId())
        {
            case R.id.iv_user_logout:
                logout();
                break;

            case R.id.iv_user_profile:
                openActivity(UserProfileActivity.class, bundle, false);
                break;
        }
    }

    /**
     * Asks the server to log out when a network is present. With no network it shows an indefinite
     * snackbar whose retry calls this method again, and the dismissal at the top clears that
     * snackbar first.
     */
    public void logout()
    {
        GlobalApp.getInstance().dismissSnackbar();

        if(GlobalApp.getInstance().isNetworkAvailable())
        {
            ApiClient apiClient = new ApiClient(this);
            apiClient.logout(new ResponseListener()
            {
                @Override
                public void onResponse(int requestFor, Object... arguments)
                {
                    try
                    {
                        // The response is positional: index 5 is an Integer status and index 6 the
                        // message. A wrong type or a short array throws into the catch below, and
                        // the screen stays as it is.
                        String AlertCounts = (String) arguments[0];
                        String SensorCounts = (String) arguments[1];
                        String LogoutReason = (String) arguments[2];
                        String LoginId = (String) arguments[3];
                        String UserStatus = (String) arguments[4];
                        int Status = (Integer) arguments[5];
                        String Message = (String) arguments[6];

                        // Status 1 clears the current user and replaces this screen with
                        // SplashActivity, passing load value 2. Any other status only shows the
                        // server message.
                        if(Status == 1)
                        {
                            GlobalApp.getInstance().setCurrentUser(null);
                            Bundle bundle = new Bundle();
                            bundle.putInt("LOAD_FRAGMENT_FROM_INT", 2);
                            openActivity(SplashActivity.class, bundle, true);
                            finish();
                        }
                        else
                            GlobalApp.getInstance().showSnackbar(rootLayout, Message, Snackbar.LENGTH_LONG, "", null);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception error)
                {
                    String Msg = "";
                    // An IOException is reported as a connection problem; any other failure gets
                    // the generic error text.
                    if(error instanceof IOException)
                        Msg = getResources().getString(R.string.no_connection_error);
                    else
                        Msg = getResources().getString(R.string.something_error);

                    GlobalApp.getInstance().showSnackbar(findViewById(R.id.dashboard_activity_root_layout), Msg, Snackbar.LENGTH_SHORT , "", null);
                }
            });
        }
        else
            GlobalApp.getInstance().showSnackbar(rootLayout, getString(R.string.no_connection_error), Snackbar.LENGTH_INDEFINITE, getResources().getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logout();
                }
            });
    }

    @Override
    public void onBackPressed()
    {
        // Two presses within 700 ms close the activity; a single press only records its time and
        // shows the exit prompt. For example, presses at 1000 and 1500 ms exit, while presses at
        // 1000 and 1800 ms only prompt twice.
        if ((lastBackPressTime + 700) > System.currentTimeMillis())
        {
            GlobalApp.getInstance().showToast("", getApplicationContext());
            finish();
        }
        else
        {
            lastBackPressTime = System.currentTimeMillis();
            GlobalApp.getInstance().showToast(getResources().getString(R.string.app_exit), getApplicationContext());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Each item maps to a fixed index and tag, and the index check stops reselecting the
        // current tab from starting a transaction. History is index 3 and host is index 2,
        // matching TAGS order rather than case order. Returning true lets the bar mark the item
        // selected.
        switch (item.getItemId())
        {
            case R.id.navigation_dashboard:
                if(selectedFragmentIndex != 0)
                    showFragment(DashboardFragment.newInstance(), TAGS[0], 0);
                return true;

            case R.id.navigation_alert:
                if(selectedFragmentIndex != 1)
                    showFragment(AlertsFragment.newInstance(), TAGS[1], 1);
                return true;

            case R.id.navigation_history:
                if(selectedFragmentIndex != 3)
                    showFragment(HistoryFragment.newInstance(), TAGS[3], 3);
                return true;

            case R.id.navigation_host:
                if(selectedFragmentIndex != 2)
                    showFragment(HostFragment.newInstance(), TAGS[2], 2);
                return true;

            case R.id.navigation_more:
                if(selectedFragmentIndex != 4)
                    showFragment(MoreFragment.newInstance(), TAGS[4], 4);
                return true;
        }
        return false;
    }

    /**
     * If a fragment is already added under the tag, it is shown and keeps its state, and the newly
     * built one is discarded. Otherwise the new fragment is added to the container.
     */
    private void showFragment(Fragment fragment, String TAG, int idx)
    {
        FragmentTransaction newFragmentTransition = getSupportFragmentManager().beginTransaction();
        Fragment localFragment = getSupportFragmentManager().findFragmentByTag(TAG);

        if (localFragment == null || !localFragment.isAdded())
            newFragmentTransition.add(R.id.root_dashboard_layout, fragment, TAG);
        else
            newFragmentTransition.show(localFragment);

        /* Hide all Active Fragment */
        for (String t : TAGS)
        {
            // Every other tab found in the fragment manager is hidden in the same transaction, so
            // only one tab is visible after commit.
            if (!t.equals(TAG) && getSupportFragmentManager().findFragmentByTag(t) != null)
                newFragmentTransition.hide(getSupportFragmentManager().findFragmentByTag(t));
        }

        // commit only schedules the transaction, and the index is set right after it. Later
        // navigation checks therefore see this tab as current even before the transaction runs.
        newFragmentTransition.commit();

        /* Newly Created Fragment become Active Fragment */
        selectedFragmentIndex = idx;
    }
}
