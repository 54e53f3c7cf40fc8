/*
 * Screen showing the recorded history of one sensor as a table under a header of four text inputs.
 * newInstance packs the sensor id and the history list into the fragment arguments, and onCreate
 * unpacks them. bindViews then fills the header inputs from the first history entry, sets the
 * column titles and builds the adapter. The last column title is a unit label chosen by the
 * selected sensor's type id, and the sensor's description, found in
 * GlobalApp.getInstance().sensors, is passed to the adapter as well. The back arrow finishes the
 * hosting activity.
 */
package com.belrilin.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilin.Models.HistoryInfo;
import com.belrilin.Models.SensorInfo;
import com.belrilin.adapter.SensorHistoryTableAdapter;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;
import com.belrilin.Interfaces.VarargsCallback;

import java.util.ArrayList;

public class HistoryTableFragment extends BaseFragment implements View.OnClickListener, VarargsCallback {

	private final String tag = "HistoryTableFragment";

	private ImageView backArrow;

	private TextView titleLabel1;
	private TextView titleLabel2;
	private TextView titleLabel3;
	private TextView titleLabel4;
	private TextView titleLabel5;

	private TextInputLayout sensorIdLayout;
	private TextInputEditText sensorIdInput;

	private TextInputLayout nameLayout;
	private TextInputEditText nameInput;

	private TextInputLayout locationLayout;
	private TextInputEditText locationInput;

	private TextInputLayout hostLayout;
	private TextInputEditText hostInput;

	private RecyclerView recyclerView;
	private SensorHistoryTableAdapter adapter;

	private View rootView;

	private View tableLayout;
	private View emptyLayout;

	/**
	 * Stays null when no sensor in the global list has the selected id.
	 */
	private String sensorDescription;

	private ArrayList<HistoryInfo> historyList;
	/**
	 * Matched against SensorInfo.getId() to pick the unit label and the description.
	 */
	private int selectedSensorId;

	/**
	 * The list and the sensor id travel in the fragment arguments under the keys that onCreate(Bundle)
	 * reads back.
	 */
	public static Fragment newInstance(int sensorId, ArrayList<HistoryInfo> historyList) {
		HistoryTableFragment fragment = new HistoryTableFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("TAG_HISTORY_INFO_ARRAY_LIST", historyList);
		bundle.putInt("TAG_SELECTED_SENSOR_ID", sensorId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			historyList = bundle.getParcelableArrayList("TAG_HISTORY_INFO_ARRAY_LIST");
			// getInt gives 0 when the key is missing from a non-null bundle.
			selectedSensorId = bundle.getInt("TAG_SELECTED_SENSOR_ID");
		}
		else {
			// Without arguments the hosting activity is finished, and historyList stays null.
			activity.finish();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.history_table_fragment, container, false);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		bindViews(view);
	}

