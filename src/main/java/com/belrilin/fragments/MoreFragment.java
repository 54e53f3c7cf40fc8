/*
 * Shows a menu of rows, each opening another activity; the settings row is visible only when the
 * current user's role id is 2. The help, privacy and terms rows open InfoActivity with a
 * LOAD_INFO_FRAGMENT value, and the other rows open their activities with no extras.
 */
package com.belrilin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrilin.Activities.InfoActivity;
import com.belrilin.Activities.LocationActivity;
import com.belrilin.Activities.ReportActivity;
import com.belrilin.Activities.SensorActivity;
import com.belrilin.Activities.SettingsActivity;
import com.belrilin.Models.UserInfo;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;

/**
 * {@link android.support.v4.app.Fragment} for showing various options.
 */

public class MoreFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = MoreFragment.class.getSimpleName();

    private View rootView, settingsLayout, sensorTypesLayout, locationLayout, reportsLayout, termsLayout;
    private View privacyPolicyLayout, helpLayout;

    public MoreFragment() {
        // Required empty public constructor
    }

    /**
     * Returns a new instance of {@link MoreFragment}
     */
    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.more_fragment_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Must follow bindViews, which assigns settingsLayout; it reads the current user from
        // GlobalApp and calls getRoleId on it directly.
        updateAdminVisibility();
    }

    /**
     * Controls the visibility of Settings Option for Users
     */
    private void updateAdminVisibility() {
        UserInfo user = GlobalApp.getInstance().getCurrentUser();
        // Only role id 2 shows Settings; any other id uses GONE, so the row takes no space in the
        // layout.
        if (user.getRoleId() == 2) {
            settingsLayout.setVisibility(View.VISIBLE);
        } else {
            settingsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the views.
     */
    private void bindViews(View rootView) {
        settingsLayout = rootView.findViewById(R.id.layout_settings);
        sensorTypesLayout = rootView.findViewById(R.id.layout_sensor_types);
        locationLayout = rootView.findViewById(R.id.layout_location);
        reportsLayout = rootView.findViewById(R.id.layout_reports);
        termsLayout = rootView.findViewById(R.id.layout_terms_of_service);
        privacyPolicyLayout = rootView.findViewById(R.id.layout_privacy_policy);
        helpLayout = rootView.findViewById(R.id.layout_help);

        settingsLayout.setOnClickListener(this);
        sensorTypesLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        reportsLayout.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Created only in the InfoActivity branches; the other rows pass null extras.
        Bundle bundle;
        switch (view.getId()) {
            case R.id.layout_help:
                bundle = new Bundle();
                // Help sends 7, privacy policy 6 and terms 3, the same value LoginFragment's terms
                // link sends.
                bundle.putInt("LOAD_INFO_FRAGMENT", 7);
                openActivity(InfoActivity.class, bundle, false);
                break;

            case R.id.layout_location:
                openActivity(LocationActivity.class, null, false);
                break;

            case R.id.layout_privacy_policy:
                bundle = new Bundle();
                bundle.putInt("LOAD_INFO_FRAGMENT", 6);
                openActivity(InfoActivity.class, bundle, false);
                break;

            case R.id.layout_reports:
                openActivity(ReportActivity.class, null, false);
                break;

            case R.id.layout_sensor_types:
                openActivity(SensorActivity.class, null, false);
                break;

            case R.id.layout_settings:
                openActivity(SettingsActivity.class, null, false);
                break;

            case R.id.layout_terms_of_service:
                bundle = new Bundle();
                bundle.putInt("LOAD_INFO_FRAGMENT", 3);
                openActivity(InfoActivity.class, bundle, false);
                break;
        }
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }
}
