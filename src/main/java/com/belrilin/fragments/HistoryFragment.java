/*
 * Collects filters for a sensor history search or an alert history search, sends them to the
 * server and opens a results screen. Every input is a read-only text field: touching one opens a
 * single-choice dialog or a date and time picker. Each choice stores a display text in the field
 * and, for most fields, a numeric id in the field's tag. The lists come from the shared GlobalApp
 * singleton. buildSearchParams checks the text and tag pairs and turns them into a JSON request,
 * and search sends it. search chooses the API call from the history type, then opens
 * HistoryActivity on success or SplashActivity when the session has ended. buildState and
 * restoreFields write and read the same bundle keys, and savedState carries that bundle between
 * the lifecycle callbacks.
 */
package com.belrilin.fragments;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.belrilin.Activities.HistoryActivity;
import com.belrilin.Activities.SplashActivity;
import com.belrilin.Models.SensorDetailsInfo;
import com.belrilin.Utils.ApiClient;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;
import com.belrilin.Interfaces.ResponseListener;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The form's state lives in the views themselves, as text plus tag, rather than in model fields.
 * Every method that validates, saves or restores reads the edits directly, so bindViews must run
 * before any of them.
 */
public class HistoryFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    private final String TAG = "HistoryFragment";
    private View rootView;
    /**
     * Each layout shows the error message for its edit and controls whether that field is visible.
     * The alert type, quick option, date time, from date and to date layouts are shown or hidden
     * depending on the mode.
     */
    private TextInputLayout historyTypeLayout, sensorTypeLayout, alertTypeLayout, locationLayout, hostSiteLayout, sensorLayout, searchModeLayout, quickOptionsLayout, dateTimeLayout, fromDateLayout, toDateLayout, viewModeLayout;
    /**
     * The sensor type, alert type, location, host site, sensor, quick option and view mode edits
     * carry an Integer id in their tag, and buildState and buildSearchParams read that id back.
     * The history type and the three date edits keep their value in their text only.
     */
    private TextInputEditText historyTypeEdit, sensorTypeEdit, alertTypeEdit, locationEdit, hostSiteEdit, sensorEdit, searchModeEdit, quickOptionsEdit, dateTimeEdit, fromDateEdit, toDateEdit, viewModeEdit;
    private Button searchButton;
    /**
     * These constants play two roles. They are the picker mode passed to showDateTimePicker (1
     * date time, 2 from date, 3 to date). They are also the search mode code written into
     * searchModeEdit's tag (1 instance, 2 quick, 3 range).
     */
    private final int VALUE_ONE = 1, VALUE_TWO = 2, VALUE_THREE = 3;
    /**
     * Holds a form snapshot from when onDestroyView or onCreate stores it until the next
     * onViewCreated consumes it. While it is set, onSaveInstanceState writes it back instead of
     * reading the views.
     */
    private Bundle savedState = null;
    /**
     * Both arrays are built in onCreateView from string resources. The position of each entry
     * matters: searchModes is ordered instance, quick, range, and restoreFields picks index 1 as
     * the default.
     */
    private String[] searchModes = null, viewModes = null;

    /**
     * The framework recreates fragments through this no-argument constructor, so any setup belongs
     * in the lifecycle methods.
     */
    public HistoryFragment() {
        // Required empty public constructor
    }

    public static HistoryFragment newInstance() {
        HistoryFragment fragment = new HistoryFragment();
        return fragment;
    }

    /**
     * Save state into bundle
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Once the view has been destroyed, the snapshot taken in onDestroyView is saved, and
        // before a restored fragment has a view, the bundle it was restored from. Otherwise a fresh
        // one is built from the live fields. savedState is non-null only until the next
        // onViewCreated.
        outState.putBundle("HISTORY_FRAGMENT_STATE", savedState != null ? savedState : buildState());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the restored snapshot so onViewCreated can refill the form from it. It also lets a
        // save that happens before the view exists write the snapshot back untouched.
        if (savedInstanceState != null)
            savedState = savedInstanceState.getBundle("HISTORY_FRAGMENT_STATE");
    }

    /**
     * Destroy view and create and store a state for later usage
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The edits still hold their text and tags at this point. Taking the snapshot here means a
        // return from the back stack, or a later save while no view exists, still sees what the
        // user had entered.
        savedState = buildState();
    }

    /**
     * Create a saved state bundle
     */
    private Bundle buildState() {
        // Keys here must match those read in restoreFields. The search mode tag is not stored
        // because updateSearchModeVisibility recomputes it from the restored text.
        Bundle bundle = new Bundle();
        bundle.putString("et_history_type_text", historyTypeEdit.getText().toString());
        bundle.putString("et_sensor_type_text", sensorTypeEdit.getText().toString());
        // A tag is converted through toString, so an Integer tag of 7 becomes "7" and then 7. A
        // null tag is stored as 0, and any non-numeric tag would throw here.
        bundle.putInt("et_sensor_type_tag", sensorTypeEdit.getTag() != null ? Integer.valueOf(sensorTypeEdit.getTag().toString()) : 0);
        bundle.putString("et_sensor_alert_type_text", alertTypeEdit.getText().toString());
        bundle.putInt("et_sensor_alert_type_tag", alertTypeEdit.getTag() != null ? Integer.valueOf(alertTypeEdit.getTag().toString()) : 0);
        bundle.putString("et_location_text", locationEdit.getText().toString());
        bundle.putInt("et_location_tag", locationEdit.getTag() != null ? Integer.valueOf(locationEdit.getTag().toString()) : 0);
        bundle.putString("et_host_site_text", hostSiteEdit.getText().toString());
        bundle.putInt("et_host_site_tag", hostSiteEdit.getTag() != null ? Integer.valueOf(hostSiteEdit.getTag().toString()) : 0);
        bundle.putString("et_sensor_text", sensorEdit.getText().toString());
        bundle.putInt("et_sensor_tag", sensorEdit.getTag() != null ? Integer.valueOf(sensorEdit.getTag().toString()) : 0);
        bundle.putString("et_search_mode_text", searchModeEdit.getText().toString());
        bundle.putString("et_quick_options_text", quickOptionsEdit.getText().toString());
        bundle.putInt("et_quick_options_tag", quickOptionsEdit.getTag() != null ? Integer.valueOf(quickOptionsEdit.getTag().toString()) : 0);
        bundle.putString("et_date_time_text", dateTimeEdit.getText().toString());
        bundle.putString("et_from_date_text", fromDateEdit.getText().toString());
        bundle.putString("et_to_date_text", toDateEdit.getText().toString());
        bundle.putString("et_view_mode_text", viewModeEdit.getText().toString());
        bundle.putInt("et_view_mode_tag", viewModeEdit.getTag() != null ? Integer.valueOf(viewModeEdit.getTag().toString()) : 0);
        return bundle;
    }

    /**
     * Create the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false the container adds the view itself; inflating into it as well
        // would attach the view twice.
        rootView = inflater.inflate(R.layout.history_fragment_layout, container, false);
        // Built here rather than in a field initializer because reading resources needs the
        // fragment to be attached. The three texts are later compared with the field text to
        // derive the mode code.
        searchModes = new String[]{getResources().getString(R.string.search_mode_instance), getResources().getString(R.string.search_mode_quick), getResources().getString(R.string.search_mode_range)};
        // Only one view mode exists, and showViewModeDialog maps it to tag 1.
        viewModes = new String[]{getResources().getString(R.string.view_mode_table)};
        return rootView;
    }

    /**
     * Set up view states
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be bound first, because restoreFields writes straight into them.
        bindViews(view);
        // The framework bundle is used only when no snapshot was kept. A snapshot from
        // onDestroyView or onCreate is preferred, since it reflects the latest form contents.
        if (savedInstanceState != null && savedState == null)
            savedState = savedInstanceState.getBundle("HISTORY_FRAGMENT_STATE");
        // A null bundle here means a first start, and restoreFields then fills in defaults
        // instead.
        restoreFields(savedState);
        // Once the snapshot has been applied, later saves are built from the live fields, so any
        // edits made after restoring are not lost.
        savedState = null;
    }

    /**
     * Bind required views
     */
    private void bindViews(View view) {
        // There are no null checks, so the layout must contain every one of these ids or the
        // listener calls below throw.
        historyTypeLayout = (TextInputLayout) view.findViewById(R.id.ti_history_type);
        historyTypeEdit = (TextInputEditText) view.findViewById(R.id.et_history_type);
        sensorTypeLayout = (TextInputLayout) view.findViewById(R.id.ti_sensor_type);
        sensorTypeEdit = (TextInputEditText) view.findViewById(R.id.et_sensor_type);
        locationLayout = (TextInputLayout) view.findViewById(R.id.ti_location);
        locationEdit = (TextInputEditText) view.findViewById(R.id.et_location);
        hostSiteLayout = (TextInputLayout) view.findViewById(R.id.ti_host_site);
        hostSiteEdit = (TextInputEditText) view.findViewById(R.id.et_host_site);
        sensorLayout = (TextInputLayout) view.findViewById(R.id.ti_sensor);
        sensorEdit = (TextInputEditText) view.findViewById(R.id.et_sensor);
        searchModeLayout = (TextInputLayout) view.findViewById(R.id.ti_search_mode);
        searchModeEdit = (TextInputEditText) view.findViewById(R.id.et_search_mode);
        quickOptionsLayout = (TextInputLayout) view.findViewById(R.id.ti_quick_options);
        quickOptionsEdit = (TextInputEditText) view.findViewById(R.id.et_quick_options);
        dateTimeLayout = (TextInputLayout) view.findViewById(R.id.ti_date_time);
        dateTimeEdit = (TextInputEditText) view.findViewById(R.id.et_date_time);
        fromDateLayout = (TextInputLayout) view.findViewById(R.id.ti_from_date);
        fromDateEdit = (TextInputEditText) view.findViewById(R.id.et_from_date);
        toDateLayout = (TextInputLayout) view.findViewById(R.id.ti_to_date);
        toDateEdit = (TextInputEditText) view.findViewById(R.id.et_to_date);
        viewModeLayout = (TextInputLayout) view.findViewById(R.id.ti_view_mode);
        viewModeEdit = (TextInputEditText) view.findViewById(R.id.et_view_mode);
        searchButton = (Button) view.findViewById(R.id.btn_search);
        alertTypeLayout = (TextInputLayout) view.findViewById(R.id.ti_sensor_alert_type);
        alertTypeEdit = (TextInputEditText) view.findViewById(R.id.et_sensor_alert_type);

        // A touch listener is used instead of a click listener. onTouch reacts to ACTION_UP, so a
        // single tap opens the dialog even on a field that does not yet have focus.
        historyTypeEdit.setOnTouchListener(this);
        sensorTypeEdit.setOnTouchListener(this);
        alertTypeEdit.setOnTouchListener(this);
        locationEdit.setOnTouchListener(this);
        hostSiteEdit.setOnTouchListener(this);
        sensorEdit.setOnTouchListener(this);
        searchModeEdit.setOnTouchListener(this);
        quickOptionsEdit.setOnTouchListener(this);
        dateTimeEdit.setOnTouchListener(this);
        fromDateEdit.setOnTouchListener(this);
        toDateEdit.setOnTouchListener(this);
        viewModeEdit.setOnTouchListener(this);
        searchButton.setOnClickListener(this);

        // TYPE_NULL keeps the soft keyboard from opening, so values can only come from the dialogs
        // and pickers.
        historyTypeEdit.setInputType(InputType.TYPE_NULL);
        sensorTypeEdit.setInputType(InputType.TYPE_NULL);
        alertTypeEdit.setInputType(InputType.TYPE_NULL);
        locationEdit.setInputType(InputType.TYPE_NULL);
        hostSiteEdit.setInputType(InputType.TYPE_NULL);
        sensorEdit.setInputType(InputType.TYPE_NULL);
        searchModeEdit.setInputType(InputType.TYPE_NULL);
        quickOptionsEdit.setInputType(InputType.TYPE_NULL);
        dateTimeEdit.setInputType(InputType.TYPE_NULL);
        fromDateEdit.setInputType(InputType.TYPE_NULL);
        toDateEdit.setInputType(InputType.TYPE_NULL);
        viewModeEdit.setInputType(InputType.TYPE_NULL);

        /*
        Set the tags to 0
         */
        sensorTypeEdit.setTag(0);
        // A starting tag of 0 means nothing has been chosen yet; buildState saves it as 0, and the
        // tag casts in buildSearchParams always find an Integer. The history type and date fields
        // get no tag because their text is their value.
        alertTypeEdit.setTag(0);
        locationEdit.setTag(0);
        hostSiteEdit.setTag(0);
        sensorEdit.setTag(0);
        searchModeEdit.setTag(0);
        quickOptionsEdit.setTag(0);
        viewModeEdit.setTag(0);

        /*
        Set visibility to gone
         */
        quickOptionsLayout.setVisibility(View.GONE);
        // restoreFields calls updateSearchModeVisibility, which reveals the field that belongs to
        // the current search mode. The alert type is revealed only when the history type is the
        // alert text.
        dateTimeLayout.setVisibility(View.GONE);
        fromDateLayout.setVisibility(View.GONE);
        toDateLayout.setVisibility(View.GONE);
        alertTypeLayout.setVisibility(View.GONE);
    }

    /**
     * Restore fields from saved state
     */
    private void restoreFields(Bundle savedInstanceState) {
        // restoreFields is called from onViewCreated. With a snapshot, each text and tag pair is
        // put back; getInt returns 0 for a missing key, which is the same "nothing chosen" value
        // bindViews uses.
        if (savedInstanceState != null) {
            historyTypeEdit.setText(savedInstanceState.getString("et_history_type_text", ""));
            sensorTypeEdit.setText(savedInstanceState.getString("et_sensor_type_text", ""));
            sensorTypeEdit.setTag(savedInstanceState.getInt("et_sensor_type_tag"));
            alertTypeEdit.setText(savedInstanceState.getString("et_sensor_alert_type_text", ""));
            alertTypeEdit.setTag(savedInstanceState.getInt("et_sensor_alert_type_tag"));
            locationEdit.setText(savedInstanceState.getString("et_location_text", ""));
            locationEdit.setTag(savedInstanceState.getInt("et_location_tag"));
            hostSiteEdit.setText(savedInstanceState.getString("et_host_site_text", ""));
            hostSiteEdit.setTag(savedInstanceState.getInt("et_host_site_tag"));
            sensorEdit.setText(savedInstanceState.getString("et_sensor_text", ""));
            sensorEdit.setTag(savedInstanceState.getInt("et_sensor_tag"));
            searchModeEdit.setText(savedInstanceState.getString("et_search_mode_text", ""));
            quickOptionsEdit.setText(savedInstanceState.getString("et_quick_options_text", ""));
            quickOptionsEdit.setTag(savedInstanceState.getInt("et_quick_options_tag"));
            dateTimeEdit.setText(savedInstanceState.getString("et_date_time_text", ""));
            fromDateEdit.setText(savedInstanceState.getString("et_from_date_text", ""));
            toDateEdit.setText(savedInstanceState.getString("et_to_date_text", ""));
            viewModeEdit.setText(savedInstanceState.getString("et_view_mode_text", ""));
            viewModeEdit.setTag(savedInstanceState.getInt("et_view_mode_tag"));

            /**
             * Check status type and update views visibiliy
             */
            if (historyTypeEdit.getText().toString().trim().equals(getString(R.string.status_alert_type)))
                alertTypeLayout.setVisibility(View.VISIBLE);
            else
                alertTypeLayout.setVisibility(View.GONE);
        } else {
            /**
             * Set first value as default
             */
            if (GlobalApp.getInstance().locations != null && GlobalApp.getInstance().locations.size() > 0) {
                // Defaults to the first location only when the list has entries. Otherwise the
                // field stays empty, and buildSearchParams later flags it as missing.
                locationEdit.setText(GlobalApp.getInstance().locations.get(0).getLocationCity());
                locationEdit.setTag(GlobalApp.getInstance().locations.get(0).getLocationId());
            }

            // The same first-entry default applies to the host site, keeping the host's
            // description as text and its id as the tag.
            if (GlobalApp.getInstance().userHosts != null && GlobalApp.getInstance().userHosts.size() > 0) {
                hostSiteEdit.setText(GlobalApp.getInstance().userHosts.get(0).getDescription());
                hostSiteEdit.setTag(GlobalApp.getInstance().userHosts.get(0).getId());
            }

            /**
             * Set the quick search mode and the first view mode as default
             */
            searchModeEdit.setText(searchModes[1]);
            // With quick search as the default mode, the first quick option is preselected so the
            // form can be searched without opening that dialog.
            if (GlobalApp.getInstance().quickOptions != null && GlobalApp.getInstance().quickOptions.size() > 0) {
                quickOptionsEdit.setText(GlobalApp.getInstance().quickOptions.get(0).getQuickOptionSearchMode());
                quickOptionsEdit.setTag(GlobalApp.getInstance().quickOptions.get(0).getQuickOptionId());
            }
            // Text and tag are set together, matching the mapping showViewModeDialog uses, where
            // the table view gives tag 1.
            viewModeEdit.setText(viewModes[0]);
            viewModeEdit.setTag(VALUE_ONE);
        }
        // Runs in both branches. It derives the search mode tag from the text and shows the
        // matching date or quick option field; without it a restored mode would keep tag 0 and the
        // wrong fields would show.
        updateSearchModeVisibility();
    }

    /**
     * Handle view touch
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the finger-up event opens a dialog, so a single tap opens it once and down or move
        // events do nothing. The method returns false on every path, so the EditText still handles
        // the touch itself.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
                case R.id.et_history_type:
                    historyTypeLayout.setError(null);
                    historyTypeLayout.setErrorEnabled(false);
                    showHistoryTypeDialog();
                    break;
                case R.id.et_sensor_type:
                    sensorTypeLayout.setError(null);
                    // The sensor text is cleared because the sensor list offered by
                    // showSensorDialog is filtered by the sensor type being changed here.
                    sensorEdit.setText("");
                    sensorTypeLayout.setErrorEnabled(false);
                    // A sensor type can be chosen only after a history type. Otherwise the error
                    // is shown on the history type field instead.
                    if (!TextUtils.isEmpty(historyTypeEdit.getText().toString().trim())) {
                        showSensorTypeDialog();
                    } else {
                        historyTypeLayout.setError(getString(R.string.select_status_type));
                    }
                    break;
                case R.id.et_sensor_alert_type:
                    // Clearing any old message and turning error display off means a fresh message
                    // can appear when the user touches the field again.
                    alertTypeLayout.setError("");
                    alertTypeLayout.setErrorEnabled(false);
                    // An alert type can be chosen only after a sensor type; the message is placed
                    // on the sensor type field.
                    if (!TextUtils.isEmpty(sensorTypeEdit.getText().toString().trim())) {
                        showSensorAlertTypeDialog();
                    } else {
                        sensorTypeLayout.setError("Select the sensor type");
                    }
                    break;
                case R.id.et_location:
                    locationLayout.setError(null);
                    locationLayout.setErrorEnabled(false);
                    showLocationDialog();
                    break;
                case R.id.et_host_site:
                    hostSiteLayout.setError(null);
                    hostSiteLayout.setErrorEnabled(false);
                    // A new host site also changes which sensors match in showSensorDialog, so the
                    // old sensor text is dropped first.
                    sensorEdit.setText("");
                    showHostSiteDialog();
                    break;
                case R.id.et_sensor:
                    sensorLayout.setError(null);
                    sensorLayout.setErrorEnabled(false);
                    // validateSensorFields returns true when something is missing, so the dialog
                    // opens only when both a sensor type and a host site are set.
                    if (!validateSensorFields()) {
                        showSensorDialog();
                    }
                    break;
                case R.id.et_search_mode:
                    searchModeLayout.setError(null);
                    searchModeLayout.setErrorEnabled(false);
                    // Date values belong to a particular search mode, so all three are emptied
                    // before a new mode is chosen.
                    dateTimeEdit.setText("");
                    fromDateEdit.setText("");
                    toDateEdit.setText("");
                    showSearchModeDialog();
                    break;
                case R.id.et_quick_options:
                    quickOptionsLayout.setError(null);
                    quickOptionsLayout.setErrorEnabled(false);
                    showQuickOptionsDialog();
                    break;
                case R.id.et_date_time:
                    dateTimeLayout.setError(null);
                    dateTimeLayout.setErrorEnabled(false);
                    // An empty string cannot be parsed, so parseDate falls back to the current
                    // time and the picker opens on now. An existing value reopens the picker on
                    // that value.
                    if (TextUtils.isEmpty(dateTimeEdit.getText().toString()))
                        showDateTimePicker(VALUE_ONE, "", getResources().getString(R.string.select_date_time));
                    else showDateTimePicker(VALUE_ONE, dateTimeEdit.getText().toString(), getResources().getString(R.string.select_date_time));
                    break;
                case R.id.et_from_date:
                    fromDateLayout.setError(null);
                    fromDateLayout.setErrorEnabled(false);
                    // The to date is cleared because its lower bound and its validity both depend
                    // on the from date being replaced.
                    toDateEdit.setText("");
                    if (TextUtils.isEmpty(fromDateEdit.getText().toString()))
                        showDateTimePicker(VALUE_TWO, "", getResources().getString(R.string.select_from_date));
                    else showDateTimePicker(VALUE_TWO, fromDateEdit.getText().toString(), getResources().getString(R.string.select_from_date));
                    break;
                case R.id.et_to_date:
                    toDateLayout.setError(null);
                    toDateLayout.setErrorEnabled(false);
                    // The to date picker needs a from date, because that date becomes the picker's
                    // minimum and is compared on OK.
                    if (!TextUtils.isEmpty(fromDateEdit.getText().toString())) {
                        if (TextUtils.isEmpty(toDateEdit.getText().toString()))
                            showDateTimePicker(VALUE_THREE, "", getResources().getString(R.string.select_to_date));
                        else showDateTimePicker(VALUE_THREE, toDateEdit.getText().toString(), getResources().getString(R.string.select_to_date));
                    } else {
                        GlobalApp.getInstance().showToast(getResources().getString(R.string.select_from_date), activity);
                    }
                    break;
                case R.id.et_view_mode:
                    viewModeLayout.setError(null);
                    viewModeLayout.setErrorEnabled(false);
                    showViewModeDialog();
                    break;
                default:
                    break;

            }
            return false;
        }
        return false;
    }

    /**
     * Show sensor alert type spinner
     */
    private void showSensorAlertTypeDialog() {
        // Unlike the sensor type, location and host site dialogs, this one checks for a null or
        // empty list and shows a toast instead of an empty dialog.
        if (GlobalApp.getInstance().alerts != null && GlobalApp.getInstance().alerts.size() > 0) {
            final String[] items = new String[GlobalApp.getInstance().alerts.size()];
            // A checked item of -1 opens the dialog with nothing selected. Because the loop never
            // breaks, if two names are equal the last match is preselected.
            int checkedItem = -1;
            for (int i = 0; i < items.length; i++) {
                items[i] = GlobalApp.getInstance().alerts.get(i).getName();
                if (items[i].equals(alertTypeEdit.getText().toString().trim())) {
                    checkedItem = i;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle(getResources().getString(R.string.choose_sensor_alert_type))
                    .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            alertTypeEdit.setText(items[i]);
                            // The click index is used for both arrays, which works because items
                            // was built from alerts in the same order. The list must not change
                            // while the dialog is open.
                            alertTypeEdit.setTag(GlobalApp.getInstance().alerts.get(i).getId());
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
            builder.show();
        } else {
            GlobalApp.getInstance().showToast(getResources().getString(R.string.empty_list_error), activity);
        }
    }

    /**
     * Show status type values
     */
    private void showHistoryTypeDialog() {
        // Index 0 is the alert type and index 1 is the history type. The chosen text later decides
        // which API search calls and whether an alert id is required.
        final String[] items = {getResources().getString(R.string.status_alert_type), getResources().getString(R.string.status_history_type)};
        int checkedItem = -1;
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(historyTypeEdit.getText().toString().trim()))
                checkedItem = i;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.choose_status_type))
                .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        historyTypeEdit.setText(items[i]);
                        // Passing false keeps the location, host site, search mode, quick option
                        // and view mode, but drops the sensor, dates and alert type, which depend
                        // on the history type.
                        resetForm(false);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Reset form
     */
    private void resetForm(boolean clearAllFields) {
        // Only the alert history type needs an alert type, so the field is shown and emptied for
        // it and hidden for any other text.
        if (historyTypeEdit.getText().toString().trim().equals(getString(R.string.status_alert_type))) {
            alertTypeLayout.setVisibility(View.VISIBLE);
            alertTypeEdit.setText("");
        } else {
            alertTypeLayout.setVisibility(View.GONE);
        }
        // With true, the location, host site, search mode, quick option and view mode are also
        // emptied, and their tags return to the "nothing chosen" value 0.
        if (clearAllFields) {
            locationEdit.setText("");
            hostSiteEdit.setText("");
            searchModeEdit.setText("");
            quickOptionsEdit.setText("");
            viewModeEdit.setText("");

            locationEdit.setTag(0);
            hostSiteEdit.setTag(0);
            quickOptionsEdit.setTag(0);
            viewModeEdit.setTag(0);
        }
        // These are cleared on every reset because each of them depends on the history type or the
        // search mode.
        sensorEdit.setText("");
        dateTimeEdit.setText("");
        fromDateEdit.setText("");
        toDateEdit.setText("");
        alertTypeEdit.setTag(0);

        sensorEdit.setTag(0);

        // If the search mode text was just emptied, updateSearchModeVisibility leaves the tags and
        // visibility unchanged, because it acts only on non-empty text.
        updateSearchModeVisibility();
    }

    /**
     * Show sensors
     */
    private void showSensorDialog() {

        // Collects the sensor details whose type id equals the sensor type tag and whose
        // getLocationId equals the host site tag. For example, tags 3 and 12 keep only entries
        // with type 3 and location 12.
        final ArrayList<SensorDetailsInfo> sensorDetailsArrayList = new ArrayList<>();

        /**
         * Show the unique ids matching for the selected sensor type and host site
         */

        for (int j = 0; j < GlobalApp.getInstance().sensorDetails.size(); j++) {
            // Both tags are parsed from their text form. A tag still at 0 matches no entry with a
            // positive id, which leads to the empty-list toast below.
            if (Integer.parseInt(sensorTypeEdit.getTag().toString()) == GlobalApp.getInstance().sensorDetails.get(j).getSensorTypeId()
                ) {
                if (Integer.parseInt(hostSiteEdit.getTag().toString()) == GlobalApp.getInstance().sensorDetails.get(j).getLocationId()) {
                    sensorDetailsArrayList.add(GlobalApp.getInstance().sensorDetails.get(j));
                }
            }
        }

        // No matching sensor shows a toast rather than an empty dialog.
        if (sensorDetailsArrayList.size() > 0) {

            final String[] items = new String[sensorDetailsArrayList.size()];

            int checkedItem = -1;

            for (int i = 0; i < items.length; i++) {
                // The dialog lists each sensor's unique id. That same text is what
                // buildSearchParams sends as auniqueId.
                items[i] = sensorDetailsArrayList.get(i).getaUniqueId();
                if (items[i].equals(sensorEdit.getText().toString().trim())) {
                    checkedItem = i;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle(getResources().getString(R.string.choose_sensor))
                    .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            sensorEdit.setText(items[i]);
                            // The tag keeps the sensor's getId. Indexes line up because items was
                            // filled from the filtered list in order.
                            sensorEdit.setTag(sensorDetailsArrayList.get(i).getId());
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
            builder.show();
        } else {
            GlobalApp.getInstance().showToast(getResources().getString(R.string.empty_list_error), activity);
        }
    }

    /**
     * Validate to display the sensors
     *
     * @return true when a required field is missing
     */
    private boolean validateSensorFields() {
        // The sensor type is checked before the host site, so only the first missing field gets an
        // error at a time. A true result means "not ready".
        if (TextUtils.isEmpty(sensorTypeEdit.getText().toString())) {
            sensorTypeLayout.setError(getResources().getString(R.string.sensor_type_error));
            return true;
        } else if (TextUtils.isEmpty(hostSiteEdit.getText().toString())) {
            hostSiteLayout.setError(getResources().getString(R.string.host_site_error));
            return true;
        }
        return false;
    }

    /**
     * Show sensor type dialog
     */
    private void showSensorTypeDialog() {
        // This reads the sensors list without a null check, so the list must be loaded before the
        // field is touched. An empty list opens a dialog with no choices.
        final String[] items = new String[GlobalApp.getInstance().sensors.size()];
        int checkedItem = -1;
        for (int i = 0; i < items.length; i++) {
            items[i] = GlobalApp.getInstance().sensors.get(i).getDescription();
            if (items[i].equals(sensorTypeEdit.getText().toString().trim())) {
                checkedItem = i;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.choose_sensor_type))
                .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sensorTypeEdit.setText(items[i]);
                        // The tag is taken from the same position in sensors as the clicked text,
                        // and showSensorDialog later matches it against getSensorTypeId.
                        sensorTypeEdit.setTag(GlobalApp.getInstance().sensors.get(i).getId());
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Show location dropdown
     */
    private void showLocationDialog() {
        // Reads locations directly, so it must be non-null when the field is touched. The current
        // city text decides which item starts checked.
        final String[] items = new String[GlobalApp.getInstance().locations.size()];
        int checkedItem = -1;
        for (int i = 0; i < items.length; i++) {
            items[i] = GlobalApp.getInstance().locations.get(i).getLocationCity();
            if (items[i].equals(locationEdit.getText().toString().trim())) {
                checkedItem = i;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.choose_location))
                .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        locationEdit.setText(items[i]);
                        // The tag is the location id that buildSearchParams sends as locationId.
                        locationEdit.setTag(GlobalApp.getInstance().locations.get(i).getLocationId());
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Show host site dialog
     */
    private void showHostSiteDialog() {
        // Reads userHosts directly, so it must be non-null. Host entries are matched by their
        // description text.
        final String[] items = new String[GlobalApp.getInstance().userHosts.size()];
        int checkedItem = -1;
        for (int i = 0; i < items.length; i++) {
            items[i] = GlobalApp.getInstance().userHosts.get(i).getDescription();
            if (items[i].equals(hostSiteEdit.getText().toString().trim())) {
                checkedItem = i;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.choose_host_site))
                .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        hostSiteEdit.setText(items[i]);
                        // The host id stored here serves two purposes: showSensorDialog filters
                        // sensors by it, and buildSearchParams sends it as hostSiteId.
                        hostSiteEdit.setTag(GlobalApp.getInstance().userHosts.get(i).getId());
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Show search mode dropdown
     */
    private void showSearchModeDialog() {
        // The current mode's text decides the preselected entry, using the fixed instance, quick,
        // range order of searchModes.
        int checkedItem = -1;
        for (int i = 0; i < searchModes.length; i++) {
            if (searchModes[i].equals(searchModeEdit.getText().toString().trim())) {
                checkedItem = i;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.choose_search_mode))
                .setSingleChoiceItems(searchModes, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        searchModeEdit.setText(searchModes[i]);
                        // Runs before dismissing so the mode tag and the visible date or quick
                        // option fields change as soon as the choice is made.
                        updateSearchModeVisibility();
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Show view mode values
     */
    private void showViewModeDialog() {
        // Preselects the current view mode by text match, with -1 when the field is empty.
        int checkedItem = -1;
        for (int i = 0; i < viewModes.length; i++) {
            if (viewModes[i].equals(viewModeEdit.getText().toString().trim())) {
                checkedItem = i;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.choose_view_mode))
                .setSingleChoiceItems(viewModes, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        viewModeEdit.setText(viewModes[i]);
                        // The table text gives tag 1 and anything else gives 2. With the single
                        // entry viewModes holds, the tag is always 1.
                        if (viewModes[i].equals(getResources().getString(R.string.view_mode_table)))
                            viewModeEdit.setTag(1);
                        else
                            viewModeEdit.setTag(2);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Show quick options values
     */
    private void showQuickOptionsDialog() {
        // When the quick options list is missing or empty, a generic error toast is shown instead
        // of a dialog.
        if (GlobalApp.getInstance().quickOptions != null && GlobalApp.getInstance().quickOptions.size() > 0) {
            final String[] items = new String[GlobalApp.getInstance().quickOptions.size()];
            int checkedItem = -1;
            for (int i = 0; i < items.length; i++) {
                items[i] = GlobalApp.getInstance().quickOptions.get(i).getQuickOptionSearchMode();
                if (items[i].equals(quickOptionsEdit.getText().toString().trim())) {
                    checkedItem = i;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle(getResources().getString(R.string.choose_quick_option))
                    .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            quickOptionsEdit.setText(items[i]);
                            // The quick option id is stored as the tag, and buildSearchParams
                            // passes that tag object through unchanged.
                            quickOptionsEdit.setTag(GlobalApp.getInstance().quickOptions.get(i).getQuickOptionId());
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
            builder.show();
        } else {
            GlobalApp.getInstance().showToast(getResources().getString(R.string.something_error), activity);
        }
    }

    /**
     * Show a date and time picker dialog
     *
     * @param dateTimePickerMode 1 for the date time field, 2 for the from date, 3 for the to date
     * @param currentDateTime    value to start the pickers with
     * @param title              dialog title
     */
    private void showDateTimePicker(final int dateTimePickerMode, final String currentDateTime, String title) {

        // The dialog uses a custom layout with its own OK and cancel buttons, and the builder adds
        // none. It is created rather than shown so the show listener can be attached first.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(getLayoutInflater().inflate(R.layout.dialog_date_time_picker, null)).setTitle(title).create();
        // The pickers and buttons are looked up inside the show listener, because the dialog's
        // content view exists only once the dialog is being shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The start time is the value passed in, or the current time when that value
                // cannot be parsed. This same calendar is overwritten later by the OK handler.
                final Calendar calendar = new GregorianCalendar();
                calendar.setTime(parseDate(currentDateTime));
                final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.date_picker);
                final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.time_picker);

                /**
                 * Set date picker values
                 */
                if (datePicker != null) {
                    // Calendar months and DatePicker months are both zero-based, so the month
                    // passes through unchanged.
                    datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    // The maximum date stops future days from being picked. A time later than now
                    // on today's date is still rejected when OK is pressed.
                    datePicker.setMaxDate(System.currentTimeMillis());
                    // Only the to date picker gets a minimum, namely the instant parsed from the
                    // from date field. The touch handler guarantees that field is not empty here.
                    if (dateTimePickerMode==VALUE_THREE){
                        datePicker.setMinDate(parseDate(fromDateEdit.getText().toString()).getTime());
                    }
                }

                /**
                 * Set time picker values
                 */
                if (timePicker != null) {
                    // The 24-hour view matches the HH pattern used to format and parse the values.
                    timePicker.setIs24HourView(true);
                    // setHour and setMinute exist only from API 23; older devices use the
                    // deprecated setCurrentHour and setCurrentMinute.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
                        timePicker.setMinute(calendar.get(Calendar.MINUTE));
                    } else {
                        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
                    }
                }
                // These ids belong to the custom layout; the checks below skip wiring if either
                // button is missing.
                Button positiveButton = (Button) dialog.findViewById(R.id.ok_btn);
                Button negativeButton = (Button) dialog.findViewById(R.id.cancel_btn);
                /**
                 * Handle ok button
                 */
                if (positiveButton != null) {
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // getCurrentMinute and getCurrentHour work on every API level, unlike
                            // the newer getters.
                            int minute = timePicker.getCurrentMinute();
                            int hour = timePicker.getCurrentHour();
                            int day = datePicker.getDayOfMonth();
                            int month = datePicker.getMonth();
                            int year = datePicker.getYear();
                            // The five-argument set leaves seconds and milliseconds untouched. A
                            // picker opened on an empty field at 10:15:42 and set to 09:30
                            // therefore formats as 09:30:42.
                            calendar.set(year, month, day, hour, minute);
                            /**
                             * Handle active dates only, future dates are not entertained
                             */
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                            // The chosen instant must be strictly earlier than the moment OK is
                            // pressed. A future time shows a toast and keeps the dialog open.
                            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                                if (dateTimePickerMode == VALUE_ONE) {
                                    dateTimeEdit.setText(simpleDateFormat.format(calendar.getTime()));
                                    dialog.dismiss();
                                } else if (dateTimePickerMode == VALUE_TWO) {
                                    fromDateEdit.setText(simpleDateFormat.format(calendar.getTime()));
                                    dialog.dismiss();
                                } else {
                                    Calendar fromCalendar = new GregorianCalendar();
                                    fromCalendar.setTime(parseDate(fromDateEdit.getText().toString()));
                                    // The to date must be strictly later than the from date; equal
                                    // instants, such as both at 10:00:00, are rejected with a
                                    // toast.
                                    if (fromCalendar.getTimeInMillis() < calendar.getTimeInMillis()) {
                                        toDateEdit.setText(simpleDateFormat.format(calendar.getTime()));
                                        dialog.dismiss();
                                    } else {
                                        GlobalApp.getInstance().showToast(getResources().getString(R.string.to_date_from_date_error), activity);
                                    }
                                }
                            } else {
                                // Each mode has its own future-time message, and the dialog stays
                                // open so the user can correct the time.
                                if (dateTimePickerMode == VALUE_ONE) {
                                    GlobalApp.getInstance().showToast(getResources().getString(R.string.date_time_error), activity);
                                } else if (dateTimePickerMode == VALUE_TWO) {
                                    GlobalApp.getInstance().showToast(getResources().getString(R.string.from_date_error), activity);
                                } else {
                                    GlobalApp.getInstance().showToast(getResources().getString(R.string.to_date_current_time_error), activity);
                                }
                            }
                        }
                    });
                }
                /**
                 * Handle cancel button
                 */
                if (negativeButton != null) {
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        dialog.show();
    }

    /**
     * Parse string to date, falling back to the current time
     */
    private Date parseDate(String date) {
        // A fresh formatter is created for each call, using the same pattern and Locale.ENGLISH as
        // the picker output. Text whose start cannot be parsed, including "", raises
        // ParseException.
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            return simpleDateFormat.parse(date);
        } catch (ParseException ex) {
            // Falling back to now lets callers such as the picker and the minimum date always get
            // a usable Date, whatever the field contains.
            return new Date(System.currentTimeMillis());
        }
    }

    /**
     * Update search mode visibilty based on user selection
     */
    private void updateSearchModeVisibility() {
        // Empty text changes nothing: the tag and the visibility of the four fields stay as they
        // were.
        if (!TextUtils.isEmpty(searchModeEdit.getText().toString().trim())) {
            if (searchModeEdit.getText().toString().trim().equals(getResources().getString(R.string.search_mode_instance))) {
                // The tag set here (1, 2 or 3) is the searchMode value that buildSearchParams
                // sends.
                searchModeEdit.setTag(VALUE_ONE);
                quickOptionsLayout.setVisibility(View.GONE);
                dateTimeLayout.setVisibility(View.VISIBLE);
                fromDateLayout.setVisibility(View.GONE);
                toDateLayout.setVisibility(View.GONE);
            } else if (searchModeEdit.getText().toString().trim().equals(getResources().getString(R.string.search_mode_quick))) {
                searchModeEdit.setTag(VALUE_TWO);
                quickOptionsLayout.setVisibility(View.VISIBLE);
                dateTimeLayout.setVisibility(View.GONE);
                fromDateLayout.setVisibility(View.GONE);
                toDateLayout.setVisibility(View.GONE);
            } else if (searchModeEdit.getText().toString().trim().equals(getString(R.string.search_mode_range))) {
                searchModeEdit.setTag(VALUE_THREE);
                quickOptionsLayout.setVisibility(View.GONE);
                dateTimeLayout.setVisibility(View.GONE);
                fromDateLayout.setVisibility(View.VISIBLE);
                toDateLayout.setVisibility(View.VISIBLE);
            } else {
                // Unrecognised text gets tag 0 and hides every mode-specific field.
                searchModeEdit.setTag(0);
                quickOptionsLayout.setVisibility(View.GONE);
                dateTimeLayout.setVisibility(View.GONE);
                fromDateLayout.setVisibility(View.GONE);
                toDateLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handle click events
     */
    @Override
    public void onClick(View view) {
        // The search button is the only view registered with this click listener.
        switch (view.getId()) {
            case R.id.btn_search:
                // Element 0 is a Boolean error flag and element 1 is the JSONObject; the request
                // is sent only when the flag is false.
                Object[] results = buildSearchParams();
                if (!(Boolean) results[0])
                    search((JSONObject) results[1]);
                break;
        }
    }

    /**
     * Build the search params to api call
     *
     * @return the error flag and the search params
     */
    private Object[] buildSearchParams() {
        // Every field is checked even after the first failure, so all the missing fields show
        // their errors at once. The errors stay until the field is touched again.
        JSONObject searchParams = new JSONObject();
        String sensorType = sensorTypeEdit.getText().toString();
        String location = locationEdit.getText().toString();
        String hostSite = hostSiteEdit.getText().toString();
        String sensor = sensorEdit.getText().toString();
        String searchMode = searchModeEdit.getText().toString();
        String viewMode = viewModeEdit.getText().toString();
        boolean error = false;

        try {
            if (!TextUtils.isEmpty(sensorType)) {
                // The tag is cast to int, which requires it to be an Integer. The setTag calls and
                // restoreFields always store Integers here.
                searchParams.put("typeId", (int) sensorTypeEdit.getTag());
                error = false;
            } else {
                sensorTypeLayout.setError(getString(R.string.history_empty_sensor_type_error));
                error = true;
            }

            if (!TextUtils.isEmpty(location)) {
                searchParams.put("locationId", (int) locationEdit.getTag());
            } else {
                locationLayout.setError(getString(R.string.history_empty_location_error));
                error = true;
            }

            if (!TextUtils.isEmpty(hostSite)) {
                searchParams.put("hostSiteId", (int) hostSiteEdit.getTag());
            } else {
                hostSiteLayout.setError(getString(R.string.history_empty_host_type_error));
                error = true;
            }

            if (!TextUtils.isEmpty(sensor)) {
                // The sensor is sent as its unique id text rather than the id held in its tag.
                searchParams.put("auniqueId", sensor);
            } else {
                sensorLayout.setError(getString(R.string.history_empty_sensor_error));
                error = true;
            }

            if (!TextUtils.isEmpty(searchMode)) {
                // The mode code comes from the tag that updateSearchModeVisibility set from the
                // same text.
                searchParams.put("searchMode", (int) searchModeEdit.getTag());
                // In instance mode the single date and time is sent under the fromDate key.
                if (searchMode.equals(getResources().getString(R.string.search_mode_instance))) {
                    if (!TextUtils.isEmpty(dateTimeEdit.getText().toString()))
                        searchParams.put("fromDate", dateTimeEdit.getText().toString());
                    else {
                        dateTimeLayout.setError(getString(R.string.history_empty_date_time_error));
                        error = true;
                    }
                } else if (searchMode.equals(getResources().getString(R.string.search_mode_quick))) {
                    // A quick option must be chosen, and its tag is put into the request as it is,
                    // without a cast.
                    if (!TextUtils.isEmpty(quickOptionsEdit.getText().toString()))
                        searchParams.put("quickOption", quickOptionsEdit.getTag());
                    else {
                        quickOptionsLayout.setError(getString(R.string.history_empty_quick_option_error));
                        error = true;
                    }
                } else {
                    // Any mode text other than instance or quick is treated as a range, which
                    // needs both a from date and a to date.
                    if (!TextUtils.isEmpty(fromDateEdit.getText().toString()))
                        searchParams.put("fromDate", fromDateEdit.getText().toString());
                    else {
                        fromDateLayout.setError(getString(R.string.history_empty_from_date_error));
                        error = true;
                    }

                    if (!TextUtils.isEmpty(toDateEdit.getText().toString()))
                        searchParams.put("toDate", toDateEdit.getText().toString());
                    else {
                        toDateLayout.setError(getString(R.string.history_empty_to_date_error));
                        error = true;
                    }
                }
            } else {
                searchModeLayout.setError(getString(R.string.history_empty_search_mode_error));
                error = true;
            }

            if (!TextUtils.isEmpty(viewMode)) {
                searchParams.put("viewMode", (int) viewModeEdit.getTag());
            } else {
                viewModeLayout.setError(getString(R.string.history_empty_view_mode_error));
                error = true;
            }

            // An alert id is required and sent only for the alert history type.
            if (TextUtils.equals(historyTypeEdit.getText().toString().trim(), getString(R.string.status_alert_type))) {
                if (!TextUtils.isEmpty(alertTypeEdit.getText().toString().trim())) {
                    searchParams.put("alertId", (int) alertTypeEdit.getTag());
                } else {
                    alertTypeLayout.setError(getString(R.string.history_empty_alert_type_error));
                    error = true;
                }
            }

        } catch (Exception ex) {
            // Exceptions from put or from the tag casts are only logged. The method still returns
            // the flag and whatever parameters were added before the failure.
            ex.printStackTrace();
        }
        return new Object[]{error, searchParams};
    }

    /**
     * Call the search api
     */
    private void search(final JSONObject searchParams) {
        // Without a network, nothing is sent; instead a persistent snackbar offers a retry with
        // the same parameters.
        if (GlobalApp.getInstance().isNetworkAvailable()) {
            showProgress(getResources().getString(R.string.please_wait));
            // The history type text selects searchHistory. Any other text, including the alert
            // type, goes to searchAlertHistory.
            if (TextUtils.equals(historyTypeEdit.getText().toString().trim(), getString(R.string.status_history_type))) {
                new ApiClient(activity).searchHistory(GlobalApp.getInstance().getCurrentUser().getAccessToken(),
                        searchParams, new ResponseListener() {
                            @Override
                            public void onResponse(int code, Object... values) {
                                try {
                                    hideProgress();
                                    // values holds the status code, the server message and, on
                                    // success, the result list, in that order.
                                    int statusCode = (int) values[0];
                                    String message = (String) values[1];
                                    if (statusCode == 1) {
                                        ArrayList historyInfos = (ArrayList) values[2];
                                        // A positive sensor type tag is also required, because it
                                        // is passed on as TAG_SELECTED_SENSOR_ID.
                                        if (historyInfos != null && historyInfos.size() > 0 && (int) sensorTypeEdit.getTag() > 0) {
                                            Bundle bundle = new Bundle();
                                            // TAG_LOAD_FRAGMENT tells HistoryActivity which result
                                            // kind it receives: 1 for history and 2 for alert
                                            // history.
                                            bundle.putInt("TAG_LOAD_FRAGMENT", 1);
                                            bundle.putParcelableArrayList("TAG_HISTORY_INFO_ARRAY_LIST", historyInfos);
                                            bundle.putInt("TAG_SELECTED_SENSOR_ID", (int) sensorTypeEdit.getTag());
                                            openActivity(HistoryActivity.class, bundle, false);
                                        } else {
                                            GlobalApp.getInstance().showToast(getString(R.string.no_history_data_label), activity);
                                        }
                                    } else if (statusCode == -4) {
                                        // Status -4 signals an invalid session: the current user
                                        // is cleared, SplashActivity is opened and the host
                                        // activity finishes.
                                        GlobalApp.getInstance().showToast(getResources().getString(R.string.session_invalid_error), activity);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("LOAD_FRAGMENT_FROM_INT", 2);
                                        GlobalApp.getInstance().setCurrentUser(null);
                                        openActivity(SplashActivity.class, bundle, true);
                                        activity.finish();
                                    } else {
                                        // Any other status shows the server's message in a short
                                        // snackbar.
                                        GlobalApp.getInstance().showSnackbar(rootView, message, Snackbar.LENGTH_SHORT, "", null);
                                    }
                                } catch (Exception ex) {
                                    // Cast or lifecycle failures while handling the response are
                                    // only logged; the progress indicator was already hidden.
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                hideProgress();
                                // An IOException is reported as a connection problem, and any
                                // other failure as a generic error.
                                String message = (e instanceof IOException) ? getResources().getString(R.string.no_connection_error) :
                                        getResources().getString(R.string.something_error);
                                GlobalApp.getInstance().showSnackbar(rootView, message, Snackbar.LENGTH_SHORT, "", null);
                            }
                        });
            } else {
                new ApiClient(activity).searchAlertHistory(GlobalApp.getInstance().getCurrentUser().getAccessToken(),
                        searchParams, new ResponseListener() {
                            @Override
                            public void onResponse(int code, Object... values) {
                                try {
                                    hideProgress();
                                    int statusCode = (int) values[0];
                                    String message = (String) values[1];
                                    // values[2] is read before the status check, so every response
                                    // on this path must carry a third element that casts to
                                    // ArrayList; otherwise the catch below logs the failure.
                                    ArrayList alertHistoryInfos = (ArrayList) values[2];
                                    if (statusCode == 1) {
                                        if (alertHistoryInfos != null && alertHistoryInfos.size() > 0) {
                                            Bundle bundle = new Bundle();
                                            // Alert results are sent with mode 2 and without a
                                            // selected sensor id.
                                            bundle.putInt("TAG_LOAD_FRAGMENT", 2);
                                            bundle.putParcelableArrayList("TAG_ALERT_HISTORY_INFO_ARRAY_LIST", alertHistoryInfos);
                                            openActivity(HistoryActivity.class, bundle, false);
                                        } else {
                                            GlobalApp.getInstance().showToast(getString(R.string.no_history_data_label), activity);
                                        }
                                    } else if (statusCode == -4) {
                                        GlobalApp.getInstance().showToast(getResources().getString(R.string.session_invalid_error), activity);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("LOAD_FRAGMENT_FROM_INT", 2);
                                        GlobalApp.getInstance().setCurrentUser(null);
                                        openActivity(SplashActivity.class, bundle, true);
                                        activity.finish();
                                    } else {
                                        GlobalApp.getInstance().showSnackbar(rootView, message, Snackbar.LENGTH_SHORT, "", null);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                hideProgress();
                                String message = (e instanceof IOException) ? getResources().getString(R.string.no_connection_error) :
                                        getResources().getString(R.string.something_error);
                                GlobalApp.getInstance().showSnackbar(rootView, message, Snackbar.LENGTH_SHORT, "", null);
                            }
                        });
            }
        } else {
            GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.no_connection_error),
                    Snackbar.LENGTH_INDEFINITE, getResources().getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // search checks the network again, so if the device is still offline
                            // the retry snackbar simply reappears.
                            GlobalApp.getInstance().dismissSnackbar();
                            search(searchParams);
                        }
                    });
        }
    }

    /**
     * Never allow the back button press
     */
    @Override
    public boolean isBackEnabled() {
        // Returns false in every state, so whatever consults this flag treats back navigation from
        // this form as disabled.
        return false;
    }
}