	/**
	 * Binds all view components of parent view
	 *
	 * @param view
	 */
	private void bindViews(View view) {
		sensorIdLayout = (TextInputLayout) view.findViewById(R.id.ti_sensor_id);
		sensorIdInput = (TextInputEditText) view.findViewById(R.id.et_sensor_id);

		nameLayout = (TextInputLayout) view.findViewById(R.id.ti_name);
		nameInput = (TextInputEditText) view.findViewById(R.id.et_name);

		locationLayout = (TextInputLayout) view.findViewById(R.id.ti_location);
		locationInput = (TextInputEditText) view.findViewById(R.id.et_location);

		hostLayout = (TextInputLayout) view.findViewById(R.id.ti_host);
		hostInput = (TextInputEditText) view.findViewById(R.id.et_host);

		// The header fields come from the first entry only; with a null or empty list they are
		// left unset.
		if (historyList != null && historyList.size() > 0) {
			sensorIdInput.setText(historyList.get(0).getaUniqueId());
			nameInput.setText(historyList.get(0).getCustomerName());
			locationInput.setText(historyList.get(0).getCity());
			hostInput.setText(historyList.get(0).getHostDescription());
		}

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

		// Only labels 4 and 5 are visible; labels 1 to 3 are hidden although they still receive
		// titles below.
		titleLabel1.setVisibility(View.GONE);
		titleLabel2.setVisibility(View.GONE);
		titleLabel3.setVisibility(View.GONE);

		// The array needs at least four entries; index 4 is not read, because label 5 gets the
		// unit text below.
		String[] tableTitles = getResources().getStringArray(R.array.history_table_title);

		titleLabel1.setText(tableTitles[0]);
		titleLabel2.setText(tableTitles[1]);
		titleLabel3.setText(tableTitles[2]);
		titleLabel4.setText(tableTitles[3]);

		// Unit label of the selected sensor type
		for (SensorInfo info : GlobalApp.getInstance().sensors) {
			if (info.getId() == selectedSensorId) {
				if (info.getId() != 0 && info.getId() == 1) {
					titleLabel5.setText("TEMP \u00B0C");
				}
				else if (info.getId() != 0 && info.getId() == 2) {
					titleLabel5.setText("RH %");
				}
				else if (info.getId() != 0 && info.getId() == 4) {
					titleLabel5.setText("Flood cms");
				}

				else if (info.getId() != 0 && info.getId() == 5) {
					titleLabel5.setText("Gas Kwh");
				}
				else if (info.getId() != 0 && info.getId() == 6) {
					titleLabel5.setText("Smoke  mg/m^3");
				}
				else if (info.getId() != 0 && info.getId() == 7) {
					titleLabel5.setText("CO ppm");
				}
				else if (info.getId() != 0 && info.getId() == 8) {
					titleLabel5.setText("CO2 ppm");
				}
				else if (info.getId() != 0 && info.getId() == 10) {
					titleLabel5.setText("PM \u03BCg/m^3");


				}else if(info.getId() != 0 && info.getId() == 9){
					titleLabel5.setText("TVOC \u00B5g/m^3 ");

				}
				else if (info.getId() != 0 && info.getId() == 11) {
					titleLabel5.setText("Batt mAh");
				}
				else if (info.getId() != 0 && info.getId() == 12) {
					titleLabel5.setText("AL mLux");
				}
				else if (info.getId() != 0 && info.getId() == 13) {
					titleLabel5.setText("Motion N");
				}
				else if (info.getId() != 0 && info.getId() == 14) {
					titleLabel5.setText("O/C");
				}
				else if (info.getId() != 0 && info.getId() == 15) {
					titleLabel5.setText("UV mW/cm\u00B2");
				}
				else if (info.getId() != 0 && info.getId() == 16) {
					titleLabel5.setText("IR \u03BCm");
				}

				// The description is taken for any matched sensor, whether or not a unit branch
				// applied, and is then passed to the adapter.
				sensorDescription = info.getDescription();
				break;
			}
		}

		backArrow = (ImageView) view.findViewById(R.id.history_table_back_arrow);

		emptyLayout = view.findViewById(R.id.history_table_empty_layout);

		tableLayout = view.findViewById(R.id.history_table_layout);

		recyclerView = (RecyclerView) view.findViewById(R.id.history_table_recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setVerticalScrollBarEnabled(true);
		// historyList is null here when the arguments were missing; updateEmptyState then shows
		// the empty layout.
		adapter = new SensorHistoryTableAdapter(getContext(), this, historyList, sensorDescription);
		recyclerView.setAdapter(adapter);

		backArrow.setOnClickListener(this);

		// Runs last, after tableLayout and emptyLayout have been bound.
		updateEmptyState();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {

			case R.id.history_table_back_arrow:
				// Back finishes the whole activity instead of popping a back stack entry, unlike
				// the alerts screen.
				activity.finish();
				break;
		}
	}

	/**
	 * Updates view state if data found to show or not
	 */
	private void updateEmptyState() {
		// The table is shown only when the list has at least one entry.
		if (historyList != null && historyList.size() > 0) {
			tableLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
		else {
			tableLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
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
