/*
 * Screen that lists exception alerts under five bold column headers and submits the alerts whose
 * lower or upper bound differs from what was loaded. onViewCreated binds the views, and then
 * loadAlerts fetches the list, hands it to the adapter and keeps a snapshot in originalAlerts.
 * saveChanges compares each alert's bounds with the snapshot and starts one updateAlert request
 * per differing index. updateStates holds a state per index, and checkUpdateComplete closes the
 * progress dialog once no request is still in progress. A response code of -4 on either path
 * clears the current user and restarts at SplashActivity in a new task.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilin.Activities.SplashActivity;
import com.belrilin.Models.ExceptionAlertsInfo;
import com.belrilin.Utils.ApiClient;
import com.belrilin.adapter.ExceptionAlertsAdapter;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;
import com.belrilin.Interfaces.ResponseListener;
import com.belrilin.Interfaces.VarargsCallback;

import java.io.IOException;
import java.util.ArrayList;

public class ExceptionAlertsFragment extends BaseFragment implements View.OnClickListener, VarargsCallback {

	private final String tag = "ExceptionAlertsFragment";

	private ImageView backArrow;
	
	private TextView titleLabel1;
	private TextView titleLabel2;
	private TextView titleLabel3;
	private TextView titleLabel4;
	private TextView titleLabel5;

	private Button submitButton;

	private View rootView;

	private View alertsLayout;
	private View emptyLayout;

	private RecyclerView alertsRecyclerView;
	private ExceptionAlertsAdapter alertsAdapter;

	/**
	 * alerts is the list shown by the adapter; originalAlerts holds one ExceptionAlertsInfo per
	 * loaded entry, in the same order, as the baseline for saveChanges.
	 */
	private ArrayList<ExceptionAlertsInfo> alerts;
	private ArrayList<ExceptionAlertsInfo> originalAlerts;

	// Update state per alert: 1 in progress, 0 done, 2 failed
	private int[] updateStates = null;

	public static ExceptionAlertsFragment newInstance() {
		return new ExceptionAlertsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.exception_alerts_fragment_layout, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		// bindViews must run first, because the callbacks of loadAlerts write to alertsAdapter,
		// rootView and the two layouts.
		loadAlerts();
	}

	/**
	 * Binds all view components of parent view
	 *
	 * @param view
	 */
	private void bindViews(View view) {
		submitButton = (Button) view.findViewById(R.id.exception_alert_btn_submit);

		emptyLayout = view.findViewById(R.id.exception_alerts_empty_layout);
		alertsLayout = view.findViewById(R.id.exception_alerts_layout);

		alertsRecyclerView = (RecyclerView) view.findViewById(R.id.exception_alerts_recycler_view);
		alertsRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
		alertsRecyclerView.setVerticalScrollBarEnabled(false);
		// alerts is still null at this point; the loaded list reaches the adapter later through
		// setAlerts.
		alertsAdapter = new ExceptionAlertsAdapter(getContext(), this, alerts);
		alertsRecyclerView.setAdapter(alertsAdapter);

		backArrow = (ImageView) view.findViewById(R.id.exception_alert_back_arrow);

		titleLabel1 = (TextView) view.findViewById(R.id.text_1);
		titleLabel2 = (TextView) view.findViewById(R.id.text_2);
		titleLabel3 = (TextView) view.findViewById(R.id.text_3);
		titleLabel4 = (TextView) view.findViewById(R.id.text_4);
		titleLabel5 = (TextView) view.findViewById(R.id.text_5);

		titleLabel1.setTypeface(null, Typeface.BOLD);
		titleLabel2.setTypeface(null, Typeface.BOLD);
		titleLabel3.setTypeface(null, Typeface.BOLD);
		titleLabel4.setTypeface(null, Typeface.BOLD);
		titleLabel5.setTypeface(null, Typeface.BOLD);

		titleLabel1.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
		titleLabel2.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
		titleLabel3.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
		titleLabel4.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
		titleLabel5.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));

		titleLabel1.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
		titleLabel2.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
		titleLabel3.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
		titleLabel4.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
		titleLabel5.setTextColor(ContextCompat.getColor(activity, android.R.color.white));

		// The array must hold at least five titles, one per header label.
		String[] titles = getResources().getStringArray(R.array.exception_alert_tittle);

		titleLabel1.setText(titles[0]);
		titleLabel2.setText(titles[1]);
		titleLabel3.setText(titles[2]);
		titleLabel4.setText(titles[3]);
		titleLabel5.setText(titles[4]);
		submitButton.setOnClickListener(this);
		backArrow.setOnClickListener(this);
	}

	/**
	 * Shows the list when alerts has entries and the empty layout otherwise, including when alerts
	 * is null after a failed cast.
	 */
	private void updateEmptyState() {
		if (alerts != null && alerts.size() > 0) {
			alertsLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
		else {
			alertsLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads exception alerts and keeps a copy of them to detect changes
	 */
	private void loadAlerts() {

		if (GlobalApp.getInstance().isNetworkAvailable()) {

			// The dialog stays up until onResponse or onError hides it.
			showProgress(getResources().getString(R.string.please_wait));

			ApiClient apiClient = new ApiClient(activity);
			apiClient.fetchExceptionAlerts(GlobalApp.getInstance().getCurrentUser().getAccessToken(), new ResponseListener() {
				@Override
				public void onResponse(int requestId, Object... values) {
					try {
						hideProgress();
						// The load response carries the code at position 0, the message at 1 and
						// the alert list at 2.
						int responseCode = (int)values[0];
						String statusMessage = (String)values[1];

						alerts = (ArrayList<ExceptionAlertsInfo>) values[2];

						if (responseCode == 1) {
							if (alerts != null && alerts.size() > 0) {

								if (alertsAdapter != null) {
									alertsAdapter.setAlerts(alerts);
								}

								// The snapshot is rebuilt on each successful load, with one new
								// ExceptionAlertsInfo per entry, so it has the same length and
								// order as alerts for the index-by-index comparison in
								// saveChanges.
								if (originalAlerts == null) {
									originalAlerts = new ArrayList<>();
								}

								if (originalAlerts.size() > 0) {
									originalAlerts.clear();
								}

								for (ExceptionAlertsInfo info : alerts) {
									originalAlerts.add(new ExceptionAlertsInfo(info));
								}
							}
							else {
								// Code 1 with a null or empty list is treated as an error, and
								// originalAlerts keeps what it held before.
								GlobalApp.getInstance().showToast(getString(R.string.something_error), activity);
							}
						}
						else if (responseCode == -4) {
							GlobalApp.getInstance().showToast(getResources().getString(R.string.session_invalid_error), activity);

							Bundle bundle = new Bundle();
							bundle.putInt("LOAD_FRAGMENT_FROM_INT", 2);

							GlobalApp.getInstance().setCurrentUser(null);
							openActivity(SplashActivity.class, bundle, true);
							activity.finish();
						}
						else {
							GlobalApp.getInstance().showSnackbar(rootView, statusMessage, Snackbar.LENGTH_SHORT, "", null);
						}
					}
					catch (Exception e) {
						// A failed cast of any response value lands here; updateEmptyState below
						// still runs.
						e.printStackTrace();
					}

					updateEmptyState();
				}

				@Override
				public void onError(Exception e) {
					hideProgress();
					// An IOException gets the no-connection text and any other exception gets the
					// generic error; the empty-state layout is not updated on this path.
					String errorMessage = e instanceof IOException ? getResources().getString(R.string.no_connection_error) : getResources().getString(R.string.something_error);
					GlobalApp.getInstance().showSnackbar(rootView, errorMessage, Snackbar.LENGTH_SHORT, "", null);
				}
			});
		}
		else {
			// Without network nothing is requested; the retry action dismisses the snackbar and
			// calls loadAlerts again.
			GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.no_connection_error), Snackbar.LENGTH_LONG, getString(R.string.retry), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GlobalApp.getInstance().dismissSnackbar();
					loadAlerts();
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
			case R.id.exception_alert_back_arrow:
				// Back pops the top back stack entry instead of finishing the activity.
				fragmentManager.popBackStack();
				break;
			case R.id.exception_alert_btn_submit:
				saveChanges();
				break;
		}
	}

	/**
	 * Iterate over list and saves exception alerts if any changes detected
	 */
	private void saveChanges() {
		boolean changes = false;
		if (GlobalApp.getInstance().isNetworkAvailable()) {
			showProgress(getString(R.string.please_wait));
			// Bounds are compared index by index, so both lists must have the same length; on a
			// mismatch, or with no alerts loaded, the generic error toast shows and nothing is sent.
			if (alerts != null && originalAlerts != null && alerts.size() > 0 && originalAlerts.size() > 0 && alerts.size() == originalAlerts.size()) {
				// A fresh array starts every entry at 0, so unchanged alerts count as done and
				// only changed ones are tracked. Example: three alerts with only index 1 edited
				// give [0, 1, 0] once updateAlert marks it.
				updateStates = new int[alerts.size()];
				for (int i = 0; i < alerts.size(); i++) {
					if (alerts.get(i).getlBound() != originalAlerts.get(i).getlBound() || alerts.get(i).getuBound() != originalAlerts.get(i).getuBound()) {
						changes = true;

						updateStates[i] = 0;
						updateAlert(i);
					}
				}
				// When at least one request was started, the dialog stays up and
				// checkUpdateComplete hides it later.
				if (changes == false) {
					hideProgress();
					GlobalApp.getInstance().showToast("No changes detected to update", activity);
				}
			}
			else {
				hideProgress();
				GlobalApp.getInstance().showToast(getString(R.string.something_error), activity);
			}
		}
		else {
			// The snackbar is indefinite, and its retry action runs the whole comparison again.
			GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.no_connection_error), Snackbar.LENGTH_INDEFINITE, getResources().getString(R.string.retry), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					saveChanges();
				}
			});
		}
	}

	/**
	 * Sends the alert at the given index to the server and tracks its update state
	 *
	 * @param index
	 */
	private void updateAlert(final int index) {
		// Marked in progress before the request is made, so checkUpdateComplete keeps waiting for
		// this index.
		updateStates[index] = 1;
		ApiClient apiClient = new ApiClient(activity);
		// The whole alerts list is passed together with the index of the alert to update.
		apiClient.updateExceptionAlert(GlobalApp.getInstance().getCurrentUser().getAccessToken(), alerts, index, new ResponseListener() {
			@Override
			public void onResponse(int requestId, Object... values) {
				try {
					// The update response carries its code and message at positions 5 and 6, not
					// at 0 and 1 as the load response does. A code other than 1 marks the update
					// failed.
					int responseCode = (int)values[5];
					String statusMessage = (String)values[6];
					// Continuing the earlier example, code 1 turns [0, 1, 0] into [0, 0, 0] and
					// the success toast shows; any other code gives [0, 2, 0], the dialog closes
					// without that toast and the error is shown below.
					updateStates[index] = responseCode == 1 ? 0 : 2;
					// On success the baseline for this index is renewed from the current alert, so
					// submitting again without edits reports no changes.
					if (responseCode == 1)
						originalAlerts.set(index, new ExceptionAlertsInfo(alerts.get(index)));
					// Called before the error handling, so the progress dialog is closed even when
					// the session then ends.
					checkUpdateComplete();

					if (responseCode != 1) {
						if (responseCode == -4) {
							GlobalApp.getInstance().showToast(getResources().getString(R.string.session_invalid_error), activity);

							Bundle bundle = new Bundle();
							bundle.putInt("LOAD_FRAGMENT_FROM_INT", 2);

							GlobalApp.getInstance().setCurrentUser(null);
							openActivity(SplashActivity.class, bundle, true);
							activity.finish();
						}
						else {
							GlobalApp.getInstance().showSnackbar(rootView, statusMessage, Snackbar.LENGTH_SHORT, "", null);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				updateEmptyState();
			}

			@Override
			public void onError(Exception e) {
				// A failed request counts as finished but failed, so the dialog still closes once
				// the other requests end.
				updateStates[index] = 2;
				checkUpdateComplete();

				String errorMessage = e instanceof IOException ? getResources().getString(R.string.no_connection_error) : getResources().getString(R.string.something_error);
				GlobalApp.getInstance().showSnackbar(rootView, errorMessage, Snackbar.LENGTH_SHORT, "", null);
			}
		});
	}

	/**
	 * Hides progress once no alert update is in progress, and says so when none of them failed
	 */
	public void checkUpdateComplete() {
		boolean completed = true;
		boolean failed = false;
		// The loop stops at the first in-progress entry, so completed is false whenever any index
		// is still 1; failed matters only once every entry is finished.
		for (int updateState : updateStates) {
			if (updateState == 1) {
				completed = false;
				break;
			}
			if (updateState == 2)
				failed = true;
		}

		if (completed) {
			hideProgress();
			if (!failed)
				GlobalApp.getInstance().showToast("All alerts updated successfully", activity);
		}
	}

	@Override
	public void onValues(Object... values) {
		// No values received
	}

	@Override
	public boolean isBackEnabled() {
		return false;
	}
}
