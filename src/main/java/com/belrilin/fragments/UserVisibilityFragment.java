/*
 * Lets the user pick a sensor type and a user, each through a tap-only field and a single-choice
 * dialog, then fetches that user's sensors of that type into a five-column list whose rows carry
 * assigned, email and SMS flags. onViewCreated binds the views and loads the user list. Each pick
 * stores the chosen id in the field's tag, and once both fields have text loadSensorDetails
 * fetches the rows. Submit turns the rows' flags into comma-separated id lists and sends two
 * requests whose shared state fields let checkUpdateComplete hide the single progress indicator
 * after both reply. A -4 reply from any request ends the session.
 */
package com.belrilin.fragments;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilin.Activities.SplashActivity;
import com.belrilin.Models.SensorDetailsInfo;
import com.belrilin.Models.SensorInfo;
import com.belrilin.Models.UserInfo;
import com.belrilin.Utils.ApiClient;
import com.belrilin.adapter.UserVisibilityAdapter;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;
import com.belrilin.Interfaces.ResponseListener;
import com.belrilin.Interfaces.VarargsCallback;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Serves as the click listener for the back arrow and submit button, as the touch listener for
 * both inputs, and as the VarargsCallback handed to the adapter.
 */
public class UserVisibilityFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, VarargsCallback {

    private View rootView;
    private View emptyLayout, contentLayout;
    private ImageView backArrow;
    private TextInputLayout sensorTypeLayout, userNameLayout;
    private TextInputEditText sensorTypeInput, userNameInput;
    private Button submitButton;
    private RecyclerView recyclerView;
    private TextView columnTitle1, columnTitle2, columnTitle3, columnTitle4, columnTitle5;
    private TextView emptyText;
    /**
     * Created in bindViews with sensorDetails, which is still null then; the rows arrive later
     * through setSensors.
     */
    private UserVisibilityAdapter sensorAdapter = null;
    /**
     * Taken from the GlobalApp singleton each time the sensor type dialog opens; the dialog's
     * click handler indexes into it by the chosen position.
     */
    ArrayList<SensorInfo> sensors;
    /**
     * Null until the loadUsers reply arrives, and showUserDialog only shows an error toast while
     * it is null or empty.
     */
    private ArrayList<UserInfo> users;
    private String userName = "";
    /**
     * The rows for the current sensor type and user. Every loadSensorDetails reply replaces it,
     * and submit reads its flags.
     */
    private ArrayList<SensorDetailsInfo> sensorDetails;
    private final String tag = "UserVisibilityFragment";
    // Request states: 0 = finished, 1 = running, 2 = failed
    private int sensorUpdateState = 0, userUpdateState = 0;

