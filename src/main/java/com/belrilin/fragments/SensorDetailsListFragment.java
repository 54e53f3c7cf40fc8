/*
 * Lists the devices of one sensor type across the user's hosts. The sensor type comes from the
 * arguments, and the host ids come from GlobalApp.hosts joined into a comma-separated string. If
 * that string is non-empty and the sensor id is positive, ApiClient fetches the device list. The
 * list is stored in sensorDetailsList, handed to SensorDetailsAdapter, and used to switch between
 * the list and empty layouts. A tapped row comes back through onValues and opens
 * SensorDetailsFragment for that row; the info icon opens SensorDefaultsFragment with the loaded
 * list. The fifth column header is chosen from the sensor id.
 */
package com.belrilin.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilin.Activities.SplashActivity;
import com.belrilin.Models.SensorDetailsInfo;
import com.belrilin.Models.SensorInfo;
import com.belrilin.Utils.ApiClient;
import com.belrilin.adapter.SensorDetailsAdapter;
import com.belrilin.Interfaces.ResponseListener;
import com.belrilin.Interfaces.VarargsCallback;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements VarargsCallback so the adapter, which is given this fragment, can report row taps
 * through onValues.
 */
public class SensorDetailsListFragment extends BaseFragment implements View.OnClickListener, VarargsCallback {

    //Data Members
    private final String TAG = SensorDetailsListFragment.class.getSimpleName();
    /**
     * Its id is sent in the list request, picks the fifth header label, and is passed on to the
     * next screens; its description is the screen label.
     */
    private SensorInfo sensorInfo;
    private View rootView;

    //List members.
    private SensorDetailsAdapter adapter;
    /**
     * Null until a response arrives; each response replaces it, whatever code that response
     * carries.
     */
    private ArrayList<SensorDetailsInfo> sensorDetailsList;
    private RecyclerView recyclerView;
    /**
     * Only one of these two layouts is visible at a time, as set by updateEmptyState.
     */
    private View emptyLayout;
    private View listLayout;

    //Layout members
    private TextView headerText1;
    private TextView headerText2;
    private TextView headerText3;
    private TextView headerText4;
    private TextView headerText5;
    private TextView labelText;
    private ImageView backArrow;
    private ImageView infoIcon;

