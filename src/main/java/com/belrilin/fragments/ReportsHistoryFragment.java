/*
 * Lists the current user's report history, fetched through ApiClient.getReportsHistory with their
 * access token. bindViews builds the adapter while the reports field is still null, and setReports
 * feeds it when a successful, non-empty response arrives. updateEmptyState toggles between the
 * history and empty layouts from that same field. Status 1 fills the list, -4 clears the current
 * user and reopens SplashActivity, and any other status toasts the server message; without
 * network, a snackbar offers a reload.
 */
package com.belrilin.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrilin.Activities.SplashActivity;
import com.belrilin.Models.ReportInfo;
import com.belrilin.Utils.ApiClient;
import com.belrilin.adapter.ReportHistoryListAdapter;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;
import com.belrilin.Interfaces.ResponseListener;
import com.belrilin.Interfaces.VarargsCallback;

import java.io.IOException;
import java.util.ArrayList;

/**
 * {@link Fragment} for showing reports history.
 */

public class ReportsHistoryFragment extends BaseFragment implements View.OnClickListener,
        VarargsCallback {

    private final String TAG = ReportsHistoryFragment.class.getSimpleName();
    private View rootView, emptyLayout, historyLayout;
    private ImageView backArrow;
    private RecyclerView recyclerView;
    private ReportHistoryListAdapter adapter;
    /**
     * Null until the first response; each response replaces it, and updateEmptyState reads it.
     */
    private ArrayList<ReportInfo> reports;

    public ReportsHistoryFragment() {
        //Required empty constructor
    }

    /**
     * Returns a new instance of {@link ReportsHistoryFragment}
     */
    public static Fragment newInstance() {
        return new ReportsHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.reports_history_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Runs after bindViews because the response callback uses the adapter and both layouts.
        loadReports();
    }

    /**
     * Binds the views.
     */
    private void bindViews(View rootView) {
        backArrow = (ImageView) rootView.findViewById(R.id.report_back_arrow);
        emptyLayout = rootView.findViewById(R.id.report_history_empty_layout);
        historyLayout = rootView.findViewById(R.id.report_history_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.report_history_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setVerticalScrollBarEnabled(false);
        // reports is still null here; the adapter gets its data later through setReports.
        adapter = new ReportHistoryListAdapter(getContext(), this, reports);
        recyclerView.setAdapter(adapter);
        // On first display reports is null, so the empty layout shows until data arrives.
        updateEmptyState();

        backArrow.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.report_back_arrow:
                fragmentManager.popBackStack(); // Goes to the previous fragment
                break;
        }
    }

    @Override
    public void onValues(Object... values) {
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    /**
     * Loads the Reports
     */
    private void loadReports() {
        if (GlobalApp.getInstance().isNetworkAvailable()) {
            showProgress(getString(R.string.please_wait));
            ApiClient apiClient = new ApiClient(activity);
            apiClient.getReportsHistory(GlobalApp.getInstance().getCurrentUser().getAccessToken(),
                    new ResponseListener() {
                        @Override
                        public void onResponse(int requestCode, Object... values) {
                            if (isAdded()) {
                                hideProgress();
                                try {
                                    int status = (int) values[0];
                                    String message = (String) values[1];
                                    // Assigned before the status is checked, so any response,
                                    // successful or not, overwrites the field used by
                                    // updateEmptyState.
                                    reports = (ArrayList<ReportInfo>) values[2];

                                    if (status == 1) {
                                        // A successful but null or empty list shows a toast and
                                        // leaves the adapter's contents unchanged, while
                                        // updateEmptyState switches to the empty layout.
                                        if (reports != null && reports.size() > 0) {
                                            if (adapter != null) {
                                                adapter.setReports(reports);
                                            }
                                        } else {
                                            GlobalApp.getInstance().showToast(getString(R.string.no_reports_history_found_label), activity);
                                        }
                                    } else if (status == -4) {
                                        GlobalApp.getInstance().showToast(getString(R.string.session_invalid_error), activity);
                                        // SplashActivity gets LOAD_FRAGMENT_FROM_INT set to 2. The
                                        // user is cleared before it opens, and the host activity
                                        // is finished afterwards.
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("LOAD_FRAGMENT_FROM_INT", 2);
                                        GlobalApp.getInstance().setCurrentUser(null);
                                        openActivity(SplashActivity.class, bundle, true);
                                        activity.finish();
                                    } else {
                                        GlobalApp.getInstance().showToast(message, activity);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Runs after every response, outside the isAdded check.
                            updateEmptyState();
                        }

                        @Override
                        public void onError(Exception e) {
                            if (isAdded()) {
                                hideProgress();
                                // An IOException maps to the no-connection text, and any other
                                // exception to the generic error.
                                String message = e instanceof IOException ? getString(R.string.no_connection_error)
                                        : getString(R.string.something_error);
                                GlobalApp.getInstance().showSnackbar(rootView, message, Snackbar.LENGTH_SHORT,
                                        "", null);
                            }
                        }
                    });
        } else {
            GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.no_connection_error), Snackbar.LENGTH_INDEFINITE,
                    "Retry",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The old snackbar is dismissed first, so a fresh one can appear if
                            // the device is still offline.
                            GlobalApp.getInstance().dismissSnackbar();
                            loadReports();
                        }
                    });
        }
    }

    /**
     * Updates the visibility of views based on reports availability
     */
    private void updateEmptyState() {
        // The history shows only with at least one report, e.g. 3 reports show the list, while 0
        // or null show the empty layout.
        if (reports != null && reports.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }
}
