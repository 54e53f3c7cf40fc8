/*
 * A settings menu screen: it inflates its layout, makes this fragment the one click listener for
 * seven menu rows and a back arrow, and routes each click by view id. Five rows replace the
 * content of settings_root_layout with a detail fragment through switchFragment, two rows only
 * show a "Coming Soon" toast, and the back arrow finishes the host activity. Listeners are
 * attached in onViewCreated, so no click can arrive before the layout exists.
 */
package com.belrilin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;

public class SettingsDashboardFragment extends BaseFragment implements View.OnClickListener {
    private final String tag = "SettingsDashboardFragment";
    private View rootView;

    /**
     * Row views filled in bindViews; every id must be present in settings_dashboard_fragment,
     * since setOnClickListener is called on each result without a null check and a missing id
     * would throw NullPointerException.
     */
    private View usersLayout, userVisibilityLayout, exceptionAlertsLayout, autoRefreshLayout, addAlertContactLayout, dashboardSettingLayout, editRemoveDevicesLayout;
    private ImageView backArrow;

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    public static SettingsDashboardFragment newInstance() {
        return new SettingsDashboardFragment();
    }

    public SettingsDashboardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself;
        // passing container still lets the root's layout params be resolved.
        rootView = inflater.inflate(R.layout.settings_dashboard_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits until the view has been inflated and returned from onCreateView, so
        // findViewById can see the layout.
        bindViews(view);
    }

    private void bindViews(View view) {
        usersLayout = view.findViewById(R.id.users_layout);
        userVisibilityLayout = view.findViewById(R.id.user_visibility_layout);
        exceptionAlertsLayout = view.findViewById(R.id.exception_alerts_layout);
        autoRefreshLayout = view.findViewById(R.id.auto_refresh_layout);
        addAlertContactLayout = view.findViewById(R.id.add_alert_contact_layout);
        dashboardSettingLayout = view.findViewById(R.id.dashboard_setting_layout);
        editRemoveDevicesLayout = view.findViewById(R.id.edit_remove_devices_layout);
        backArrow = (ImageView) view.findViewById(R.id.settings_dashboard_back_arrow);


        // All rows share this single listener, and onClick tells them apart only by view id.
        usersLayout.setOnClickListener(this);
        userVisibilityLayout.setOnClickListener(this);
        exceptionAlertsLayout.setOnClickListener(this);
        autoRefreshLayout.setOnClickListener(this);
        backArrow.setOnClickListener(this);

        addAlertContactLayout.setOnClickListener(this);
        dashboardSettingLayout.setOnClickListener(this);
        editRemoveDevicesLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Ids not listed here fall through with no action, so a new row needs its own case as well
        // as a listener in bindViews.
        switch (view.getId()) {
            case R.id.add_alert_contact_layout:
                // Each detail screen is tagged with its class's simple name and passed to
                // switchFragment with the flags true, true, the same for all five detail rows.
                switchFragment(R.id.settings_root_layout,
                        AlertContactsFragment.newInstance(),
                        AlertContactsFragment.class.getSimpleName(),
                        true, true);
                break;

            case R.id.auto_refresh_layout:
                switchFragment(R.id.settings_root_layout,
                        AutoRefreshFragment.newInstance(),
                        AutoRefreshFragment.class.getSimpleName(),
                        true, true);
                break;

            case R.id.dashboard_setting_layout:
                // The dashboard settings row and the edit or remove devices row both stop at a
                // toast and open no screen.
                GlobalApp.getInstance().showToast("Coming Soon", activity);
                break;

            case R.id.edit_remove_devices_layout:
                GlobalApp.getInstance().showToast("Coming Soon", activity);
                break;

            case R.id.exception_alerts_layout:
                switchFragment(R.id.settings_root_layout,
                        ExceptionAlertsFragment.newInstance(),
                        ExceptionAlertsFragment.class.getSimpleName(),
                        true, true);
                break;
            case R.id.settings_dashboard_back_arrow:
                // Finishes the whole host activity instead of returning to an earlier fragment.
                activity.finish();
             break;
            case R.id.user_visibility_layout:
                switchFragment(R.id.settings_root_layout,
                        UserVisibilityFragment.newInstance(),
                        UserVisibilityFragment.class.getSimpleName(),
                        true, true);
                break;
            case R.id.users_layout:
                switchFragment(R.id.settings_root_layout,
                        UsersFragment.newInstance(),
                        UsersFragment.class.getSimpleName(),
                        true, true);
                break;
        }
    }

}
