/*
 * Shows the details of one host in nine text views. newInstance stores the HostInfo in the
 * fragment arguments and onCreate reads it back. onViewCreated then binds the views before
 * populateFields copies the host's description, type, grid number, location code, cabin, floor,
 * city, state and country into them.
 */
package com.belrilin.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilin.Models.HostInfo;
import com.belrilin.infosense.R;

public class HostDetailsFragment extends BaseFragment implements View.OnClickListener {

	private final String tag = "HostDetailsFragment";

	private TextView hostNameView;
	private TextView hostTypeView;
	private TextView gridNoView;
	private TextView locationCodeView;
	private TextView cabinView;
	private TextView floorNoView;
	private TextView cityView;
	private TextView stateView;
	private TextView countryView;

	private View rootView;

	/**
	 * Set only from the arguments in onCreate; populateFields reads it, so it has to be present by
	 * the time the view is created.
	 */
	private HostInfo host;

	/**
	 * The host travels as a Parcelable in the fragment arguments under "TAG_HOST_INFO" and is read
	 * back in onCreate(Bundle).
	 */
	public static Fragment newInstance(HostInfo host) {
		HostDetailsFragment fragment = new HostDetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("TAG_HOST_INFO", host);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			host = bundle.getParcelable("TAG_HOST_INFO");
		}
		else {
			// Without arguments the hosting activity is finished, and host stays null.
			activity.finish();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.host_details_fragment_layout, container, false);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		bindViews(view);

		// Must follow bindViews, because populateFields writes into the views that bindViews looks
		// up.
		populateFields();
	}

	/**
	 * Binds all view components of parent view
	 *
	 * @param view
	 */
	private void bindViews(View view) {

		hostNameView = (TextView) view.findViewById(R.id.tv_host_name);
		hostTypeView = (TextView) view.findViewById(R.id.tv_host_type);
		gridNoView = (TextView) view.findViewById(R.id.tv_host_grid_no);
		locationCodeView = (TextView) view.findViewById(R.id.tv_host_location_code);
		cabinView = (TextView) view.findViewById(R.id.tv_host_cabin);
		floorNoView = (TextView) view.findViewById(R.id.tv_host_floor_no);
		cityView = (TextView) view.findViewById(R.id.tv_host_city);
		stateView = (TextView) view.findViewById(R.id.tv_host_state);
		countryView = (TextView) view.findViewById(R.id.tv_host_country);

	}

	/**
	 * Each value is set exactly as the host returns it, with no formatting.
	 */
	private void populateFields() {
		hostNameView.setText(host.getDescription());
		hostTypeView.setText(host.getType());
		gridNoView.setText(host.getGridNo());
		locationCodeView.setText(host.getLocationCode());
		cabinView.setText(host.getCabin());
		floorNoView.setText(host.getFloorNo());
		cityView.setText(host.getCity());
		stateView.setText(host.getState());
		countryView.setText(host.getCountry());
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public boolean isBackEnabled() {
		return false;
	}
}
