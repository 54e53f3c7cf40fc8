/*
 * Lets the user pick one sensor from a list passed in the arguments and save it as the default for
 * a sensor type id through ApiClient.saveSensorDefault. The text field can't be typed in: touching
 * it opens a single-choice dialog of sensor unique ids, and a choice writes the id as text and the
 * device id into the field's tag. Save proceeds only when the text is non-blank and both the tag
 * and sensorTypeId are positive. The response status and message come from positions 5 and 6, and
 * status -4 clears the user and reopens SplashActivity.
 */
package com.belrilin.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilin.Activities.SplashActivity;
import com.belrilin.Models.SensorDetailsInfo;
import com.belrilin.Utils.ApiClient;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;
import com.belrilin.Interfaces.ResponseListener;

import java.io.IOException;
import java.util.ArrayList;

/**
 * {@link Fragment} for adding defaults to a room for specific sensors.
 */

public class SensorDefaultsFragment extends BaseFragment implements View.OnClickListener,
        View.OnTouchListener {

    private final String TAG = SensorDefaultsFragment.class.getSimpleName();
    private View rootView;
    /**
     * Read from the arguments in onCreate; it stays 0 when they are absent, and the save check
     * then rejects every attempt.
     */
    private int sensorTypeId;
    /**
     * Picker options; when null or empty, the picker toasts an error and leaves the fragment.
     */
    private ArrayList<SensorDetailsInfo> sensorDetailsList;
    private TextInputEditText defaultSensorTypeField;
    private TextInputLayout sensorTypeLayout;
    private TextView saveButton;
    private ImageView backArrow;

    public SensorDefaultsFragment() {
        // Required empty constructor
    }

    /**
     * Returns a new instance of {@link SensorDefaultsFragment}
     */
    public static Fragment newInstance(int sensorTypeId, ArrayList<SensorDetailsInfo> sensorDetailsList) {
        // Both values travel in the argument Bundle, which Android keeps when it recreates the
        // fragment.
        SensorDefaultsFragment fragment = new SensorDefaultsFragment();
        Bundle args = new Bundle();
        args.putInt("TAG_SENSOR_TYPE_ID", sensorTypeId);
        args.putParcelableArrayList("TAG_SENSOR_DETAILS_INFO_ARRAY_LIST", sensorDetailsList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt yields 0 if the key is absent, which later fails the save check's
            // sensorTypeId > 0.
            sensorTypeId = bundle.getInt("TAG_SENSOR_TYPE_ID");
            sensorDetailsList = bundle.getParcelableArrayList("TAG_SENSOR_DETAILS_INFO_ARRAY_LIST");
        } else {
            // Without arguments there is nothing to pick or save for, so the fragment pops itself.
            fragmentManager.popBackStack(); // Moves to previous fragment
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sensor_default_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * Binds the views.
     */
    private void bindViews(View rootView) {
        sensorTypeLayout = (TextInputLayout) rootView.findViewById(R.id.ti_default_sensor_type);
        defaultSensorTypeField = (TextInputEditText) rootView.findViewById(R.id.et_default_sensor_type);
        saveButton = (TextView) rootView.findViewById(R.id.sensor_default_save_btn);
        backArrow = (ImageView) rootView.findViewById(R.id.sensor_default_back_arrow);

        defaultSensorTypeField.setOnTouchListener(this);
        saveButton.setOnClickListener(this);
        backArrow.setOnClickListener(this);

        // TYPE_NULL stops the soft keyboard from opening, so the value can only come from the
        // picker.
        defaultSensorTypeField.setInputType(InputType.TYPE_NULL);
        // Tag 0 means no sensor chosen yet; the save check requires a tag above 0.
        defaultSensorTypeField.setTag(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sensor_default_back_arrow:
                fragmentManager.popBackStack(); // Moves to previous fragment
                break;

            case R.id.sensor_default_save_btn:
                // All three must hold, e.g. opening the screen and pressing save without picking
                // leaves the tag at 0 and shows the error.
                if (!TextUtils.isEmpty(defaultSensorTypeField.getText().toString().trim()) &&
                        (int) defaultSensorTypeField.getTag() > 0 && sensorTypeId > 0) {
                    saveSensorDefault((int) defaultSensorTypeField.getTag());
                } else {
                    sensorTypeLayout.setError(getString(R.string.sensor_type_error));
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (view.getId()) {
                case R.id.et_default_sensor_type:
                    // The error is cleared with an empty string just before the picker opens.
                    sensorTypeLayout.setError("");
                    showSensorTypePicker();
                    break;
            }
        }
        // Returning false keeps the field's own touch handling.
        return false;
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    /**
     * Show a Sensor Type Picker
     */
    private void showSensorTypePicker() {
        if (sensorDetailsList != null && sensorDetailsList.size() > 0) {
            final String[] names = new String[sensorDetailsList.size()];

            // Preselects the row whose id equals the current text; -1 leaves no row checked, and
            // if ids repeat, the last match wins.
            int selectedIndex = -1;
            for (int i = 0; i < names.length; i++) {
                names[i] = sensorDetailsList.get(i).getaUniqueId();
                if (names[i].equals(defaultSensorTypeField.getText().toString().trim())) {
                    selectedIndex = i;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getString(R.string.choose_sensor_type))
                    .setSingleChoiceItems(names, selectedIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            defaultSensorTypeField.setText(names[which]);
                            // The device id is taken from the same index as the name, because
                            // names was built in list order.
                            defaultSensorTypeField.setTag(sensorDetailsList.get(which).getDeviceId());
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            // With no sensors there is nothing to choose, so a generic error toast shows and the
            // fragment is popped.
            GlobalApp.getInstance().showToast(getString(R.string.something_error), activity);
            fragmentManager.popBackStack(); // Moves to previous fragment
        }
    }

    /**
     * Saves the Sensor Default
     *
     * @param sensorDeviceId - int
     */
    private void saveSensorDefault(final int sensorDeviceId) {
        if (GlobalApp.getInstance().isNetworkAvailable()) {
            showProgress(getString(R.string.please_wait));
            ApiClient apiClient = new ApiClient(activity);
            apiClient.saveSensorDefault(GlobalApp.getInstance().getCurrentUser().getAccessToken(),
                    sensorDeviceId, sensorTypeId, new ResponseListener() {
                        @Override
                        public void onResponse(int requestCode, Object... values) {
                            if (isAdded()) {
                                hideProgress();
                                try {
                                    // Status and message are read from positions 5 and 6; any cast
                                    // or index failure falls into the catch and shows the generic
                                    // error toast.
                                    int status = (int) values[5];
                                    String message = (String) values[6];

                                    if (status == 1) {
                                        // Success and unknown statuses both toast the server
                                        // message, and the fragment stays open.
                                        GlobalApp.getInstance().showToast(message, activity);
                                    } else if (status == -4) {
                                        GlobalApp.getInstance().showToast(getString(R.string.session_invalid_error), activity);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("LOAD_FRAGMENT_FROM_INT", 2);
                                        GlobalApp.getInstance().setCurrentUser(null);
                                        openActivity(SplashActivity.class, bundle, true);
                                        activity.finish();
                                    } else {
                                        GlobalApp.getInstance().showToast(message, activity);
                                    }
                                } catch (Exception e) {
                                    GlobalApp.getInstance().showToast(getString(R.string.something_error),
                                            activity);
                                }
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            if (isAdded()) {
                                hideProgress();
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
                            GlobalApp.getInstance().dismissSnackbar();
                            // Retry resends the same device id; sensorTypeId is read from the
                            // field again at that time.
                            saveSensorDefault(sensorDeviceId);
                        }
                    });
        }
    }
}
