/*
 * Shows a form for adding or editing one alert contact. The form holds name, email and mobile
 * fields, a sensor type and an alert picked from lists held in GlobalApp, and a sensor list whose
 * email and SMS flags the user sets. onCreate reads contactInfo and existingContacts from the
 * newInstance arguments. onViewCreated binds the views, preselects the sensor type and alert in
 * edit mode, and fills the text fields. Picking an alert calls refreshSensorAlerts, which joins
 * the host ids and calls loadSensorDetails; its response replaces sensorDetails, copies flags from
 * existing contacts and feeds the adapter. Submit runs validateForm, and saveContact posts the
 * built JSON only when no error is reported.
 */
package com.belrilin.fragments;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilin.Activities.SplashActivity;
import com.belrilin.Models.AlertContactInfo;
import com.belrilin.Models.AlertInfo;
import com.belrilin.Models.SensorDetailsInfo;
import com.belrilin.Models.SensorInfo;
import com.belrilin.Utils.ApiClient;
import com.belrilin.Utils.CustomAppBarLayoutBehaviour;
import com.belrilin.adapter.AlertContactSensorAdapter;
import com.belrilin.Interfaces.ResponseListener;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class AlertContactDetailFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * The contacts and empty layouts are swapped by updateListVisibility depending on whether any
     * sensors were loaded; sensorAlertsList is hidden until both a sensor type and an alert are
     * chosen.
     */
    private View sensorAlertsList, contactsLayout, emptyLayout;
    private RecyclerView sensorRecycler;
    private AlertContactSensorAdapter sensorAdapter;
    private ImageView backArrow;
    private TextView titleView, headerText1, headerText2, headerText3;
    private TextInputLayout firstNameLayout, middleNameLayout, lastNameLayout, emailLayout, mobileLayout, sensorTypeLayout, alertTypeLayout;
    private TextInputEditText firstNameEdit, middleNameEdit, lastNameEdit, emailEdit, mobileEdit, sensorTypeEdit, alertTypeEdit;
    private Button submitButton;
    private View rootView;
    private final String logTag = "AlertContactDetailFrag";
    /**
     * Contact being edited; null means add mode, which gives the title "Add alert" and sends Id -1
     * from validateForm.
     */
    private AlertContactInfo contactInfo;
    /**
     * Contacts passed in by the caller; loadSensorDetails matches them to fetched sensors by
     * unique id to carry their email and SMS flags over.
     */
    private ArrayList<AlertContactInfo> existingContacts;
    /**
     * Sensors from the last loadSensorDetails response, null before any response. It is shared
     * with the adapter and with validateForm, which reads each item's email and SMS flags to build
     * the device id lists.
     */
    private ArrayList<SensorDetailsInfo> sensorDetails;
    private AppBarLayout appBar;

    public AlertContactDetailFragment() {
    }

    /**
     * Puts the contact (null for a new one) and the existing list into the arguments bundle so
     * onCreate can read them back, including when the fragment is recreated.
     */
    public static AlertContactDetailFragment newInstance(AlertContactInfo alertContactInfo, ArrayList<AlertContactInfo> existingList) {
        AlertContactDetailFragment alertContactDetailFragment = new AlertContactDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("TAG_ALERT_CONTACT_INFO", alertContactInfo);
        bundle.putParcelableArrayList("TAG_EXISTING_ALERT_CONTACT_LIST", existingList);
        alertContactDetailFragment.setArguments(bundle);
        return alertContactDetailFragment;
    }

    @Override
    public boolean isBackEnabled() {
        // Returns false to BaseFragment's back check; leaving this screen is handled by the back
        // arrow case in onClick.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments both fields stay null and the form opens in add mode.
        if (bundle != null) {
            contactInfo = bundle.getParcelable("TAG_ALERT_CONTACT_INFO");
            existingContacts = bundle.getParcelableArrayList("TAG_EXISTING_ALERT_CONTACT_LIST");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_alert_contact_detail_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        if (contactInfo != null) {

            String sensorTypeDesc = "";
            // Finds the description whose type id equals the contact's sensor type. If several
            // match, the last one wins; if none matches, the field stays blank.
            for (SensorInfo info : GlobalApp.getInstance().sensors) {
                if (info.getTypeId() == contactInfo.getSensorTypeId()) {
                    sensorTypeDesc = info.getDescription();
                }
            }
            sensorTypeEdit.setText(sensorTypeDesc);
            // The tag carries the numeric id that validateForm sends as sensorTypeId and
            // loadSensorDetails sends with the request; the text is only for display.
            sensorTypeEdit.setTag(contactInfo.getSensorTypeId());

            String alertName = "";
            // Same lookup for the alert name: last match wins, and no match leaves the field
            // blank.
            for (AlertInfo info : GlobalApp.getInstance().alerts) {
                if (info.getId() == contactInfo.getAlertId()) {
                    alertName = info.getName();
                }
            }

            alertTypeEdit.setText(alertName);
            alertTypeEdit.setTag(contactInfo.getAlertId());

            // When both lookups found a name, this loads the sensors right away so the saved flags
            // can show. Otherwise refreshSensorAlerts only shows the generic error toast.
            refreshSensorAlerts();
        }
        populateFields();
        // Builds the adapter over sensorDetails, which is normally still null here because the
        // load is asynchronous; later responses hand the list over through setSensors.
        setupSensorList(view);
    }

    private void setupSensorList(View view) {
        sensorRecycler = (RecyclerView) view.findViewById(R.id.alert_contact_sensor_list_recycler_view);
        sensorAdapter = new AlertContactSensorAdapter(getContext(), sensorDetails);
        sensorRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        sensorRecycler.setAdapter(sensorAdapter);
    }

    private void populateFields() {
        if (contactInfo == null) {
            titleView.setText("Add alert");
        } else {
            titleView.setText("Edit alert");
            emailEdit.setText(contactInfo.getEmailId());
            mobileEdit.setText(contactInfo.getSmsNo());
            firstNameEdit.setText(contactInfo.getFirstName());
            middleNameEdit.setText(contactInfo.getMiddleName());
            lastNameEdit.setText(contactInfo.getLastName());
        }
    }

    private void bindViews(View view) {
        appBar = (AppBarLayout) view.findViewById(R.id.alert_app_bar);
        // The cast requires the app bar's parent to be a CoordinatorLayout; the custom behaviour
        // is set on its layout params.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        layoutParams.setBehavior(new CustomAppBarLayoutBehaviour());

        backArrow = (ImageView) view.findViewById(R.id.frag_image_back_arrow);

        titleView = (TextView) view.findViewById(R.id.tv_tittle);

        firstNameLayout = (TextInputLayout) view.findViewById(R.id.ti_first_name);
        firstNameEdit = (TextInputEditText) view.findViewById(R.id.et_first_name);

        middleNameLayout = (TextInputLayout) view.findViewById(R.id.ti_middle_name);
        middleNameEdit = (TextInputEditText) view.findViewById(R.id.et_middle_name);

        lastNameLayout = (TextInputLayout) view.findViewById(R.id.ti_last_name);
        lastNameEdit = (TextInputEditText) view.findViewById(R.id.et_last_name);

        emailLayout = (TextInputLayout) view.findViewById(R.id.ti_email);
        emailEdit = (TextInputEditText) view.findViewById(R.id.et_email);

        mobileLayout = (TextInputLayout) view.findViewById(R.id.ti_mobile_no);
        mobileEdit = (TextInputEditText) view.findViewById(R.id.et_mobile_no);

        sensorTypeLayout = (TextInputLayout) view.findViewById(R.id.ti_sensor_type);
        sensorTypeEdit = (TextInputEditText) view.findViewById(R.id.et_sensor_type);

        alertTypeLayout = (TextInputLayout) view.findViewById(R.id.ti_alert_type);
        alertTypeEdit = (TextInputEditText) view.findViewById(R.id.et_alert_type);

        sensorAlertsList = view.findViewById(R.id.ll_sensor_alerts_list);

        contactsLayout = view.findViewById(R.id.alert_contacts_layout);
        emptyLayout = view.findViewById(R.id.alert_contacts_empty_layout);

        submitButton = (Button) view.findViewById(R.id.btn_submit);

        headerText1 = (TextView) view.findViewById(R.id.text_1);
        headerText2 = (TextView) view.findViewById(R.id.text_2);
        headerText3 = (TextView) view.findViewById(R.id.text_3);
        headerText1.setTypeface(null, Typeface.BOLD);
        headerText2.setTypeface(null, Typeface.BOLD);
        headerText3.setTypeface(null, Typeface.BOLD);
        headerText1.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
        headerText2.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
        headerText3.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
        headerText1.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        headerText2.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        headerText3.setTextColor(ContextCompat.getColor(activity, android.R.color.white));

        // The string array needs at least three entries, one per column header, or the indexing
        // below throws.
        String[] titles = getResources().getStringArray(R.array.contacts_list_tittle);
        headerText1.setText(titles[0]);
        headerText2.setText(titles[1]);
        headerText3.setText(titles[2]);
        backArrow.setOnClickListener(this);

        // Each field clears its own error on touch-up in onTouch; the sensor and alert fields also
        // open their pick dialogs there.
        firstNameEdit.setOnTouchListener(this);
        middleNameEdit.setOnTouchListener(this);
        lastNameEdit.setOnTouchListener(this);
        emailEdit.setOnTouchListener(this);
        mobileEdit.setOnTouchListener(this);
        sensorTypeEdit.setOnTouchListener(this);
        alertTypeEdit.setOnTouchListener(this);

        // TYPE_NULL blocks typing into these two fields, so their values come only from the pick
        // dialogs.
        sensorTypeEdit.setInputType(InputType.TYPE_NULL);
        alertTypeEdit.setInputType(InputType.TYPE_NULL);

        // Tag 0 means nothing chosen, and validateForm accepts only tags above 0. In edit mode
        // onViewCreated overwrites these tags after bindViews returns.
        sensorTypeEdit.setTag(0);
        alertTypeEdit.setTag(0);

        sensorAlertsList.setVisibility(View.GONE);

        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard before handling either the back arrow or the submit button.
        GlobalApp.getInstance().hideKeyboard(rootView,0);
        switch (view.getId()) {
            case R.id.frag_image_back_arrow:
                fragmentManager.popBackStack();
                break;

            case R.id.btn_submit:
                // result[0] is the error flag and result[1] the request body. Nothing is sent
                // while any field has an error; the errors stay on the layouts until each field is
                // touched.
                Object[] result = validateForm();
                if (!(boolean) result[0]) {
                    saveContact((JSONObject) result[1]);
                }
                break;
        }
    }

    private void saveContact(final JSONObject params) {
        // The network is checked before anything is shown; when offline, the else branch offers a
        // retry instead.
        if (GlobalApp.getInstance().isNetworkAvailable()) {

            showProgress(getString(R.string.please_wait));
            ApiClient apiClient = new ApiClient(activity);
            apiClient.saveAlertContact(GlobalApp.getInstance().getCurrentUser().getAccessToken(), params, new ResponseListener() {
                @Override
                public void onResponse(int method, final Object... result) {
                    // The response may arrive after the fragment is detached; isAdded guards every
                    // UI and resource call below.
                    if (isAdded()) {

                        hideProgress();

                        try {

                            // The save response carries its code at index 5 and its message at
                            // index 6. A wrong type or a short array falls into the catch, which
                            // shows the generic error.
                            int value = (int) result[5];
                            String msg = (String) result[6];

                            if (value == 1) {
                                GlobalApp.getInstance().showToast("Successfully added to the alert contacts", activity);
                                // Tells the host activity, under code 6, that a contact was saved,
                                // then returns to the previous screen. The same toast text is used
                                // in both add and edit mode.
                                activityListener.onResponse(6, true);
                                fragmentManager.popBackStack();

                            } else if (value == -4) {
                                // Session expired: clear the user and go back to the splash screen
                                GlobalApp.getInstance().showToast(getResources().getString(R.string.session_invalid_error), activity);
                                // Code -4: the current user is cleared before SplashActivity opens
                                // with this bundle, and the current activity is finished.
                                Bundle bundle = new Bundle();
                                bundle.putInt("LOAD_FRAGMENT_FROM_INT", 2);
                                GlobalApp.getInstance().setCurrentUser(null);
                                openActivity(SplashActivity.class, bundle, true);
                                activity.finish();
                            } else {
                                // Any other code shows the server's message as a toast and keeps
                                // the form open for another try.
                                GlobalApp.getInstance().showToast(msg, activity);
                            }

                        } catch (Exception e) {
                            GlobalApp.getInstance().showToast(getResources().getString(R.string.something_error), activity);
                        }
                    }
                }

                @Override
                public void onError(Exception exception) {
                    // The snackbar shows "no connection" for an IOException and the generic error
                    // for anything else.
                    if (isAdded()) {
                        GlobalApp.getInstance().dismissSnackbar();
                        hideProgress();
                        String msg = "";
                        if (exception instanceof IOException) {
                            msg = getString(R.string.no_connection_error);
                        } else {
                            msg = getString(R.string.something_error);
                        }
                        GlobalApp.getInstance().showSnackbar(rootView, msg, Snackbar.LENGTH_SHORT, "", null);
                    }
                }
            });

        } else {
            // When offline, an indefinite snackbar's retry calls saveContact again with the same
            // params, which checks the network again.
            GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.no_connection_error), Snackbar.LENGTH_INDEFINITE, getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GlobalApp.getInstance().dismissSnackbar();
                    saveContact(params);
                }
            });
        }
    }

    // Returns {hasError, request body}
    private Object[] validateForm() {
        // Every check runs even after one fails, so all empty or invalid fields show their errors
        // together. Values that pass are put into params. The error flag ends true if any later
        // check fails.
        boolean error = false;
        JSONObject params = new JSONObject();

        String firstName = firstNameEdit.getText().toString().trim();
        String middleName = middleNameEdit.getText().toString().trim();
        String lastName = lastNameEdit.getText().toString().trim();

        String email = emailEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();

        String emailIds = "";
        String smsIds = "";

        try {

            if (contactInfo == null) {
                // -1 marks a new contact; in edit mode the existing contact id is sent so the same
                // record is saved.
                params.put("Id", -1);
            } else {
                params.put("Id", contactInfo.getContactId());
            }

            if (!TextUtils.isEmpty(firstName)) {
                error = false;
                params.put("firstName", firstName);
            } else {
                error = true;
                firstNameLayout.setError("First name should not be empty");
            }

            // Middle name is required like the other two name fields.
            if (!TextUtils.isEmpty(middleName)) {
                params.put("middleName", middleName);
            } else {
                error = true;
                middleNameLayout.setError("Middle name should not be empty");
            }

            if (!TextUtils.isEmpty(lastName)) {
                params.put("lastName", lastName);
            } else {
                error = true;
                lastNameLayout.setError("Last name should not be empty");
            }

            if (!TextUtils.isEmpty(email)) {
                // An empty email and a malformed one get different messages; the whole trimmed
                // text must match Patterns.EMAIL_ADDRESS.
                if (Patterns.EMAIL_ADDRESS.matcher(emailEdit.getText().toString().trim()).matches()) {
                    params.put("emailid", email);
                } else {
                    error = true;
                    emailLayout.setError("Please enter a valid email");
                }
            } else {
                error = true;
                emailLayout.setError("EmailId should not be empty");
            }

            if (!TextUtils.isEmpty(mobile)) {
                // Only emptiness is checked for the mobile number; the trimmed text is sent as
                // smsno.
                params.put("smsno", mobile);
            } else {
                error = true;
                mobileLayout.setError("Mobile number should not be empty");
            }

            // Both the display text and a positive tag are required. A tag reset to 0 by
            // bindViews, or by onTouch when the sensor type is reopened, fails here.
            if (!TextUtils.isEmpty(sensorTypeEdit.getText().toString().trim()) && (int) sensorTypeEdit.getTag() > 0) {
                params.put("sensorTypeId", (int) sensorTypeEdit.getTag());
            } else {
                error = true;
                sensorTypeLayout.setError("Sensor type should not be empty");
            }

            // The alert needs a name and a positive tag; choosing a new sensor type clears both,
            // so an alert must be picked again afterwards.
            if (!TextUtils.isEmpty(alertTypeEdit.getText().toString().trim()) && (int) alertTypeEdit.getTag() > 0) {
                params.put("alertId", (int) alertTypeEdit.getTag());
            } else {
                error = true;
                alertTypeLayout.setError("Alert should not be empty");
            }

            // Builds two comma-separated lists of device ids from each sensor's flags. For
            // example, devices 12, 15 and 20, with email on for 12 and 20 and SMS on for 15, give
            // emailIds "12,20" and smsIds "15".
            if (sensorDetails != null && sensorDetails.size() > 0) {

                for (int i = 0; i < sensorDetails.size(); i++) {
                    SensorDetailsInfo info = sensorDetails.get(i);
                    if (info.isEmailEnabled()) {

                        String id = String.valueOf(info.getDeviceId());
                        if (TextUtils.isEmpty(emailIds)) {
                            emailIds = id;
                        } else {
                            emailIds = emailIds + "," + id;
                        }
                    }

                    if (info.isSmsEnabled()) {

                        String id = String.valueOf(info.getDeviceId());
                        if (TextUtils.isEmpty(smsIds)) {
                            smsIds = id;
                        } else {
                            smsIds = smsIds + "," + id;
                        }
                    }
                }
            }

            // Both keys are always sent, as empty strings when no sensors are loaded or none is
            // flagged.
            params.put("emailsensorIds", emailIds);
            params.put("smssensorIds", smsIds);

        } catch (Exception e) {
            // An exception here, such as a tag that is not an Integer, stops the remaining checks.
            // The params built so far are returned with the error flag as it stood.
            e.printStackTrace();
        }

        return new Object[]{error, params};
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        GlobalApp.getInstance().hideKeyboard(rootView,0);
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

            switch (view.getId()) {
                case R.id.et_first_name:
                    // Clearing the text and disabling the error removes both the message and the
                    // space the layout reserves for it.
                    firstNameLayout.setError("");
                    firstNameLayout.setErrorEnabled(false);
                    break;

                case R.id.et_middle_name:
                    middleNameLayout.setError("");
                    middleNameLayout.setErrorEnabled(false);
                    break;

                case R.id.et_last_name:
                    lastNameLayout.setError("");
                    lastNameLayout.setErrorEnabled(false);
                    break;

                case R.id.et_email:
                    emailLayout.setError("");
                    emailLayout.setErrorEnabled(false);
                    break;

                case R.id.et_mobile_no:
                    mobileLayout.setError("");
                    mobileLayout.setErrorEnabled(false);
                    break;

                case R.id.et_sensor_type:
                    sensorTypeLayout.setError("");
                    sensorTypeLayout.setErrorEnabled(false);

                    // A new sensor type makes the chosen alert invalid. The alert is cleared to
                    // tag 0 and the sensor list hidden before the dialog opens, even if the user
                    // then cancels it.
                    alertTypeEdit.setText("");
                    alertTypeEdit.setTag(0);
                    sensorAlertsList.setVisibility(View.GONE);
                    showSensorTypeDialog();
                    break;

                case R.id.et_alert_type:
                    alertTypeLayout.setError("");
                    alertTypeLayout.setErrorEnabled(false);

                    // The alert dialog opens only once a sensor type is chosen; otherwise the
                    // sensor field shows an error.
                    if (TextUtils.isEmpty(sensorTypeEdit.getText().toString().trim())) {
                        sensorTypeLayout.setError(getString(R.string.history_empty_sensor_error));
                    } else {
                        showAlertTypeDialog();
                    }
                    break;
            }
        }
        return false;
    }

    private void showSensorTypeDialog() {

        // Lists descriptions in the order of GlobalApp.sensors and preselects the one equal to the
        // current text; -1 means nothing is preselected.
        final ArrayList<SensorInfo> sensors = GlobalApp.getInstance().sensors;
        final String[] arr = new String[sensors.size()];
        int selectedPos = -1;
        for (int i = 0; i < arr.length; i++) {
            arr[i] = sensors.get(i).getDescription();
            if (arr[i].equals(sensorTypeEdit.getText().toString().trim())) {
                selectedPos = i;
            }
        }

        new AlertDialog.Builder(getContext()).setTitle(getResources().getString(R.string.choose_sensor_type))
                .setSingleChoiceItems(arr, selectedPos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sensorTypeEdit.setText(arr[i]);
                        // The chosen sensor's getId() becomes the tag that validateForm and
                        // loadSensorDetails read.
                        sensorTypeEdit.setTag(sensors.get(i).getId());
                        // Sensors are not reloaded here; the list only comes back after an alert
                        // is picked.
                        sensorAlertsList.setVisibility(View.GONE);
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    private void showAlertTypeDialog() {

        final ArrayList<AlertInfo> alerts = GlobalApp.getInstance().alerts;

        // A null or empty alert list shows a toast instead of a dialog.
        if (alerts != null && alerts.size() > 0) {
            final String[] arr = new String[alerts.size()];
            int selectedPos = -1;
            for (int i = 0; i < arr.length; i++) {
                arr[i] = alerts.get(i).getName();
                if (arr[i].equals(alertTypeEdit.getText().toString().trim())) {
                    selectedPos = i;
                }
            }

            new AlertDialog.Builder(getContext()).setTitle(getResources().getString(R.string.choose_sensor_alert_type))
                    .setSingleChoiceItems(arr, selectedPos, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            alertTypeEdit.setText(arr[i]);
                            alertTypeEdit.setTag(alerts.get(i).getId());
                            // Picking an alert starts the sensor load for the current sensor type
                            // tag.
                            refreshSensorAlerts();
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).show();
        } else {
            GlobalApp.getInstance().showToast(getResources().getString(R.string.empty_list_error), activity);
        }
    }

    private void refreshSensorAlerts() {
        // Both a sensor type and an alert must show text; otherwise only the generic error toast
        // appears and nothing loads.
        if (!TextUtils.isEmpty(sensorTypeEdit.getText().toString().trim()) && !TextUtils.isEmpty(alertTypeEdit.getText().toString().trim())) {
            sensorAlertsList.setVisibility(View.VISIBLE);

            // With no hosts the list area becomes visible but no request is made.
            if (GlobalApp.getInstance().hosts != null && GlobalApp.getInstance().hosts.size() > 0) {

                StringBuilder hostIdsBuilder = new StringBuilder();

                // Joins the host ids with commas and no trailing comma; for example, hosts 3, 7
                // and 9 give "3,7,9".
                for (int i = 0; i < GlobalApp.getInstance().hosts.size(); i++) {
                    hostIdsBuilder.append(GlobalApp.getInstance().hosts.get(i).getHostId());
                    if (i != GlobalApp.getInstance().hosts.size() - 1)
                        hostIdsBuilder.append(",");
                }

                String hostIds = hostIdsBuilder.toString();

                if (!TextUtils.isEmpty(hostIds)) {
                    loadSensorDetails(hostIds);
                }
            }
        } else {
            GlobalApp.getInstance().showToast(getString(R.string.something_error), activity);
        }
    }

    /**
     * hostIds holds the comma-joined id list built in refreshSensorAlerts.
     */
    private void loadSensorDetails(final String hostIds) {
        // When offline, the else branch shows a snackbar with retry and keeps the same hostIds.
        if (GlobalApp.getInstance().isNetworkAvailable()) {
            showProgress(getResources().getString(R.string.please_wait));
            final ApiClient apiClient = new ApiClient(activity);
            // The sensor type tag is read when the call is made. The listener may run after the
            // fragment is detached, hence the isAdded checks.
            apiClient.getSensorDetailsList(GlobalApp.getInstance().getCurrentUser().getAccessToken(), (int) sensorTypeEdit.getTag(), hostIds, new ResponseListener() {
                @Override
                public void onResponse(int method, final Object... result) {
                    if (isAdded()) {
                        hideProgress();

                        try {

                            // This response uses index 0 for the code, 1 for the message and 2 for
                            // the list. sensorDetails is replaced whatever the code is, so a
                            // failed call can leave it null and switch to the empty layout.
                            int value = (int) result[0];
                            String msg = (String) result[1];
                            sensorDetails = (ArrayList<SensorDetailsInfo>) result[2];

                            if (value == 1) {

                                // Carry over the email/SMS flags already set for existing contacts
                                for (int i = 0; sensorDetails != null && i < sensorDetails.size(); i++) {
                                    // For each fetched sensor, an existing contact with the same
                                    // unique id sets its email and SMS flags; when several match,
                                    // the last one wins. The sensor's unique id must not be null,
                                    // or equals throws into the catch.
                                    for (int j = 0; existingContacts != null && j < existingContacts.size(); j++) {
                                        if (sensorDetails.get(i).getaUniqueId().equals(existingContacts.get(j).getaUniqueId())) {
                                            sensorDetails.get(i).setEmailEnabled(existingContacts.get(j).isSendEmail());
                                            sensorDetails.get(i).setSmsEnabled(existingContacts.get(j).isSendSms());
                                        }
                                    }
                                }

                                sensorAlertsList.setVisibility(View.VISIBLE);

                                // The adapter only receives a non-empty list; with an empty result
                                // updateListVisibility switches to the empty layout instead.
                                if (sensorDetails != null && sensorDetails.size() > 0 && sensorAdapter != null) {
                                    sensorAdapter.setSensors(sensorDetails);
                                }

                            } else if (value == -4) {
                                // Session expired: clear the user and go back to the splash screen
                                GlobalApp.getInstance().showToast(getResources().getString(R.string.session_invalid_error), activity);
                                // Code -4 is handled as in saveContact: the user is cleared,
                                // SplashActivity opens with this bundle and this activity
                                // finishes.
                                Bundle bundle = new Bundle();
                                bundle.putInt("LOAD_FRAGMENT_FROM_INT", 2);
                                GlobalApp.getInstance().setCurrentUser(null);
                                openActivity(SplashActivity.class, bundle, true);
                                activity.finish();
                            } else {
                                GlobalApp.getInstance().showToast(msg, activity);
                            }
                            // Runs for every response code, so the layouts always reflect the new
                            // sensorDetails.
                            updateListVisibility();
                        } catch (Exception e) {
                            GlobalApp.getInstance().showToast(getResources().getString(R.string.something_error), activity);
                        }
                    }
                }

                @Override
                public void onError(Exception exception) {
                    if (isAdded()) {
                        hideProgress();
                        String msg = "";
                        if (exception instanceof IOException) {
                            msg = getResources().getString(R.string.no_connection_error);
                        } else {
                            msg = getResources().getString(R.string.something_error);
                        }
                        // A failed request leaves sensorDetails as it was, so the layouts keep
                        // matching the last successful load.
                        updateListVisibility();
                        GlobalApp.getInstance().showSnackbar(rootView, msg, Snackbar.LENGTH_SHORT, "", null);
                    }
                }
            });

        } else {
            // Retry dismisses the snackbar and calls loadSensorDetails again with the same host
            // list, which checks the network again.
            GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.no_connection_error), Snackbar.LENGTH_INDEFINITE, getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GlobalApp.getInstance().dismissSnackbar();
                    loadSensorDetails(hostIds);
                }
            });
        }
    }

    /**
     * Submit is hidden whenever no sensors are loaded, so a contact can only be saved after at
     * least one sensor arrives.
     */
    private void updateListVisibility() {
        if (sensorDetails != null && sensorDetails.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            contactsLayout.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            contactsLayout.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        }
    }
}