    public static UserVisibilityFragment newInstance() {
        return new UserVisibilityFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept because every snackbar in this fragment is anchored to it.
        rootView = inflater.inflate(R.layout.user_visibility_fragment_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Runs after bindViews because the reply handler calls updateVisibility, which needs
        // emptyLayout and contentLayout.
        loadUsers();
    }

    private void bindViews(View view) {
        sensorTypeLayout = (TextInputLayout) view.findViewById(R.id.ti_sensor_type);
        sensorTypeInput = (TextInputEditText) view.findViewById(R.id.et_sensor_type);
        userNameLayout = (TextInputLayout) view.findViewById(R.id.ti_user_name);
        userNameInput = (TextInputEditText) view.findViewById(R.id.et_user_name);
        submitButton = (Button) view.findViewById(R.id.btn_submit);
        emptyText = (TextView) view.findViewById(R.id.user_visibility_empty_text);
        backArrow = (ImageView) view.findViewById(R.id.user_visibility_back_arrow);
        emptyLayout = view.findViewById(R.id.user_visibility_empty_layout);
        contentLayout = view.findViewById(R.id.user_visibility_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.user_visibility_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVerticalScrollBarEnabled(false);
        sensorAdapter = new UserVisibilityAdapter(getContext(), this, sensorDetails);
        recyclerView.setAdapter(sensorAdapter);
        columnTitle1 = (TextView) view.findViewById(R.id.text_1);
        columnTitle2 = (TextView) view.findViewById(R.id.text_2);
        columnTitle3 = (TextView) view.findViewById(R.id.text_3);
        columnTitle4 = (TextView) view.findViewById(R.id.text_4);
        columnTitle5 = (TextView) view.findViewById(R.id.text_5);
        columnTitle1.setTypeface(null, Typeface.BOLD);
        columnTitle2.setTypeface(null, Typeface.BOLD);
        columnTitle3.setTypeface(null, Typeface.BOLD);
        columnTitle4.setTypeface(null, Typeface.BOLD);
        columnTitle5.setTypeface(null, Typeface.BOLD);
        columnTitle1.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
        columnTitle2.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
        columnTitle3.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
        columnTitle4.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
        columnTitle5.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
        columnTitle1.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        columnTitle2.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        columnTitle3.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        columnTitle4.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        columnTitle5.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        // The string array must hold at least five titles, or the indexing below throws.
        String[] titles = getResources().getStringArray(R.array.user_visibility_title);
        columnTitle1.setText(titles[0]);
        columnTitle2.setText(titles[1]);
        columnTitle3.setText(titles[2]);
        columnTitle4.setText(titles[3]);
        columnTitle5.setText(titles[4]);
        backArrow.setOnClickListener(this);
        // The pickers open from touch rather than click; onTouch reacts on the finger lift.
        userNameInput.setOnTouchListener(this);
        sensorTypeInput.setOnTouchListener(this);
        submitButton.setOnClickListener(this);
        // TYPE_NULL keeps the soft keyboard from typing into these fields, so their text changes
        // only through the dialogs.
        userNameInput.setInputType(InputType.TYPE_NULL);
        sensorTypeInput.setInputType(InputType.TYPE_NULL);
        // Both tags start as Integer 0, so the int casts in submitChanges and the toString calls
        // in validateAndAssign work before anything is picked.
        sensorTypeInput.setTag(0);
        userNameInput.setTag(0);
        // No rows are loaded yet at this point, so the empty layout is shown.
        updateVisibility();
    }

    /**
     * Shows the content only when there is at least one row; a null or empty list shows the empty
     * layout. INVISIBLE keeps each hidden layout's space.
     */
    private void updateVisibility() {
        if (sensorDetails != null && sensorDetails.size() > 0) {
            emptyLayout.setVisibility(View.INVISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // Each list joins sensor ids in row order with commas and no trailing comma. For
                // example, rows with ids 4, 7 and 9 where only 4 and 9 are assigned give ids
                // "4,9". A list stays "" when no row has its flag.
                String ids = "";
                String emailIds = "";
                String smsIds = "";
                if (sensorDetails != null && sensorDetails.size() > 0) {
                    for (int i = 0; i < sensorDetails.size(); i++) {
                        SensorDetailsInfo info = sensorDetails.get(i);
                        // The three checks are independent, so one row's id can land in all three
                        // lists.
                        if (info.isAssigned()) {
                            String id = String.valueOf(info.getSensorId());
                            if (TextUtils.isEmpty(ids))
                                ids = id;
                            else
                                ids = ids + "," + id;
                        }
                        if (info.isEmailEnabled()) {
                            String id = String.valueOf(info.getSensorId());
                            if (TextUtils.isEmpty(emailIds))
                                emailIds = id;
                            else
                                emailIds = emailIds + "," + id;
                        }
                        if (info.isSmsEnabled()) {
                            String id = String.valueOf(info.getSensorId());
                            if (TextUtils.isEmpty(smsIds))
                                smsIds = id;
                            else
                                smsIds = smsIds + "," + id;
                        }
                    }
                    // Runs even when all three lists are empty, so a submit with no flags set
                    // still sends empty id strings.
                    submitChanges(ids, emailIds, smsIds);
                } else {
                    // Reached when no rows have been loaded, or the last reply left the list
                    // empty.
                    GlobalApp.getInstance().showToast("No list is there to update", activity);
                }
                break;
            case R.id.user_visibility_back_arrow:
                fragmentManager.popBackStack();
                break;
        }
    }

    /**
     * Starts both updates under one progress indicator. The sensor update gets both tags plus the
     * assigned ids, and the alert update gets only the user tag plus the email and SMS ids.
     */
    private void submitChanges(final String ids, final String emailIds, final String smsIds) {
        if (GlobalApp.getInstance().isNetworkAvailable()) {
            showProgress(getString(R.string.please_wait));
            // The tags hold the Integer ids set by the dialogs, or the initial 0 if nothing was
            // picked.
            updateSensorAssignments((int) sensorTypeInput.getTag(), (int) userNameInput.getTag(), ids);
            updateNotificationSettings((int) userNameInput.getTag(), emailIds, smsIds);
        } else {
            // Offline: no request is sent. An indefinite snackbar offers a retry instead.
            GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.no_connection_error), Snackbar.LENGTH_INDEFINITE, getResources().getString(R.string.retry),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideProgress();
                            // The retry goes through the network check again, so it can show the
                            // same snackbar once more.
                            submitChanges(ids, emailIds, smsIds);
                        }
                    });
        }
    }

    /**
     * Marks the sensor request running, posts the ids, and ends by calling checkUpdateComplete.
     * The reply leaves sensorUpdateState at 0 only when the response code is 1.
     */
    private void updateSensorAssignments(int sensorTypeId, int userId, String sensorIds) {
        sensorUpdateState = 1;
        ApiClient apiClient = new ApiClient(activity);
        apiClient.updateUserSensors(GlobalApp.getInstance().getCurrentUser().getAccessToken(), sensorTypeId, sensorIds, userId, new ResponseListener() {
            @Override
            public void onResponse(int requestCode, Object... values) {
                // Counts as failed until the reply's code reads 1.
                sensorUpdateState = 2;
                if (isAdded()) {
                    try {
                        // This reply carries its code and message at indices 5 and 6. A wrong type
                        // or a short array lands in the catch, which leaves the state at 2.
                        int responseCode = (int) values[5];
                        String message = (String) values[6];
                        if (responseCode == 1) {
                            sensorUpdateState = 0;
                        } else if (responseCode == -4) //Invalid Session
                        {
                            // Session expired: shows a toast, clears the current user, opens
                            // SplashActivity with LOAD_FRAGMENT_FROM_INT set to 2, and finishes
                            // the hosting activity.
                            GlobalApp.getInstance().showToast(getResources().getString(R.string.session_invalid_error), activity);
                            Bundle args = new Bundle();
                            args.putInt("LOAD_FRAGMENT_FROM_INT", 2);
                            GlobalApp.getInstance().setCurrentUser(null);
                            openActivity(SplashActivity.class, args, true);
                            activity.finish();
                        } else {
                            // Any other code shows the server's message, and the state stays 2.
                            GlobalApp.getInstance().showToast(message, activity);
                        }
                    } catch (Exception e) {
                        GlobalApp.getInstance().showToast(getResources().getString(R.string.something_error), activity);
                    }
                }
                // Runs even when isAdded() is false, so the state change is still counted towards
                // hiding the progress indicator.
                checkUpdateComplete();
            }

            @Override
            public void onError(Exception exception) {
                // Still marks the request failed when detached, but the snackbar is built only
                // while attached, since getResources needs an attached fragment.
                sensorUpdateState = 2;
                if (isAdded()) {
                    // An IOException gets the no-connection text; any other exception gets the
                    // generic error text.
                    String msg = (exception instanceof IOException) ? getResources().getString(R.string.no_connection_error) : getResources().getString(R.string.something_error);
                    GlobalApp.getInstance().showSnackbar(rootView, msg, Snackbar.LENGTH_SHORT, "", null);
                }
                checkUpdateComplete();
            }
        });
    }

    /**
     * Mirrors updateSensorAssignments for the email and SMS alert lists, tracking its progress in
     * userUpdateState instead.
     */
    private void updateNotificationSettings(int userId, String emailIds, String smsIds) {
        userUpdateState = 1;
        ApiClient apiClient = new ApiClient(activity);
        apiClient.updateUserAlerts(GlobalApp.getInstance().getCurrentUser().getAccessToken(), userId, emailIds, smsIds, new ResponseListener() {
            @Override
            public void onResponse(int requestCode, Object... values) {
                // Same rule as the sensor update: the state stays 2 unless the code is 1.
                userUpdateState = 2;
                if (isAdded()) {
                    try {
                        // Same reply layout as the sensor update, with code and message at indices
                        // 5 and 6.
                        int responseCode = (int) values[5];
                        String message = (String) values[6];
                        if (responseCode == 1) {
                            userUpdateState = 0;
                        } else if (responseCode == -4) //Invalid Session
                        {
                            // Same session-expiry handling as in updateSensorAssignments.
                            GlobalApp.getInstance().showToast(getResources().getString(R.string.session_invalid_error), activity);
                            Bundle args = new Bundle();
                            args.putInt("LOAD_FRAGMENT_FROM_INT", 2);
                            GlobalApp.getInstance().setCurrentUser(null);
                            openActivity(SplashActivity.class, args, true);
                            activity.finish();
                        } else {
                            GlobalApp.getInstance().showToast(message, activity);
                        }
                    } catch (Exception e) {
                        GlobalApp.getInstance().showToast(getResources().getString(R.string.something_error), activity);
                    }
                }
                // Whichever of the two replies comes second is the one that hides the progress
                // indicator.
                checkUpdateComplete();
            }

            @Override
            public void onError(Exception exception) {
                userUpdateState = 2;
                if (isAdded()) {
                    String msg = (exception instanceof IOException) ? getResources().getString(R.string.no_connection_error) : getResources().getString(R.string.something_error);
                    GlobalApp.getInstance().showSnackbar(rootView, msg, Snackbar.LENGTH_SHORT, "", null);
                }
                checkUpdateComplete();
            }
        });
    }

    /**
     * Acts only once neither request is in state 1. Finished (0) and failed (2) both count as
     * done; the success toast is shown only when neither failed. If this runs after only one
     * reply, while the other request is still 1, it does nothing.
     */
    private void checkUpdateComplete() {
        if ((sensorUpdateState == 0 || sensorUpdateState == 2) && (userUpdateState == 0 || userUpdateState == 2)) {
            // Hides progress even when a request failed, because each failure already gets its own
            // message from its handler while attached.
            hideProgress();
            if (sensorUpdateState != 2 && userUpdateState != 2)
            {
                if (sensorUpdateState == 0 || userUpdateState == 0)
                {
                    GlobalApp.getInstance().showToast("Updated Successfully..", activity);
                }
            }
        }
    }

    /**
     * Opens a picker when the finger lifts over either input. Returning false lets the field go on
     * handling the touch itself.
     */
    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                final int id = view.getId();
                if (id == R.id.et_sensor_type) {
                    // Snapshots the current user field text on either touch.
                    userName = userNameInput.getText().toString().trim();
                    // Clears the previous error before the new pick is validated.
                    sensorTypeLayout.setError("");
                    showSensorTypeDialog();
                    break;
                } else if (id == R.id.et_user_name) {
                    userName = userNameInput.getText().toString().trim();
                    userNameLayout.setError("");
                    // The user picker opens only after a sensor type has been chosen; otherwise
                    // the sensor type field is marked instead.
                    if (!TextUtils.isEmpty(sensorTypeInput.getText().toString()))
                    {
                        showUserDialog();
                    }
                    else
                    {
                        sensorTypeLayout.setError("Sensor type should not be empty");
                    }
                    break;
                }
                // Touches on any other view are ignored.
                break;
        }
        return false;
    }

    /**
     * Builds a single-choice dialog of sensor descriptions. Choosing one sets the field text and
     * tag and then tries to load rows.
     */
    private void showSensorTypeDialog() {
        sensors = GlobalApp.getInstance().sensors;
        if (sensors != null && sensors.size() > 0) {
            final String[] descriptions = new String[sensors.size()];
            // -1 checks no item. Otherwise the item matching the current text is checked, and with
            // duplicate descriptions the last match wins. For example, text "Temp" with
            // descriptions ["Humidity", "Temp"] checks index 1.
            int index = -1;
            for (int i = 0; i < sensors.size(); i++) {
                descriptions[i] = sensors.get(i).getDescription();
                if (descriptions[i].equals(sensorTypeInput.getText().toString().trim()))
                    index = i;
            }
            final int selectedIndex = index;
            new AlertDialog.Builder(getContext()).setTitle(getString(R.string.choose_sensor_type))
                    .setSingleChoiceItems(descriptions, selectedIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sensorTypeInput.setText(descriptions[which]);
                            // The tag takes the sensor's id, which later becomes sensorTypeId for
                            // loading and submitting.
                            sensorTypeInput.setTag(sensors.get(which).getId());
                            // Loads rows if a user is already chosen; otherwise it marks the user
                            // field with an error.
                            validateAndAssign();
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            // Reached when the shared sensor list is null or empty.
            GlobalApp.getInstance().showToast(getString(R.string.something_error), activity);
        }
    }

    /**
     * Checks both fields and, only if both have text, fetches rows for the two tagged ids. Each
     * empty field gets its own error, so both can show at once.
     */
    private void validateAndAssign()
    {
        boolean skip = false;
        // A tag of 0 gives "0", which is not empty, so for an untouched field only the text check
        // fails.
        if (TextUtils.isEmpty(sensorTypeInput.getText().toString().trim()) || TextUtils.isEmpty(sensorTypeInput.getTag().toString())) {
            sensorTypeLayout.setError("Sensor type should not be empty");
            skip = true;
        }
        if (TextUtils.isEmpty(userNameInput.getText().toString().trim())) {
            userNameLayout.setError("User should not be empty");
            skip = true;
        }

        if (!skip) {
            // The user input's tag holds the id of the selected user
            loadSensorDetails(Integer.valueOf(sensorTypeInput.getTag().toString()), Integer.valueOf(userNameInput.getTag().toString()));
        }
    }

    /**
     * Same pattern as showSensorTypeDialog, but built from the users list that loadUsers fetched.
     */
    private void showUserDialog() {
        if (users != null && users.size() > 0) {
            final String[] userNames = new String[users.size()];
            int index = -1;
            for (int i = 0; i < userNames.length; i++) {
                userNames[i] = users.get(i).getUser();
                if (userNames[i].equals(userNameInput.getText().toString().trim()))
                    index = i;
            }
            final int selectedIndex = index;
            new AlertDialog.Builder(getContext()).setTitle(getResources().getString(R.string.choose_user_name_label))
                    .setSingleChoiceItems(userNames, selectedIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            userNameInput.setText(userNames[which]);
                            // The tag takes the user's id, which is used as userId by both the row
                            // load and the two updates.
                            userNameInput.setTag(users.get(which).getUserId());
                            validateAndAssign();
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            GlobalApp.getInstance().showToast(getString(R.string.something_error), activity);
        }
    }


    /**
     * Fetches the rows for a sensor type and user, then refreshes the adapter and the layouts. Its
     * offline path offers a retry with the same ids.
     */
    private void loadSensorDetails(final int sensorTypeId, final int userId) {
        if (GlobalApp.getInstance().isNetworkAvailable()) {
            showProgress(getResources().getString(R.string.please_wait));
            ApiClient apiClient = new ApiClient(activity);
            apiClient.getUserSensors(GlobalApp.getInstance().getCurrentUser().getAccessToken(), sensorTypeId, userId, new ResponseListener() {
                @Override
                public void onResponse(int requestCode, Object... values) {
                    try {
                        // Progress is hidden first, so it goes away even if the parsing below
                        // throws.
                        hideProgress();
                        // Load replies carry code, message and list at indices 0, 1 and 2.
                        int responseCode = (int) values[0];
                        String message = (String) values[1];
                        // The old list is cleared, then replaced by the reply's list whatever the
                        // code, so a failing reply can leave an empty or null list.
                        if (sensorDetails != null)
                            sensorDetails.clear();
                        sensorDetails = (ArrayList<SensorDetailsInfo>) values[2];
                        if (responseCode == 1) {

                        } else if (responseCode == -4) //Invalid Session
                        {
                            GlobalApp.getInstance().showToast(getResources().getString(R.string.session_invalid_error), activity);
                            Bundle args = new Bundle();
                            args.putInt("LOAD_FRAGMENT_FROM_INT", 2);
                            GlobalApp.getInstance().setCurrentUser(null);
                            openActivity(SplashActivity.class, args, true);
                            activity.finish();
                        } else {
                            GlobalApp.getInstance().showSnackbar(rootView, message, Snackbar.LENGTH_SHORT, "", null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after the catch as well, so the adapter and layouts always follow
                    // whatever list sensorDetails holds now.
                    if (sensorAdapter != null) {
                        sensorAdapter.setSensors(sensorDetails);
                    }
                    updateVisibility();
                }

                @Override
                public void onError(Exception exception) {
                    // On a transport error sensorDetails is left as it was, and only a message is
                    // shown.
                    hideProgress();
                    String msg = (exception instanceof IOException) ? getResources().getString(R.string.no_connection_error) : getResources().getString(R.string.something_error);
                    GlobalApp.getInstance().showSnackbar(rootView, msg, Snackbar.LENGTH_SHORT, "", null);
                }
            });
        } else {
            GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.no_connection_error), Snackbar.LENGTH_INDEFINITE, getResources().getString(R.string.retry),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideProgress();
                            // The retry dismisses its snackbar and repeats the load with the same
                            // ids captured from the first call.
                            GlobalApp.getInstance().dismissSnackbar();
                            loadSensorDetails(sensorTypeId, userId);
                        }
                    });
        }
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    /**
     * Fetches the users offered by the user picker. It does not touch the sensor list.
     */
    public void loadUsers() {
        if (GlobalApp.getInstance().isNetworkAvailable()) {
            showProgress(getResources().getString(R.string.please_wait));
            ApiClient apiClient = new ApiClient(activity);
            apiClient.getUsers(GlobalApp.getInstance().getCurrentUser().getAccessToken(), new ResponseListener() {
                @Override
                public void onResponse(int requestCode, Object... values) {
                    try {
                        hideProgress();
                        int responseCode = (int) values[0];
                        String message = (String) values[1];
                        if (users == null) {
                            users = new ArrayList<>();
                        }
                        // users takes the reply's list whatever the code, so showUserDialog later
                        // works with whatever the server sent, possibly null.
                        users = (ArrayList<UserInfo>) values[2];
                        if (responseCode == 1) {

                        } else if (responseCode == -4) //Invalid Session
                        {
                            GlobalApp.getInstance().showToast(getResources().getString(R.string.session_invalid_error), activity);
                            Bundle args = new Bundle();
                            args.putInt("LOAD_FRAGMENT_FROM_INT", 2);
                            GlobalApp.getInstance().setCurrentUser(null);
                            openActivity(SplashActivity.class, args, true);
                            activity.finish();
                        } else {
                            GlobalApp.getInstance().showSnackbar(rootView, message, Snackbar.LENGTH_SHORT, "", null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Visibility depends on sensorDetails, not users, so the empty layout stays
                    // until rows are loaded.
                    updateVisibility();
                }

                @Override
                public void onError(Exception exception) {
                    hideProgress();
                    String msg = (exception instanceof IOException) ? getResources().getString(R.string.no_connection_error) : getResources().getString(R.string.something_error);
                    GlobalApp.getInstance().showSnackbar(rootView, msg, Snackbar.LENGTH_SHORT, "", null);
                }
            });
        } else {
            // Offline: shows an indefinite snackbar whose retry calls loadUsers again.
            GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.no_connection_error), Snackbar.LENGTH_INDEFINITE, getResources().getString(R.string.retry),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideProgress();
                            GlobalApp.getInstance().dismissSnackbar();
                            loadUsers();
                        }
                    });
        }
    }

    @Override
    public void onValues(Object... data) {

    }
}