    /**
     * Stores the sensor type under TAG_SENSOR_INFO, the key onCreate reads.
     */
    public static Fragment newInstance(SensorInfo sensorInfo) {
        SensorDetailsListFragment sensorDetailsListFragment = new SensorDetailsListFragment();
        Bundle args = new Bundle();
        args.putParcelable("TAG_SENSOR_INFO", sensorInfo);
        sensorDetailsListFragment.setArguments(args);
        return sensorDetailsListFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            sensorInfo = bundle.getParcelable("TAG_SENSOR_INFO");
        } else {
            // Without arguments the hosting activity is closed, leaving sensorInfo unset.
            activity.finish();
        }
    }


    @Override
    public boolean isBackEnabled() {
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.sensor_details_list_fragment, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // bindList reads sensorInfo to choose the fifth header, so it needs onCreate to have set
        // it.
        bindList(view);


        //check for host ids from global data.
        if (GlobalApp.getInstance().hosts != null && GlobalApp.getInstance().hosts.size() > 0) {

            // Joins the host ids with commas between them, so hosts with ids 3, 7 and 9 give
            // "3,7,9"; no comma is added after the last index.
            StringBuilder builder = new StringBuilder();
            for (int index = 0; index < GlobalApp.getInstance().hosts.size(); index++) {

                builder.append(GlobalApp.getInstance().hosts.get(index).getHostId());
                if (index != GlobalApp.getInstance().hosts.size() - 1)
                    builder.append(",");
            }
            // No request is made for an empty id string or a sensor id of 0 or less, and
            // updateEmptyState is not run then, so the layouts keep their inflated visibility.
            if (!TextUtils.isEmpty(builder.toString()) && sensorInfo.getId() > 0) {
                loadSensorDetails(builder.toString());
            }
        }
    }


    private void bindViews(View view) {

        backArrow = (ImageView) view.findViewById(R.id.sensor_details_list_back_arrow);
        labelText = (TextView) view.findViewById(R.id.sensor_details_list_label);
        infoIcon = (ImageView) view.findViewById(R.id.iv_sensor_details_list_info);

        backArrow.setOnClickListener(this);
        infoIcon.setOnClickListener(this);
    }


    private void bindList(View view) {

        emptyLayout = view.findViewById(R.id.sensor_details_list_empty_layout);
        listLayout = view.findViewById(R.id.sensor_details_list_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.sensor_details_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setVerticalScrollBarEnabled(false);
        // The list is still null when the adapter is built; data reaches it later through
        // setSensorDetails.
        adapter = new SensorDetailsAdapter(getContext(), this, sensorDetailsList);
        recyclerView.setAdapter(adapter);


        //title text views bindings.
        headerText1 = (TextView) view.findViewById(R.id.text_1);
        headerText2 = (TextView) view.findViewById(R.id.text_2);
        headerText3 = (TextView) view.findViewById(R.id.text_3);
        headerText4 = (TextView) view.findViewById(R.id.text_4);
        headerText5 = (TextView) view.findViewById(R.id.text_5);

        //set Typeface for Headers.
        headerText1.setTypeface(null, Typeface.BOLD);
        headerText2.setTypeface(null, Typeface.BOLD);
        headerText3.setTypeface(null, Typeface.BOLD);
        headerText4.setTypeface(null, Typeface.BOLD);
        headerText5.setTypeface(null, Typeface.BOLD);

        //set backgrounds for Header.
        headerText1.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
        headerText2.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
        headerText3.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
        headerText4.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
        headerText5.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));

        //set text color for header
        headerText1.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        headerText2.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        headerText3.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        headerText4.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        headerText5.setTextColor(ContextCompat.getColor(activity, android.R.color.white));

        // The array needs at least four entries for the first four headers; the fifth header is
        // not taken from it.
        String[] titleArray = getResources().getStringArray(R.array.sensor_details_list_tittle);

        headerText1.setText(titleArray[0]);
        headerText2.setText(titleArray[1]);
        headerText3.setText(titleArray[2]);
        headerText4.setText(titleArray[3]);

        // The second column header is always hidden on this screen.
        headerText2.setVisibility(View.GONE);

        //checking for sensor ID to set text to Header title "5".
        if (sensorInfo.getId() != 0 && sensorInfo.getId() == 1) {

            headerText5.setText("TEMP \u00b0C");
        } else if (sensorInfo.getId() != 0 && sensorInfo.getId() == 2) {

            headerText5.setText("RH %");
        } else if (sensorInfo.getId() != 0 && sensorInfo.getId() == 4) {

            headerText5.setText("Flood cms");
        } else if (sensorInfo.getId() != 0 && sensorInfo.getId() == 5) {

            headerText5.setText("Gas Kwh");
        } else if (sensorInfo.getId() != 0 && sensorInfo.getId() == 6) {

            headerText5.setText("Smoke  mg/m^3");
        } else if (sensorInfo.getId() != 0 && sensorInfo.getId() == 7) {

            headerText5.setText("CO ppm");
        } else if (sensorInfo.getId() != 0 && sensorInfo.getId() == 8) {

            headerText5.setText("CO2 ppm");
        } else if (sensorInfo.getId() != 0 && sensorInfo.getId() == 10) {

            headerText5.setText("PM \u03bcg/m^3");
        } else if (sensorInfo.getId() != 0 && sensorInfo.getId() == 9) {

            headerText5.setText("TVOC \u00b5g/m^3 ");
        } else if (sensorInfo.getId() != 0 && sensorInfo.getId() == 11) {

            headerText5.setText("Batt mAh");
        } else if (sensorInfo.getId() != 0 && sensorInfo.getId() == 12) {

            headerText5.setText("AL mLux");
        } else if (sensorInfo.getId() != 0 && sensorInfo.getId() == 13) {

            headerText5.setText("Motion N");
        } else if (sensorInfo.getId() != 0 && sensorInfo.getId() == 14) {

            headerText5.setText("O/C");
        } else if (sensorInfo.getId() != 0 && sensorInfo.getId() == 15) {

            headerText5.setText("UV mW/cm\u00b2");
        } else if (sensorInfo.getId() != 0 && sensorInfo.getId() == 16) {

            headerText5.setText("IR \u03bcm");
        }

        labelText.setText(sensorInfo.getDescription());
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // The back arrow closes the whole activity instead of popping a fragment.
            case R.id.sensor_details_list_back_arrow:
                //for back arrow:
                activity.finish();
                break;
            case R.id.iv_sensor_details_list_info: {
                // SensorDefaultsFragment is opened only when a non-empty list has loaded;
                // otherwise a toast says no details are assigned.
                if (sensorDetailsList != null && sensorDetailsList.size() > 0) {
                    switchFragment(R.id.sensor_details_root_layout, SensorDefaultsFragment.newInstance(sensorInfo.getId(), sensorDetailsList),
                            SensorDefaultsFragment.class.getSimpleName(), false, true);
                } else {
                    GlobalApp.getInstance().showToast(getString(R.string.no_sensor_details_assigned_label), activity);
                }
            }
            break;
        }
    }


    @Override
    public void onValues(Object... values) {

        // Acts only on a single argument that is a SensorDetailsInfo; any other shape of call is
        // ignored.
        if (values != null && values.length == 1) {

            if (values[0] != null && values[0] instanceof SensorDetailsInfo) {

                SensorDetailsInfo sensorDetailsInfo = (SensorDetailsInfo) values[0];

                // Passes both the sensor type and the tapped row, which SensorDetailsFragment
                // needs for its own request.
                switchFragment(R.id.sensor_details_root_layout, SensorDetailsFragment.newInstance(sensorInfo, sensorDetailsInfo),
                        SensorDetailsFragment.class.getSimpleName(), false, true);
            }
        }
    }


    private void loadSensorDetails(final String hostIdsString) {

        if (GlobalApp.getInstance().isNetworkAvailable()) {
            showProgress(getResources().getString(R.string.please_wait));
            ApiClient apiClient = new ApiClient(activity);
            // Sends the access token, the sensor type id and the joined host ids.
            apiClient.getSensorDetailsList(GlobalApp.getInstance().getCurrentUser().getAccessToken(),sensorInfo.getId(), hostIdsString, new ResponseListener() {
                @Override
                public void onResponse(int resultCode, Object... params) {
                    // Skips all handling if the fragment has been detached, since getResources and
                    // the views would be unusable.
                    if (SensorDetailsListFragment.this.isAdded()) {
                        hideProgress();
                        try {
                            int code = (int) params[0];
                            String message = (String) params[1];
                            // The cast is unchecked: a list of another element type is not caught
                            // here but would fail later when the items are read.
                            sensorDetailsList = (ArrayList<SensorDetailsInfo>) params[2];

                            if (code == 1) {
                                // The adapter is updated only for a non-empty list; after an empty
                                // result it keeps its old rows, but updateEmptyState hides the
                                // list.
                                if (sensorDetailsList != null && sensorDetailsList.size() > 0 && adapter != null) {
                                    adapter.setSensorDetails(sensorDetailsList);
                                }
                            } else {
                                // -4 ends the session as in SensorDetailsFragment: toast, clear
                                // the current user, open SplashActivity with
                                // LOAD_FRAGMENT_FROM_INT 2, and finish.
                                if (code == -4) {
                                    GlobalApp.getInstance().showToast(getResources().getString(R.string.session_invalid_error), activity);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("LOAD_FRAGMENT_FROM_INT", 2);

                                    GlobalApp.getInstance().setCurrentUser(null);
                                    openActivity(SplashActivity.class, bundle, true);
                                    activity.finish();

                                } else {
                                    GlobalApp.getInstance().showToast(message, activity);
                                }

                            }
                        } catch (Exception e) {
                            GlobalApp.getInstance().showToast(getResources().getString(R.string.something_error), activity);
                        }

                        // Runs after every response handled while added, including failure codes
                        // and the exception path, but not after onError.
                        updateEmptyState();
                    }
                }


                @Override
                public void onError(Exception error) {

                    if (SensorDetailsListFragment.this.isAdded()) {
                        hideProgress();
                        String errorMsg;
                        if (error instanceof IOException) {
                            errorMsg = getResources().getString(R.string.no_connection_error);
                        } else {
                            errorMsg = getResources().getString(R.string.something_error);
                        }
                        GlobalApp.getInstance().showSnackbar(rootView, errorMsg, Snackbar.LENGTH_SHORT, "", null);
                    }
                }
            });
        } else {
            GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.no_connection_error)
                    , Snackbar.LENGTH_INDEFINITE, getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            GlobalApp.getInstance().dismissSnackbar();
                            // The host id string is captured as final, so each retry sends the
                            // same ids.
                            loadSensorDetails(hostIdsString);
                        }
                    });

        }
    }


    /**
     * A null or empty list shows the empty layout; one or more items show the list.
     */
    private void updateEmptyState() {
        if (sensorDetailsList != null && sensorDetailsList.size() > 0) {
            listLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

}
