/*
 * Fetches the current user's sensor alerts as soon as the view exists and lists them under a
 * five-column header. loadAlerts checks connectivity, shows a progress indicator and calls
 * ApiClient.getAlerts with the access token. The reply replaces the alerts field, a non-empty list
 * is pushed to AlertAdapter, and updateEmptyState toggles between the empty and table layouts.
 * Replies arriving after the fragment is detached are dropped, status -4 clears the user and
 * restarts at SplashActivity, and other failures show a toast or snackbar.
 */
package com.belrilin.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilin.Activities.SplashActivity;
import com.belrilin.Models.SensorDetailsInfo;
import com.belrilin.Utils.ApiClient;
import com.belrilin.adapter.AlertAdapter;
import com.belrilin.Interfaces.ResponseListener;
import com.belrilin.Interfaces.VarargsCallback;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;

import java.io.IOException;
import java.util.ArrayList;

public class AlertsFragment extends BaseFragment implements View.OnClickListener, VarargsCallback {
    private final String tag = "AlertsFragment";
    private View rootView,emptyLayout,contentLayout;
    private RecyclerView recyclerView;
    private TextView headerText1,headerText2,headerText3,headerText4,headerText5;
    private AlertAdapter adapter;
    /**
     * Null until the first reply; it is replaced wholesale by each response.
     */
    private ArrayList<SensorDetailsInfo> alerts;

    public static AlertsFragment newInstance() {
        return new AlertsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.alerts_fragment_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Loading after initViews makes sure the adapter and both layouts exist when the reply is
        // handled; every new view triggers a fresh request.
        loadAlerts();
    }

    private void initViews(View view) {
        emptyLayout = view.findViewById(R.id.alerts_empty_layout);
        contentLayout = view.findViewById(R.id.alerts_layout);
        recyclerView = view.findViewById(R.id.alerts_recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setVerticalScrollBarEnabled(false);
        // The adapter starts with the still-null list and gets real rows later through setAlerts.
        adapter = new AlertAdapter(getContext(),this,alerts);
        recyclerView.setAdapter(adapter);

        headerText1 = view.findViewById(R.id.alert_text_1);
        headerText2 = view.findViewById(R.id.alert_text_2);
        headerText3 = view.findViewById(R.id.alert_text_3);
        headerText4 = view.findViewById(R.id.alert_text_4);
        headerText5 = view.findViewById(R.id.alert_text_5);

        headerText1.setTypeface(null, Typeface.BOLD);
        headerText2.setTypeface(null, Typeface.BOLD);
        headerText3.setTypeface(null, Typeface.BOLD);
        headerText4.setTypeface(null, Typeface.BOLD);
        headerText5.setTypeface(null, Typeface.BOLD);

        headerText1.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
        headerText2.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
        headerText3.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
        headerText4.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
        headerText5.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));

        headerText1.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        headerText2.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        headerText3.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        headerText4.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        headerText5.setTextColor(ContextCompat.getColor(activity, android.R.color.white));

        // The string array needs at least five entries, one per header cell.
        String[] titleArray = getResources().getStringArray(R.array.alerts_tittle);
        headerText1.setText(titleArray[0]);
        headerText2.setText(titleArray[1]);
        headerText3.setText(titleArray[2]);
        headerText4.setText(titleArray[3]);
        headerText5.setText(titleArray[4]);
    }

    private void loadAlerts() {
        if(GlobalApp.getInstance().isNetworkAvailable()) {
            showProgress(getResources().getString(R.string.please_wait));
            new ApiClient(activity).getAlerts(GlobalApp.getInstance().getCurrentUser().getAccessToken(), new ResponseListener() {
                @Override
                public void onResponse(int requestCode, Object... objects) {
                    // Late replies for a detached fragment are skipped, since getResources and the
                    // views are unusable then.
                    if (AlertsFragment.this.isAdded()) {
                        hideProgress();
                        try {
                            int statusCode = (int) objects[0];
                            String message = (String) objects[1];
                            // An unexpected type or layout in the reply throws, which the catch
                            // below turns into a generic toast.
                            alerts = (ArrayList<SensorDetailsInfo>) objects[2];
                            // Only a non-empty success reaches the adapter; for an empty result
                            // the old rows stay in the adapter but updateEmptyState hides the
                            // table.
                            if (statusCode == 1) {
                                if (alerts != null && alerts.size() > 0) {
                                    if (adapter != null)
                                        adapter.setAlerts(alerts);
                                }
                            } else if (statusCode == -4) {
                                // Session expired: drop the user and go back to the splash screen
                                GlobalApp.getInstance().showToast(getResources().getString(R.string.session_invalid_error), activity);
                                Bundle bundle = new Bundle();
                                // SplashActivity receives the int 2 under this key after the
                                // current user is cleared.
                                bundle.putInt("LOAD_FRAGMENT_FROM_INT", 2);
                                GlobalApp.getInstance().setCurrentUser(null);
                                openActivity(SplashActivity.class, bundle, true);
                                activity.finish();
                            } else {
                                GlobalApp.getInstance().showToast(message, activity);
                            }
                        } catch (Exception e) {
                            GlobalApp.getInstance().showToast(getResources().getString(R.string.something_error), activity);
                        }
                        // Runs after every handled reply, including error statuses and caught
                        // exceptions.
                        updateEmptyState();
                    }
                }

                @Override
                public void onError(Exception exception) {
                    if (AlertsFragment.this.isAdded()) {
                        hideProgress();
                        String errorResponse = "";
                        // An IOException is reported as a connection problem; anything else gets
                        // the generic message.
                        if (exception instanceof IOException) {
                            errorResponse = getResources().getString(R.string.no_connection_error);
                        } else {
                            errorResponse = getResources().getString(R.string.something_error);
                        }
                        GlobalApp.getInstance().showSnackbar(rootView, errorResponse, Snackbar.LENGTH_SHORT, "", null);
                    }
                }
            });
        } else {
            // Offline, the snackbar stays until Retry, which dismisses it and repeats the
            // connectivity check and request.
            GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.no_connection_error), Snackbar.LENGTH_INDEFINITE, "Retry", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GlobalApp.getInstance().dismissSnackbar();
                    loadAlerts();
                }
            });
        }
    }

    private void updateEmptyState() {
        // A null or empty list hides the table and shows the empty layout.
        if(alerts == null || alerts.size() <= 0) {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    /**
     * Row callbacks from AlertAdapter are ignored.
     */
    @Override
    public void onValues(Object... values) {

    }

    /**
     * No clickable views are registered with this listener.
     */
    @Override
    public void onClick(View view) {

    }
}
