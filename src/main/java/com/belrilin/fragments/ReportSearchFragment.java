/*
 * Shows a report request form whose picker fields are read-only text inputs; touching one opens a
 * single-choice dialog or a date-time dialog, and a submit validates the form and posts it as
 * JSON. Choice lists come from the GlobalApp singleton, and each picker field keeps the chosen
 * item's display text as its text and the item's numeric id as its view tag, which
 * buildRequestJson reads back when it builds the request. Some touches first clear fields that
 * depend on them, such as the sensor when the sensor type or host site changes, or the to-date
 * when the from-date changes. submitReport posts the request through ApiClient, and when the
 * sending frequency reads "Now" its response handler goes on to submitReportWithLocation, which
 * reshapes the same request object and sends it through a second call. onCreateView must run
 * before onViewCreated, because bindViews relies on the mode arrays and lists it fills.
 */
package com.belrilin.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.belrilin.Activities.SplashActivity;
import com.belrilin.Models.LocationInfo;
import com.belrilin.Models.QuickOptionInfo;
import com.belrilin.Models.ReportExportTypeInfo;
import com.belrilin.Models.ReportFreqInfo;
import com.belrilin.Models.ReportTypeInfo;
import com.belrilin.Models.SensorDetailsInfo;
import com.belrilin.Models.SensorInfo;
import com.belrilin.Models.UserHostInfo;
import com.belrilin.Utils.ApiClient;
import com.belrilin.Interfaces.ResponseListener;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;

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
 * Fragment used to search for reports and to send them to the recipients.
 * Use the {@link ReportSearchFragment#newInstance()} factory method to create a new instance of this fragment.
 */
public class ReportSearchFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Public no-argument constructor, which the Android framework needs to recreate the fragment;
     * it sets no state, and everything is rebuilt in onCreateView and bindViews.
     */
    public ReportSearchFragment() {
    }

    /**
     * Returns a fresh fragment with no arguments bundle; every field is filled later by the view
     * lifecycle, not here.
     */
    public static ReportSearchFragment newInstance() {
        return new ReportSearchFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching (false), because the fragment manager adds the returned view
        // to the container itself; rootView is kept as the anchor for every snackbar shown later.
        rootView = inflater.inflate(R.layout.report_fragment_layout, container, false);
        // sensors and locations are read once here and reused by the sensor-type and location
        // dialogs; if GlobalApp later assigns a different list to these fields, this fragment
        // keeps the ones read here until its view is created again.
        sensors = GlobalApp.getInstance().sensors;
        locations = GlobalApp.getInstance()
                .locations;
        // Order matters: index 0 is instance, 1 quick and 2 range, and bindViews selects index 1
        // as the default; updateSearchModeVisibility and buildRequestJson compare the field text
        // with these same resource strings.
        searchModes = new String[] { getResources().getString(R.string.search_mode_instance), getResources().getString(R.string.search_mode_quick), getResources().getString(R.string.search_mode_range) };
        // Holds a single entry, so the view-mode dialog can offer only the table mode and the
        // field's tag stays 1.
        viewModes = new String[] { getResources().getString(R.string.view_mode_table) };

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so rootView and both mode arrays exist when bindViews reads
        // them.
        bindViews(view);
    }

    /**
     * Method contains all the bindings needed to be performed on this view
     *
     * @param view the fragment's root view
     */
    private void bindViews(final View view) {
        // Looks up every layout and its edit text by id; each TextInputLayout carries the error
        // message for its field, while the paired edit text holds the value.
        sensorTypeLayout = (TextInputLayout) view.findViewById(R.id.ti_sensor_type);
        sensorTypeEdit = (TextInputEditText) view.findViewById(R.id.et_sensor_type);
        reportTypeLayout = (TextInputLayout) view.findViewById(R.id.ti_report_type);
        reportTypeEdit = (TextInputEditText) view.findViewById(R.id.et_report_type);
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
        exportTypeLayout = (TextInputLayout) view.findViewById(R.id.ti_report_export_type_mode);
        exportTypeEdit = (TextInputEditText) view.findViewById(R.id.et_report_export_type_mode);
        email1Layout = (TextInputLayout) view.findViewById(R.id.ti_recepient_email_1);
        email1Edit = (TextInputEditText) view.findViewById(R.id.et_recepient_email_1);
        email2Layout = (TextInputLayout) view.findViewById(R.id.ti_recepient_email_2);
        email2Edit = (TextInputEditText) view.findViewById(R.id.et_recepient_email_2);
        email3Layout = (TextInputLayout) view.findViewById(R.id.ti_recepient_email_3);
        email3Edit = (TextInputEditText) view.findViewById(R.id.et_recepient_email_3);
        frequencyLayout = (TextInputLayout) view.findViewById(R.id.ti_sending_frequency);
        frequencyEdit = (TextInputEditText) view.findViewById(R.id.et_sending_frequency);
        backArrow = (ImageView) view.findViewById(R.id.report_back_arrow);
        historyIcon = (ImageView) view.findViewById(R.id.iv_reports_history);
        submitButton = (Button) view.findViewById(R.id.btn_submit);

        // All sixteen edit texts send touches to onTouch, including the three email fields that
        // accept typing; back, history and submit send clicks to onClick.
        sensorTypeEdit.setOnTouchListener(this);
        reportTypeEdit.setOnTouchListener(this);
        locationEdit.setOnTouchListener(this);
        hostSiteEdit.setOnTouchListener(this);
        sensorEdit.setOnTouchListener(this);
        searchModeEdit.setOnTouchListener(this);
        quickOptionsEdit.setOnTouchListener(this);
        dateTimeEdit.setOnTouchListener(this);
        fromDateEdit.setOnTouchListener(this);
        toDateEdit.setOnTouchListener(this);
        viewModeEdit.setOnTouchListener(this);
        exportTypeEdit.setOnTouchListener(this);
        email1Edit.setOnTouchListener(this);
        email2Edit.setOnTouchListener(this);
        email3Edit.setOnTouchListener(this);
        frequencyEdit.setOnTouchListener(this);
        backArrow.setOnClickListener(this);
        historyIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // TYPE_NULL keeps the soft keyboard from opening on the thirteen picker fields, so their
        // values come only from the dialogs and the defaults below; the email fields are left out
        // so they stay typeable.
        sensorTypeEdit.setInputType(InputType.TYPE_NULL);
        reportTypeEdit.setInputType(InputType.TYPE_NULL);
        locationEdit.setInputType(InputType.TYPE_NULL);
        hostSiteEdit.setInputType(InputType.TYPE_NULL);
        sensorEdit.setInputType(InputType.TYPE_NULL);
        searchModeEdit.setInputType(InputType.TYPE_NULL);
        quickOptionsEdit.setInputType(InputType.TYPE_NULL);
        dateTimeEdit.setInputType(InputType.TYPE_NULL);
        fromDateEdit.setInputType(InputType.TYPE_NULL);
        toDateEdit.setInputType(InputType.TYPE_NULL);
        viewModeEdit.setInputType(InputType.TYPE_NULL);
        exportTypeEdit.setInputType(InputType.TYPE_NULL);
        frequencyEdit.setInputType(InputType.TYPE_NULL);

        // Tags start at 0 so the (int) casts in showSensorDialog, buildRequestJson and
        // submitReportWithLocation find an Integer even when no item was ever picked; the date
        // fields get no tag because only their text is read.
        sensorTypeEdit.setTag(0);
        reportTypeEdit.setTag(0);
        locationEdit.setTag(0);
        hostSiteEdit.setTag(0);
        sensorEdit.setTag(0);
        searchModeEdit.setTag(0);
        quickOptionsEdit.setTag(0);
        viewModeEdit.setTag(0);
        exportTypeEdit.setTag(0);
        frequencyEdit.setTag(0);

        // The quick-option and date rows start hidden; updateSearchModeVisibility at the end of
        // this method shows the ones that match the default mode.
        quickOptionsLayout.setVisibility(View.GONE);
        dateTimeLayout.setVisibility(View.GONE);
        fromDateLayout.setVisibility(View.GONE);
        toDateLayout.setVisibility(View.GONE);

        // Each default below copies the first list entry's display text into the field and its id
        // into the tag, the same pair the matching dialog writes on a tap; a null or empty list
        // leaves the field blank with tag 0, which buildRequestJson then reports as empty.
        if (GlobalApp.getInstance().reportTypes != null && GlobalApp.getInstance().reportTypes.size() > 0) {
            reportTypeEdit.setText(GlobalApp.getInstance().reportTypes.get(0).getReportName());
            reportTypeEdit.setTag(GlobalApp.getInstance().reportTypes.get(0).getReportTypeId());
        }

        if (GlobalApp.getInstance().locations != null && GlobalApp.getInstance().locations.size() > 0) {
            locationEdit.setText(GlobalApp.getInstance().locations.get(0).getLocationCity());
            locationEdit.setTag(GlobalApp.getInstance().locations.get(0).getLocationId());
        }

        if (GlobalApp.getInstance().userHosts != null && GlobalApp.getInstance().userHosts.size() > 0) {
            hostSiteEdit.setText(GlobalApp.getInstance().userHosts.get(0).getDescription());
            hostSiteEdit.setTag(GlobalApp.getInstance().userHosts.get(0).getId());
        }

        // Quick search is the default mode; its tag is assigned by updateSearchModeVisibility, not
        // here.
        searchModeEdit.setText(searchModes[1]);

        if (GlobalApp.getInstance().quickOptions != null && GlobalApp.getInstance().quickOptions.size() > 0) {
            quickOptionsEdit.setText(GlobalApp.getInstance().quickOptions.get(0).getQuickOptionSearchMode());
            quickOptionsEdit.setTag(GlobalApp.getInstance().quickOptions.get(0).getQuickOptionId());
        }

        // Table view is preselected with tag 1, the same value showViewModeDialog assigns to the
        // table entry.
        viewModeEdit.setText(viewModes[0]);
        viewModeEdit.setTag(1);

        if (GlobalApp.getInstance().reportExportTypes != null && GlobalApp.getInstance().reportExportTypes.size() > 0) {
            exportTypeEdit.setText(GlobalApp.getInstance().reportExportTypes.get(0).getReportExportType());
            exportTypeEdit.setTag(GlobalApp.getInstance().reportExportTypes.get(0).getReportExportTypeId());
        }

        // With the quick-mode text set above, this sets the search-mode tag to 2 and shows only
        // the quick-options row.
        updateSearchModeVisibility();
    }

    /******
     * variables
     *****************************/
    private TextInputLayout sensorTypeLayout;
    /**
     * The layout and edit pairs below are the form fields; on picker fields the edit text's tag
     * holds the selected item's numeric id, which is what the request carries, while the text is
     * what the user sees; the sensor field differs, since its text goes into the request.
     */
    private TextInputEditText sensorTypeEdit;
    private TextInputLayout reportTypeLayout;
    private TextInputEditText reportTypeEdit;
    private TextInputLayout hostSiteLayout;
    private TextInputEditText hostSiteEdit;
    private TextInputLayout locationLayout;
    private TextInputEditText locationEdit;
    private TextInputLayout sensorLayout;
    private TextInputEditText sensorEdit;
    private TextInputLayout searchModeLayout;
    private TextInputEditText searchModeEdit;
    private TextInputLayout quickOptionsLayout;
    private TextInputEditText quickOptionsEdit;
    private TextInputLayout dateTimeLayout;
    private TextInputEditText dateTimeEdit;
    private TextInputLayout fromDateLayout;
    private TextInputEditText fromDateEdit;
    private TextInputLayout toDateLayout;
    private TextInputEditText toDateEdit;
    private TextInputLayout viewModeLayout;
    private TextInputEditText viewModeEdit;
    private TextInputLayout exportTypeLayout;
    private TextInputEditText exportTypeEdit;
    private TextInputLayout email1Layout;
    private TextInputEditText email1Edit;
    private TextInputLayout email2Layout;
    private TextInputEditText email2Edit;
    private TextInputLayout email3Layout;
    private TextInputEditText email3Edit;
    private TextInputLayout frequencyLayout;
    private TextInputEditText frequencyEdit;
    private ImageView backArrow;
    private ImageView historyIcon;
    private Button submitButton;

    /**
     * Both arrays are filled from string resources in onCreateView and are null before that, so
     * the dialogs that index them must not run earlier.
     */
    private String[] viewModes = null;
    private String[] searchModes = null;
    /**
     * Root view from onCreateView; every snackbar in this fragment is anchored to it.
     */
    private View rootView;

    /**
     * List of sensor types taken from GlobalApp; showSensorTypeDialog reads each entry's
     * description and id.
     */
    private ArrayList<SensorInfo> sensors = null;
    /**
     * List of locations taken from GlobalApp; showLocationDialog pairs each city name with its
     * location id.
     */
    private ArrayList<LocationInfo> locations = null;

    private final String tag ="HistoryFragment";

    /**
     * Acts only on ACTION_UP, so a tap opens one dialog rather than reacting to every event of the
     * gesture; each branch returns false so the edit text still receives the touch for its own
     * focus handling.
     */
    @Override
    public boolean onTouch(final View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            switch (view.getId()) {
                case R.id.et_sensor_type:
                    sensorTypeLayout.setError(null);
                    // The sensor list depends on the sensor type, so a sensor picked earlier is
                    // cleared before a new type is chosen; only the sensor text is sent, so its
                    // old tag does not matter.
                    sensorEdit.setText("");
                    sensorTypeLayout.setErrorEnabled(false);
                    showSensorTypeDialog();
                    return false;
                case R.id.et_report_type:
                    reportTypeLayout.setError(null);
                    // The text is cleared before the dialog opens, so the dialog shows no
                    // preselected row, and cancelling leaves the field empty, which
                    // buildRequestJson reports as missing even though the tag still holds the
                    // earlier id.
                    reportTypeEdit.setText("");
                    reportTypeLayout.setErrorEnabled(false);
                    showReportTypeDialog();
                    return false;

                case R.id.et_location:
                    locationLayout.setError(null);
                    locationLayout.setErrorEnabled(false);
                    showLocationDialog();
                    return false;
                case R.id.et_host_site:
                    hostSiteLayout.setError(null);
                    hostSiteLayout.setErrorEnabled(false);
                    // showSensorDialog filters sensors by the host-site tag, so the chosen sensor
                    // is cleared whenever the host site may change.
                    sensorEdit.setText("");
                    showHostSiteDialog();
                    return false;
                case R.id.et_sensor:
                    sensorLayout.setError(null);
                    sensorLayout.setErrorEnabled(false);
                    // validateSensorFields returns true when a prerequisite is missing, so the
                    // sensor dialog opens only when both sensor type and host site have text;
                    // otherwise that helper has already put an error on the missing field.
                    if (!validateSensorFields())
                        showSensorDialog();
                    return false;
                case R.id.et_search_mode:
                    searchModeLayout.setError(null);
                    searchModeLayout.setErrorEnabled(false);
                    // Switching modes makes any chosen date meaningless, so all three date fields
                    // are emptied before the mode dialog opens, even if the user then cancels it.
                    dateTimeEdit.setText("");
                    fromDateEdit.setText("");
                    toDateEdit.setText("");
                    showSearchModeDialog();
                    return false;
                case R.id.et_quick_options:
                    quickOptionsLayout.setError(null);
                    quickOptionsLayout.setErrorEnabled(false);
                    showQuickOptionsDialog();
                    return false;
                case R.id.et_date_time:
                    dateTimeLayout.setError(null);
                    dateTimeLayout.setErrorEnabled(false);
                    // An empty field opens the picker at the current time, because parseDate turns
                    // "" into now; otherwise the picker starts at the value already shown.
                    if (TextUtils.isEmpty(dateTimeEdit.getText().toString()))
                        showDateTimePicker(typeDateTime, "", getResources().getString(R.string.select_date_time));
                    else
                        showDateTimePicker(typeDateTime, dateTimeEdit.getText().toString(), getResources().getString(R.string.select_date_time));
                    return false;
                case R.id.et_from_date:
                    fromDateLayout.setError(null);
                    fromDateLayout.setErrorEnabled(false);
                    // The to-date must be later than the from-date, so changing the from-date
                    // empties the to-date rather than letting the ordering go stale.
                    toDateEdit.setText("");
                    if (TextUtils.isEmpty(fromDateEdit.getText().toString())) {
                        showDateTimePicker(typeFromDate, "", getResources().getString(R.string.select_from_date));
                    } else
                        showDateTimePicker(typeFromDate, fromDateEdit.getText().toString(), getResources().getString(R.string.select_from_date));
                    return false;
                case R.id.et_to_date:
                    toDateLayout.setError(null);
                    toDateLayout.setErrorEnabled(false);
                    // The to-date picker needs the from-date for its minimum day and for the
                    // ordering check on OK, so it opens only once a from-date exists and shows a
                    // toast otherwise.
                    if (!TextUtils.isEmpty(fromDateEdit.getText().toString())) {
                        if (TextUtils.isEmpty(toDateEdit.getText().toString()))
                            showDateTimePicker(typeToDate, "", getResources().getString(R.string.select_to_date));
                        else
                            showDateTimePicker(typeToDate, toDateEdit.getText().toString(), getResources().getString(R.string.select_to_date));
                    } else
                        GlobalApp.getInstance().showToast(getResources().getString(R.string.select_from_date), activity);
                    return false;
                case R.id.et_view_mode:
                    viewModeLayout.setError(null);
                    viewModeLayout.setErrorEnabled(false);
                    showViewModeDialog();
                    return false;
                case R.id.et_report_export_type_mode:
                    exportTypeLayout.setError(null);
                    exportTypeLayout.setErrorEnabled(false);
                    showExportTypeDialog();
                    return false;
                // Touching the first email clears the errors on emails 1 and 2, since the email-3
                // checks below can leave an error on email 2.
                case R.id.et_recepient_email_1:
                    email1Layout.setError(null);
                    email1Layout.setErrorEnabled(false);
                    email2Layout.setError(null);
                    email2Layout.setErrorEnabled(false);
                    return false;
                case R.id.et_recepient_email_2:
                    // Email 2 is accepted only after email 1 has text; touching it with email 1
                    // blank flags email 1 instead and leaves any email-2 error in place.
                    if (!TextUtils.isEmpty(email1Edit.getText().toString().trim())) {
                        email2Layout.setError(null);
                        email2Layout.setErrorEnabled(false);
                    } else
                        email1Layout.setError("Please fill the recipient email 1");
                    return false;
                case R.id.et_recepient_email_3:
                    // The checks run in order: email 1 present, email 2 present, email 1 valid,
                    // email 2 valid; the first failure puts its error on that field and stops, and
                    // only when all four pass is the email-3 error cleared. For example, with
                    // email 1 filled and valid but email 2 blank, only email 2 gets the fill
                    // message.
                    if (!TextUtils.isEmpty(email1Edit.getText().toString().trim())) {
                        if (!TextUtils.isEmpty(email2Edit.getText().toString().trim())) {
                            if (Patterns.EMAIL_ADDRESS.matcher(email1Edit.getText().toString().trim()).matches()) {
                                if (Patterns.EMAIL_ADDRESS.matcher(email2Edit.getText().toString().trim()).matches()) {
                                    email3Layout.setError(null);
                                    email3Layout.setErrorEnabled(false);
                                } else {
                                    email2Layout.setError("Please enter the valid recipient email 2");
                                }
                            } else {
                                email1Layout.setError("Please enter the valid recipient email 1");
                            }
                        } else {
                            email2Layout.setError("Please fill the recipient email 2");
                        }
                    } else {
                        email1Layout.setError("Please fill the recipient email 1");
                    }
                    return false;
                case R.id.et_sending_frequency:
                    frequencyLayout.setError(null);
                    frequencyLayout.setErrorEnabled(false);
                    // As with the report type, the text is cleared first, so the dialog opens with
                    // nothing selected and cancelling leaves the frequency empty for validation.
                    frequencyEdit.setText("");
                    showFrequencyDialog();
                    return false;
                default:
                    return false;
            }
        }
        // Events other than ACTION_UP pass through without any action.
        return false;
    }

    /**
     * Method used to show the list of report type
     */
    private void showReportTypeDialog() {
        // Reads the list from GlobalApp at each call, so it shows whatever list is assigned there
        // at the moment of the touch.
        final ArrayList<ReportTypeInfo> reportTypes = GlobalApp.getInstance().reportTypes;
        if (reportTypes != null && reportTypes.size() > 0) {
            // Names are built in list order, so a dialog position maps straight back to the same
            // index in reportTypes when the selection is stored.
            final String[] names = new String[reportTypes.size()];
            // -1 makes setSingleChoiceItems preselect no row; if several names match the current
            // text, the loop keeps the last match.
            int check = -1;
            for (int i = 0; i < names.length; i++) {
                names[i] = reportTypes.get(i).getReportName();
                if (names[i].equals(reportTypeEdit.getText().toString().trim()))
                    check = i;
            }

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
            builder.setTitle(getResources().getString(R.string.choose_report_type_label))
                    .setSingleChoiceItems(names, check, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int selection) {
                            reportTypeEdit.setText(names[selection]);
                            // The tag, not the text, is what buildRequestJson sends as reportId.
                            reportTypeEdit.setTag(reportTypes.get(selection).getReportTypeId());
                            dialogInterface.dismiss();
                        }
                    });

            builder.setNegativeButton(getResources().getString(R.string.dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        } else {
            // A null or empty list ends with a generic error toast and no dialog, leaving the
            // field as onTouch left it, already cleared.
            GlobalApp.getInstance().showToast(getString(R.string.something_error), activity);
        }
    }

    /**
     * Method used to show the list of Frequency
     */
    private void showFrequencyDialog() {
        // Same pattern as showReportTypeDialog; the chosen frequency's id goes into the tag and is
        // sent as reportFreqId, while its text is compared with "Now" after the first response to
        // decide whether the send-now call follows.
        final ArrayList<ReportFreqInfo> frequencies = GlobalApp.getInstance().reportFrequencies;
        if (frequencies != null && frequencies.size() > 0) {
            final String[] freq = new String[frequencies.size()];
            int check = -1;
            for (int i = 0; i < freq.length; i++) {
                freq[i] = frequencies.get(i).getReportFrequency();
                if (freq[i].equals(frequencyEdit.getText().toString().trim()))
                    check = i;
            }

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
            builder.setTitle(getResources().getString(R.string.choose_frequency_type_label))
                    .setSingleChoiceItems(freq, check, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int selection) {
                            frequencyEdit.setText(freq[selection]);
                            frequencyEdit.setTag(frequencies.get(selection).getReportFrequencyId());
                            dialogInterface.dismiss();
                        }
                    });

            builder.setNegativeButton(getResources().getString(R.string.dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        } else {
            GlobalApp.getInstance().showToast(getString(R.string.something_error), activity);
        }
    }

    /**
     * Method used to show the list of export type
     */
    private void showExportTypeDialog() {
        // Same single-choice pattern; the current text preselects a row, and the chosen id becomes
        // exportTypeId in the request.
        final ArrayList<ReportExportTypeInfo> exportTypes = GlobalApp.getInstance().reportExportTypes;
        if (exportTypes != null && exportTypes.size() > 0) {
            final String[] exports = new String[exportTypes.size()];
            int check = -1;
            for (int i = 0; i < exports.length; i++) {
                exports[i] = exportTypes.get(i).getReportExportType();
                if (exports[i].equals(exportTypeEdit.getText().toString().trim()))
                    check = i;
            }

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
            builder.setTitle(getResources().getString(R.string.choose_export_type_label))
                    .setSingleChoiceItems(exports, check, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int selection) {
                            exportTypeEdit.setText(exports[selection]);
                            exportTypeEdit.setTag(exportTypes.get(selection).getReportExportTypeId());
                            dialogInterface.dismiss();
                        }
                    });

            builder.setNegativeButton(getResources().getString(R.string.dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        } else {
            GlobalApp.getInstance().showToast(getString(R.string.something_error), activity);
        }
    }

    /**
     * method used to show sensor dialog
     */
    private void showSensorDialog() {
        // Unlike the other dialogs, this one lists a filtered subset, so dialog positions refer to
        // matchingSensors, not to sensorDetails.
        final ArrayList<SensorDetailsInfo> sensorDetails = GlobalApp.getInstance().sensorDetails;
        if (sensorDetails != null && sensorDetails.size() > 0) {
            final ArrayList<SensorDetailsInfo> matchingSensors = new ArrayList<>();
            for (int i = 0; i < sensorDetails.size(); i++) {
                // An entry matches when its sensor type id equals the sensor-type tag and its
                // location id equals the host-site tag; the casts rely on both tags holding
                // Integers, which bindViews ensures by starting them at 0. For example, with
                // sensor-type tag 3 and host-site tag 7, only entries with type id 3 and location
                // id 7 are listed.
                if ((int) sensorTypeEdit.getTag() == sensorDetails.get(i).getSensorTypeId() && (int) hostSiteEdit.getTag() == sensorDetails.get(i).getLocationId()) {
                    matchingSensors.add(sensorDetails.get(i));
                }
            }

            // A list that exists but has no entry for this type and host site gets the empty-list
            // toast, distinct from the generic error shown when the whole list is missing.
            if (matchingSensors.size() > 0) {
                final String[] uniqueIds = new String[matchingSensors.size()];
                int check = -1;
                for (int i = 0; i < uniqueIds.length; i++) {
                    uniqueIds[i] = matchingSensors.get(i).getaUniqueId();
                    // Each sensor is shown by its unique id string, and the current field text
                    // preselects the matching row.
                    if (uniqueIds[i].equals(sensorEdit.getText().toString().trim()))
                        check = i;
                }

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
                builder.setTitle(getResources().getString(R.string.choose_sensor))
                        .setSingleChoiceItems(uniqueIds, check, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int selection) {
                                // The unique id text is what buildRequestJson sends as auniqueId.
                                sensorEdit.setText(uniqueIds[selection]);
                                sensorEdit.setTag(matchingSensors.get(selection).getId());
                                dialogInterface.dismiss();
                            }
                        });

                builder.setNegativeButton(getResources().getString(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            } else {
                GlobalApp.getInstance().showToast(getResources().getString(R.string.empty_list_error), activity);
            }
        } else {
            GlobalApp.getInstance().showToast(getString(R.string.something_error), activity);
        }
    }

    /**
     * method used to validate the sensor type and host site; returns true when one of them is missing
     */
    private boolean validateSensorFields() {
        // Checks only the text of the two fields, sensor type first, so at most one error is set
        // per call; a true result means something is missing, which is why onTouch negates it
        // before opening the sensor dialog.
        if (TextUtils.isEmpty(sensorTypeEdit.getText().toString())) {
            sensorTypeLayout.setError(getResources().getString(R.string.sensor_type_error));
            return true;
        } else if (TextUtils.isEmpty(hostSiteEdit.getText().toString())) {
            hostSiteLayout.setError(getResources().getString(R.string.host_site_error));
            return true;
        } else
            return false;
    }

    /**
     * Method used to show the list of sensor types
     */
    private void showSensorTypeDialog() {
        // Uses the sensors list taken in onCreateView; a tapped row writes the description as text
        // and the sensor type id as the tag that showSensorDialog filters by and buildRequestJson
        // sends.
        if (sensors != null && sensors.size() > 0) {
            final String[] sensorTypeNames = new String[sensors.size()];
            int check = -1;
            for (int i = 0; i < sensorTypeNames.length; i++) {
                sensorTypeNames[i] = sensors.get(i).getDescription();
                if (sensorTypeNames[i].equals(sensorTypeEdit.getText().toString().trim()))
                    check = i;
            }

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
            builder.setTitle(getResources().getString(R.string.choose_sensor_type))
                    .setSingleChoiceItems(sensorTypeNames, check, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int selection) {
                            sensorTypeEdit.setText(sensorTypeNames[selection]);
                            sensorTypeEdit.setTag(sensors.get(selection).getId());
                            dialogInterface.dismiss();
                        }
                    });

            builder.setNegativeButton(getResources().getString(R.string.dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();

        } else {
            GlobalApp.getInstance().showToast(getString(R.string.something_error), activity);
        }
    }

    /**
     * Method used to show the list of location
     */
    private void showLocationDialog() {
        // Uses the locations list taken in onCreateView; the chosen location id stays in the tag
        // until submitReportWithLocation reads it as locationId.
        if (locations != null && locations.size() > 0) {
            final String[] cities = new String[locations.size()];
            int check = -1;
            for (int i = 0; i < cities.length; i++) {
                cities[i] = locations.get(i).getLocationCity();
                if (cities[i].equals(locationEdit.getText().toString().trim()))
                    check = i;
            }

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
            builder.setTitle(getResources().getString(R.string.choose_location))
                    .setSingleChoiceItems(cities, check, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int selection) {
                            locationEdit.setText(cities[selection]);
                            locationEdit.setTag(locations.get(selection).getLocationId());
                            dialogInterface.dismiss();
                        }
                    });

            builder.setNegativeButton(getResources().getString(R.string.dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();

        } else {
            GlobalApp.getInstance().showToast(getString(R.string.something_error), activity);
        }
    }

    /**
     * Method used to show the list of host site
     */
    private void showHostSiteDialog() {
        // The host id stored in the tag is both the request's hostSiteId and the key that
        // showSensorDialog compares with each sensor's location id.
        final ArrayList<UserHostInfo> hosts = GlobalApp.getInstance().userHosts;
        if (hosts != null && hosts.size() > 0) {
            final String[] hostSites = new String[hosts.size()];
            int check = -1;
            for (int i = 0; i < hostSites.length; i++) {
                hostSites[i] = hosts.get(i).getDescription();
                if (hostSites[i].equals(hostSiteEdit.getText().toString().trim()))
                    check = i;
            }

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
            builder.setTitle(getResources().getString(R.string.choose_host_site))
                    .setSingleChoiceItems(hostSites, check, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int selection) {
                            hostSiteEdit.setText(hostSites[selection]);
                            hostSiteEdit.setTag(hosts.get(selection).getId());
                            dialogInterface.dismiss();
                        }
                    });

            builder.setNegativeButton(getResources().getString(R.string.dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        } else {
            GlobalApp.getInstance().showToast(getString(R.string.something_error), activity);
        }
    }

    /**
     * Method used to show the search modes
     */
    private void showSearchModeDialog() {
        // The choices are the three mode strings from onCreateView, so this dialog needs no list
        // check and opens on every call.
        int check = -1;
        for (int i = 0; i < searchModes.length; i++) {
            if (searchModes[i].equals(searchModeEdit.getText().toString().trim()))
                check = i;
        }

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.choose_search_mode))
                .setSingleChoiceItems(searchModes, check, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int selection) {
                        searchModeEdit.setText(searchModes[selection]);
                        // The new text must be set before updateSearchModeVisibility runs, because
                        // that method derives both the tag and the visible rows from the text.
                        updateSearchModeVisibility();
                        dialogInterface.dismiss();
                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Method used to show the view modes
     */
    private void showViewModeDialog() {
        // viewModes holds one entry, so the loop either finds it or leaves -1 when the field is
        // blank.
        int check = -1;
        for (int i = 0; i < viewModes.length; i++) {
            if (viewModes[i].equals(viewModeEdit.getText().toString().trim()))
                check = i;
        }

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.choose_view_mode))
                .setSingleChoiceItems(viewModes, check, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int selection) {
                        viewModeEdit.setText(viewModes[selection]);
                        // Maps the table string to tag 1 and any other string to 2; the tag is
                        // sent as viewMode.
                        if (viewModes[selection].equals(getResources().getString(R.string.view_mode_table)))
                            viewModeEdit.setTag(1);
                        else
                            viewModeEdit.setTag(2);
                        dialogInterface.dismiss();
                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Method used to show the Quick options
     */
    private void showQuickOptionsDialog() {
        // Same pattern as the other list dialogs; the option id in the tag is sent as quickOption
        // when quick mode is active.
        final ArrayList<QuickOptionInfo> quickOptions = GlobalApp.getInstance().quickOptions;
        if (quickOptions != null && quickOptions.size() > 0) {
            final String[] quickOptionNames = new String[quickOptions.size()];
            int check = -1;
            for (int i = 0; i < quickOptionNames.length; i++) {
                quickOptionNames[i] = quickOptions.get(i).getQuickOptionSearchMode();
                if (quickOptionNames[i].equals(quickOptionsEdit.getText().toString().trim()))
                    check = i;
            }

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
            builder.setTitle(getResources().getString(R.string.choose_quick_option))
                    .setSingleChoiceItems(quickOptionNames, check, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int selection) {
                            quickOptionsEdit.setText(quickOptionNames[selection]);
                            quickOptionsEdit.setTag(quickOptions.get(selection).getQuickOptionId());
                            dialogInterface.dismiss();
                        }
                    });

            builder.setNegativeButton(getResources().getString(R.string.dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        } else {
            GlobalApp.getInstance().showToast(getResources().getString(R.string.something_error), activity);
        }
    }

    /*********** types of the date and time picker ****/
    private final int typeDateTime = 1;
    /**
     * Codes passed to showDateTimePicker: 1 writes the single date-time field, 2 the from-date and
     * 3 the to-date, and only 3 also gets a minimum day and a check against the from-date.
     */
    private final int typeFromDate = 2;
    private final int typeToDate = 3;

    /**
     * Builds a dialog from a custom date and time layout; all wiring happens once the dialog is
     * shown, and the OK handler checks the picked moment before writing it as yyyy-MM-dd HH:mm:ss
     * into the field chosen by type; dateTime gives the starting value and title the heading.
     */
    private void showDateTimePicker(final int type, final String dateTime, final String title) {
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(activity)
                .setView(getLayoutInflater().inflate(R.layout.dialog_date_time_picker, null))
                .setTitle(title).create();

        // The pickers and buttons are looked up once the dialog is showing, when its inflated
        // layout is attached to the window.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The OK handler below captures this calendar, so it first holds the starting
                // value and then the picked value.
                final Calendar calendar = new GregorianCalendar();
                // Blank or unparsable text gives the current time through parseDate, so an empty
                // field opens at now.
                calendar.setTime(parseDate(dateTime));

                final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.date_picker);
                final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.time_picker);

                if (null != datePicker) {
                    // DatePicker and Calendar both count months from 0, so the month passes
                    // straight through.
                    datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    // No day after today can be picked; the OK handler still compares the full
                    // time with now, since a later hour on today's date stays selectable.
                    datePicker.setMaxDate(System.currentTimeMillis());
                    // For the to-date, the earliest allowed moment is the from-date read back from
                    // its text; onTouch opens this picker only when that text is non-empty.
                    if (type == typeToDate)
                        datePicker.setMinDate(parseDate(fromDateEdit.getText().toString()).getTime());
                }

                if (null != timePicker) {
                    // The 24-hour display matches the HH pattern used when the value is written
                    // back.
                    timePicker.setIs24HourView(true);
                    // setHour and setMinute exist only from API 23, so older releases use
                    // setCurrentHour and setCurrentMinute.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
                        timePicker.setMinute(calendar.get(Calendar.MINUTE));
                    } else {
                        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
                    }
                }

                Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
                Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);

                if (null != okBtn) {
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads the picker values with getCurrentMinute and getCurrentHour on
                            // every API level.
                            int minute = timePicker.getCurrentMinute();
                            int hour = timePicker.getCurrentHour();
                            int day = datePicker.getDayOfMonth();
                            int month = datePicker.getMonth();
                            int year = datePicker.getYear();

                            // Only year through minute are replaced, so seconds and milliseconds
                            // stay from the starting calendar. For example, an empty field opened
                            // at 14:05:37 with 13:00 picked on the same day is written with the
                            // time 13:00:37.
                            calendar.set(year, month, day, hour, minute);
                            // Same pattern and locale as parseDate, so text written here parses
                            // back to the same second when the picker reopens or the to-date bound
                            // is computed.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

                            // For every type the chosen moment must lie strictly before now;
                            // otherwise the dialog stays open and a toast specific to the type
                            // explains why.
                            if (calendar.getTimeInMillis() < System
                                    .currentTimeMillis()) {
                                if (type == typeDateTime) {
                                    dateTimeEdit.setText(sdf.format(calendar.getTime()));
                                    dialog.dismiss();
                                } else {
                                    if (type == typeFromDate) {
                                        fromDateEdit.setText(sdf.format(calendar.getTime()));
                                        dialog.dismiss();
                                    } else {
                                        // The from-date is parsed again here because the date
                                        // picker's minimum covers only the day, while this check
                                        // compares full times.
                                        Calendar fromCalendar = new GregorianCalendar();
                                        fromCalendar.setTime(parseDate(fromDateEdit.getText().toString()));

                                        // Strictly later is required, so a to-date equal to the
                                        // from-date is refused. For example, a from-date at
                                        // 10:00:00 with 09:30 picked on the same day gives the
                                        // ordering toast and keeps the dialog open.
                                        if (fromCalendar.getTimeInMillis() < calendar.getTimeInMillis()) {
                                            toDateEdit.setText(sdf.format(calendar.getTime()));
                                            dialog.dismiss();
                                        } else {
                                            GlobalApp.getInstance().showToast(getResources().getString(R.string.to_date_from_date_error), activity);
                                        }
                                    }
                                }
                            } else {
                                if (type == typeDateTime)
                                    GlobalApp.getInstance().showToast(getResources().getString(R.string.date_time_error), activity);
                                else if (type == typeFromDate)
                                    GlobalApp.getInstance().showToast(getResources().getString(R.string.from_date_error), activity);
                                else
                                    GlobalApp.getInstance().showToast(getResources().getString(R.string.to_date_current_time_error), activity);
                            }
                        }
                    });
                }

                // Cancel only dismisses, leaving the target field as it was; for the from-date,
                // onTouch has already emptied the to-date.
                if (null != cancelBtn) {
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        // show() triggers the onShow listener above, which wires the pickers and buttons.
        dialog.show();
    }

    /**
     * method used to parse the date and time to Date type
     *
     * @param dateTime date and time as "yyyy-MM-dd HH:mm:ss"
     * @return the parsed date, or the current time if it cannot be parsed
     */
    private Date parseDate(final String dateTime) {
        // Seeds the pickers and bounds the to-date; any text that does not match the pattern,
        // including "", falls back to the current time instead of failing.
        Date date;
        try {
            // A new formatter per call avoids sharing a SimpleDateFormat, which is not
            // thread-safe, and Locale.ENGLISH keeps parsing the same whatever the device locale.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            date = sdf.parse(dateTime);
        } catch (final ParseException e) {
            // Falling back to now makes the picker open at the current moment and, for the
            // to-date, sets the minimum to today.
            date = new Date(System.currentTimeMillis());
        }
        return date;
    }

    /**
     * methods used for making the visibility of layout on search modes
     */
    private void updateSearchModeVisibility() {
        // Blank search-mode text changes nothing, leaving both the tag and the visible rows as
        // they were.
        if (!TextUtils.isEmpty(searchModeEdit.getText().toString().trim())) {
            // Tag 1 is instance mode, which shows only the single date-time row.
            if (searchModeEdit.getText().toString().trim().equals(getResources().getString(R.string.search_mode_instance))) {
                searchModeEdit.setTag(1);
                quickOptionsLayout.setVisibility(View.GONE);
                dateTimeLayout.setVisibility(View.VISIBLE);
                fromDateLayout.setVisibility(View.GONE);
                toDateLayout.setVisibility(View.GONE);
            } else if (searchModeEdit.getText().toString().trim().equals(getResources().getString(R.string.search_mode_quick))) {
                // Tag 2 is quick mode, which shows only the quick-options row.
                searchModeEdit.setTag(2);
                quickOptionsLayout.setVisibility(View.VISIBLE);
                dateTimeLayout.setVisibility(View.GONE);
                fromDateLayout.setVisibility(View.GONE);
                toDateLayout.setVisibility(View.GONE);
            } else {
                // Any other non-blank text is treated as range mode with tag 3, showing the from
                // and to rows.
                searchModeEdit.setTag(3);
                quickOptionsLayout.setVisibility(View.GONE);
                dateTimeLayout.setVisibility(View.GONE);
                fromDateLayout.setVisibility(View.VISIBLE);
                toDateLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Routes clicks for the three clickable views; the picker fields are handled in onTouch
        // instead.
        switch (view.getId()) {
            case R.id.report_back_arrow:
                // Back finishes the whole hosting activity rather than popping a fragment.
                activity.finish();
                break;
            case R.id.iv_reports_history:
                // Shows ReportsHistoryFragment in report_root_layout through BaseFragment's
                // switchFragment, tagged with its simple class name.
                switchFragment(R.id.report_root_layout, ReportsHistoryFragment.newInstance(), ReportsHistoryFragment.class.getSimpleName(), false, true);
                break;
            case R.id.btn_submit:
                // data[0] holds the Boolean error flag and data[1] the request; nothing is sent
                // unless every check passed, and the failed fields already show their errors.
                Object[] data = buildRequestJson();
                if (!(Boolean) data[0])
                    submitReport((JSONObject) data[1]);
                break;
        }
    }

    /**
     * Validates the form and builds the request for the Report Search
     *
     * @return an array of the error flag and the request JSON
     */
    private Object[] buildRequestJson() {
        // Runs every check without stopping at the first failure, so one submit marks all empty or
        // invalid fields at once; the JSON gets only the fields that passed.
        final JSONObject jObj = new JSONObject();
        // Once any check sets this true it stays true, since the only reset to false is in the
        // first check, before any other can fail.
        boolean error = false;

        // Picker texts are read as they are, while the email texts are trimmed because the user
        // types them.
        final String sensorType = sensorTypeEdit.getText().toString();
        final String reportType = reportTypeEdit.getText().toString();
        final String location = locationEdit.getText().toString();
        final String hostSite = hostSiteEdit.getText().toString();
        final String sensor = sensorEdit.getText().toString();
        final String searchMode = searchModeEdit.getText().toString();
        final String viewMode = viewModeEdit.getText().toString();
        final String exportType = exportTypeEdit.getText().toString();
        final String email1 = email1Edit.getText().toString().trim();
        final String email2 = email2Edit.getText().toString().trim();
        final String email3 = email3Edit.getText().toString().trim();
        final String frequency = frequencyEdit.getText().toString();
        // The try covers the JSON puts and the tag casts; an exception is only printed, and the
        // flag and the object built so far are still returned.
        try {
            if (!TextUtils.isEmpty(sensorType)) {
                // Picker values go in as their tag ids, so a field that shows text while its tag
                // is still 0 sends 0.
                jObj.put("sensorTypeId", (int) sensorTypeEdit.getTag());
                error = false;
            } else {
                sensorTypeLayout.setError("Sensor type should not be empty");
                error = true;
            }

            if (!TextUtils.isEmpty(reportType))
                jObj.put("reportId", (int) reportTypeEdit.getTag());
            else {
                reportTypeLayout.setError("Report type should not be empty");
                error = true;
            }

            if (!TextUtils.isEmpty(hostSite))
                jObj.put("hostSiteId", (int) hostSiteEdit.getTag());
            else {
                hostSiteLayout.setError("Host site should not be empty");
                error = true;
            }

            // The sensor is sent by its unique id text, not by a tag.
            if (!TextUtils.isEmpty(sensor))
                jObj.put("auniqueId", sensor);
            else {
                sensorLayout.setError("Sensor should not be empty");
                error = true;
            }

            // The mode's tag (1, 2 or 3) is sent as searchMode, and the mode text decides which
            // date fields are required.
            if (!TextUtils.isEmpty(searchMode)) {
                jObj.put("searchMode", (int) searchModeEdit.getTag());
                if (searchMode.equals(getResources().getString(R.string.search_mode_instance))) {
                    // Instance mode sends its single moment under the fromDate key and has no
                    // toDate.
                    if (!TextUtils.isEmpty(dateTimeEdit.getText().toString()))
                        jObj.put("fromDate", dateTimeEdit.getText().toString());
                    else {
                        dateTimeLayout.setError("Date and time should not be empty");
                        error = true;
                    }
                } else if (searchMode.equals(getResources().getString(R.string.search_mode_quick))) {
                    // Quick mode needs a chosen option, whose id is sent as quickOption.
                    if (!TextUtils.isEmpty(quickOptionsEdit.getText().toString()))
                        jObj.put("quickOption", (int) quickOptionsEdit.getTag());
                    else {
                        quickOptionsLayout.setError("Quick options should not be empty");
                        error = true;
                    }
                } else {
                    // Range mode needs both ends; the picker has already kept both before now and
                    // the to-date after the from-date.
                    if (!TextUtils.isEmpty(fromDateEdit.getText().toString()))
                        jObj.put("fromDate", fromDateEdit.getText().toString());
                    else {
                        fromDateLayout.setError("From date should not be empty");
                        error = true;
                    }

                    if (!TextUtils.isEmpty(toDateEdit.getText().toString()))
                        jObj.put("toDate", toDateEdit.getText().toString());
                    else {
                        toDateLayout.setError("To date should not be empty");
                        error = true;
                    }
                }
            } else {
                searchModeLayout.setError("Search mode should not be empty");
                error = true;
            }

            if (!TextUtils.isEmpty(viewMode))
                jObj.put("viewMode", (int) viewModeEdit.getTag());
            else {
                viewModeLayout.setError("View mode should not be empty");
                error = true;
            }

            if (!TextUtils.isEmpty(exportType))
                jObj.put("exportTypeId", (int) exportTypeEdit.getTag());
            else {
                exportTypeLayout.setError("Report export type should not be empty");
                error = true;
            }

            // The frequency id goes in as reportFreqId; the frequency text is checked again after
            // the first response to decide on the send-now step.
            if (!TextUtils.isEmpty(frequency))
                jObj.put("reportFreqId", (int) frequencyEdit.getTag());
            else {
                frequencyLayout.setError("Sending Frequency should not be empty");
                error = true;
            }

            // Only the presence of a location is checked here; the request carries Id set to -1,
            // and submitReportWithLocation later removes Id and adds the real locationId.
            if (!TextUtils.isEmpty(location))
                jObj.put("Id", -1);
            else {
                locationLayout.setError("Location should not be empty");
                error = true;
            }

            // Recipients are joined into one comma-separated string: email 1 is required and must
            // be valid, emails 2 and 3 are optional and added only when valid. For example, with
            // addresses A and C in emails 1 and 3 and email 2 blank, the result is "A,C".
            String emails = "";
            if (!TextUtils.isEmpty(email1)) {
                if (Patterns.EMAIL_ADDRESS.matcher(email1Edit.getText().toString().trim()).matches()) {
                    emails = email1;
                } else {
                    email1Layout.setError("Please enter the valid recipient email 1");
                    error = true;
                }
            } else {
                email1Layout.setError("Recipient Email 1 should not be empty");
                error = true;
            }

            // A blank email 2 adds nothing; a filled, valid one is appended after a comma even
            // when email 1 failed, in which case the error flag already blocks sending.
            if (!TextUtils.isEmpty(email2)) {
                if (Patterns.EMAIL_ADDRESS.matcher(email2Edit.getText().toString().trim()).matches()) {
                    emails = emails + "," + email2;
                } else {
                    email2Layout.setError("Please enter the valid recipient email 2");
                    error = true;
                }
            }

            if (!TextUtils.isEmpty(email3)) {
                if (Patterns.EMAIL_ADDRESS.matcher(email3Edit.getText().toString().trim()).matches()) {
                    emails = emails + "," + email3;
                } else {
                    email3Layout.setError("Please enter the valid recipient email 3");
                    error = true;
                }
            }

            // When the quick-option field is empty, quickOption defaults to 1; when it has text
            // but the mode is not quick, no quickOption key is sent.
            if (TextUtils.isEmpty(quickOptionsEdit.getText().toString()))
                jObj.put("quickOption", 1);

            // emailIds is always present, holding "" when no email passed.
            jObj.put("emailIds", emails);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // The flag is autoboxed into the array, and onClick unboxes it with a cast.
        return new Object[] { error, jObj };
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    /**
     * submit a request to the webservice for the Report Search
     *
     * @param request the report search request
     */
    private void submitReport(final JSONObject request) {
        // The network is checked before anything is shown, so an offline submit only shows the
        // retry snackbar in the else branch.
        if (GlobalApp.getInstance().isNetworkAvailable()) {
            // The progress stays up until a response or error arrives; on the "Now" path it is
            // closed by submitReportWithLocation instead.
            showProgress(getResources().getString(R.string.please_wait));
            final ApiClient client = new ApiClient(activity);
            // The request is sent with the current user's access token, and the listener below
            // handles both outcomes.
            client.submitReportRequest(GlobalApp.getInstance().getCurrentUser().getAccessToken(), request,
                    new ResponseListener() {
                        @Override
                        public void onResponse(int requestCode, Object... values) {
                            try {
                                // When the frequency text is "Now", this response is not examined:
                                // the progress stays open and the same request goes straight to
                                // the send-now call, whose response alone is reported; any other
                                // frequency reports this response directly.
                                if (frequencyEdit.getText().toString().equals("Now") && !TextUtils.isEmpty(frequencyEdit.getText().toString().trim())) {
                                    submitReportWithLocation(request);
                                } else {
                                    hideProgress();
                                    // The listener passes its results as varargs, with the Integer
                                    // status code at index 5 and the message at index 6; a failed
                                    // cast here is caught and printed below.
                                    final int errorCode = (Integer) values[5];
                                    final String msg = (String) values[6];

                                    // A code of 1 shows the server message as a toast.
                                    if (errorCode == 1) {
                                        GlobalApp.getInstance().showToast(msg, activity);
                                    } else if (errorCode == -4) {
                                        // A code of -4 is handled as an invalid session: the
                                        // current user is cleared, SplashActivity is opened with
                                        // LOAD_FRAGMENT_FROM_INT set to 2, and this activity
                                        // finishes so the form is not left in the back stack.
                                        GlobalApp.getInstance().showToast(getResources().getString(R.string.session_invalid_error), activity);
                                        final Bundle bundle = new Bundle();
                                        bundle.putInt("LOAD_FRAGMENT_FROM_INT", 2);
                                        GlobalApp.getInstance().setCurrentUser(null);
                                        openActivity(SplashActivity.class, bundle, true);
                                        activity.finish();
                                    } else {
                                        // Any other code shows the server message in a short
                                        // snackbar with no action.
                                        GlobalApp.getInstance().showSnackbar(rootView, msg, Snackbar.LENGTH_SHORT, "", null);
                                    }
                                }
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(final Exception exception) {
                            hideProgress();
                            String msg;
                            // An IOException is reported as a connection problem and every other
                            // failure as a generic error.
                            if (exception instanceof IOException) {
                                msg = getResources().getString(R.string.no_connection_error);
                            } else {
                                msg = getResources().getString(R.string.something_error);
                            }
                            GlobalApp.getInstance().showSnackbar(rootView, msg, Snackbar.LENGTH_SHORT, "", null);

                        }
                    });
        } else {
            // Without a network nothing is sent. The indefinite snackbar's retry action calls
            // dismissSnackbar and then resubmits the same request object.
            GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.no_connection_error),
                    Snackbar.LENGTH_INDEFINITE,
                    getResources().getString(R.string.retry),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            GlobalApp.getInstance().dismissSnackbar();
                            submitReport(request);
                        }
                    });
        }
    }

    /**
     * Send Report with location
     *
     * @param request the report search request
     */
    private void submitReportWithLocation(final JSONObject request) {
        // Second step of a "Now" submit, called from submitReport's response handler while its
        // progress is still showing; the network is checked again before the second call.
        if (GlobalApp.getInstance().isNetworkAvailable()) {
            try {
                // The send-now call takes the same request without reportFreqId and Id, plus
                // locationId from the location tag; the object is changed in place, and a failure
                // while changing it is ignored, so the request goes out as far as it was changed.
                request.remove("reportFreqId");
                request.remove("Id");
                request.put("locationId", (int) locationEdit.getTag());
            } catch (Exception e) {
            }

            final ApiClient client = new ApiClient(activity);
            // Its response is handled exactly as submitReport handles a response for any frequency
            // other than "Now".
            client.sendReportNow(GlobalApp.getInstance().getCurrentUser().getAccessToken(), request,
                    new ResponseListener() {
                        @Override
                        public void onResponse(int requestCode, Object... values) {
                            try {
                                // On the "Now" path, this is where the progress opened in
                                // submitReport closes.
                                hideProgress();
                                final int errorCode = (Integer) values[5];
                                final String msg = (String) values[6];

                                if (errorCode == 1) {
                                    GlobalApp.getInstance().showToast(msg, activity);
                                } else if (errorCode == -4) {
                                    GlobalApp.getInstance().showToast(getResources().getString(R.string.session_invalid_error), activity);
                                    final Bundle bundle = new Bundle();
                                    bundle.putInt("LOAD_FRAGMENT_FROM_INT", 2);
                                    GlobalApp.getInstance().setCurrentUser(null);
                                    openActivity(SplashActivity.class, bundle, true);
                                    activity.finish();
                                } else {
                                    GlobalApp.getInstance().showSnackbar(rootView, msg, Snackbar.LENGTH_SHORT, "", null);
                                }
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(final Exception exception) {
                            // Errors are mapped to messages the same way as in submitReport.
                            hideProgress();
                            String msg;
                            if (exception instanceof IOException) {
                                msg = getResources().getString(R.string.no_connection_error);
                            } else {
                                msg = getResources().getString(R.string.something_error);
                            }
                            GlobalApp.getInstance().showSnackbar(rootView, msg, Snackbar.LENGTH_SHORT, "", null);

                        }
                    });
        } else {
            // The progress that submitReport showed closes here too.
            hideProgress();
            GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.no_connection_error),
                    Snackbar.LENGTH_INDEFINITE,
                    getResources().getString(R.string.retry),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            GlobalApp.getInstance().dismissSnackbar();
                            // The retry starts again at submitReport with this same request
                            // object, so the first request is sent again before this step.
                            submitReport(request);
                        }
                    });
        }
    }


}
