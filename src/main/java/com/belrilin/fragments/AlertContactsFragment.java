/*
 * Shows the alert contacts for a chosen sensor type and alert type, and lets the user open a
 * contact's detail screen or add a new contact. Two read-only fields open single-choice dialogs.
 * Picking a sensor type clears the alert type, and picking an alert type calls loadContacts, which
 * sends both ids (kept in the field tags) with the user's access token and refills the shared
 * contacts list. That same list is handed to the adapter and to AlertContactDetailFragment, and
 * updateEmptyState switches between the empty and list layouts after each response.
 */
package com.belrilin.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrilin.Activities.SplashActivity;
import com.belrilin.Models.AlertContactInfo;
import com.belrilin.Models.AlertInfo;
import com.belrilin.Models.SensorInfo;
import com.belrilin.Utils.ApiClient;
import com.belrilin.adapter.AlertContactAdapter;
import com.belrilin.Interfaces.ResponseListener;
import com.belrilin.Interfaces.VarargsCallback;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;

import java.io.IOException;
import java.util.ArrayList;

public class AlertContactsFragment extends BaseFragment implements View.OnClickListener,View.OnTouchListener, VarargsCallback {
    private final String tag = "AlertContactListFragment";
    private View rootView,emptyLayout,contentLayout;
    private RecyclerView recyclerView;
    private AlertContactAdapter adapter;
    private ImageView backArrow,addButton;
    private TextInputLayout sensorTypeLayout,alertTypeLayout;
    private TextInputEditText sensorTypeField,alertTypeField;
    /**
     * Kept on the fragment instance rather than the view, so results survive the view being
     * rebuilt when the detail screen is popped off the back stack.
     */
    private ArrayList<AlertContactInfo> contacts;
    /**
     * Refilled from GlobalApp each time the alert picker opens, so the dialog indices always match
     * this list.
     */
    public ArrayList<AlertInfo> alertTypes = null;

    public static AlertContactsFragment newInstance() {
        return new AlertContactsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_alert_contacts_list, container, false);
        // Created only once; a second onCreateView after returning from the detail screen reuses
        // the loaded rows.
        if(contacts == null) {
            contacts = new ArrayList<>();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSensorFields(view);
        initContactsView(view);

    }

    private void initSensorFields(View view) {
        // A rebuilt view, e.g. on return from the detail screen, keeps the ids picked on the old one
        Object sensorTypeId = sensorTypeField == null ? 0 : sensorTypeField.getTag();
        Object alertTypeId = alertTypeField == null ? 0 : alertTypeField.getTag();
        sensorTypeLayout = view.findViewById(R.id.ti_sensor_type);
        sensorTypeField = view.findViewById(R.id.et_sensor_type);

        alertTypeLayout = view.findViewById(R.id.ti_alert_type);
        alertTypeField = view.findViewById(R.id.et_alert_type);

        alertTypeField.setOnTouchListener(this);
        sensorTypeField.setOnTouchListener(this);

        // The fields only open pickers, no keyboard input
        sensorTypeField.setInputType(InputType.TYPE_NULL);
        alertTypeField.setInputType(InputType.TYPE_NULL);

        // The tag holds the id of the picked entry
        sensorTypeField.setTag(sensorTypeId);
        alertTypeField.setTag(alertTypeId);
    }

    private void initContactsView(View view) {
        backArrow = view.findViewById(R.id.alert_contacts_back_arrow);
        addButton = view.findViewById(R.id.add_alert_contact);

        emptyLayout = view.findViewById(R.id.alert_contacts_empty_layout);
        contentLayout = view.findViewById(R.id.alert_contacts_layout);
        recyclerView = view.findViewById(R.id.alert_contacts_recycler_view);

        // The fragment is the adapter's callback, so a tapped row arrives in onValues.
        adapter = new AlertContactAdapter(getContext(),this,contacts);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        backArrow.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // Called here as well as after each load so that a rebuilt view shows the rows already
        // held in contacts straight away.
        updateEmptyState();
    }

    private void updateEmptyState() {
        // A null or empty list shows the empty layout and hides the list.
        if(contacts == null || contacts.size() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.alert_contacts_back_arrow:
                fragmentManager.popBackStack();
                break;

            case R.id.add_alert_contact:
                // A null contact opens the detail screen for a new entry; the current list goes
                // along with it.
                switchFragment(R.id.settings_root_layout, AlertContactDetailFragment.newInstance(null,contacts),
                        AlertContactDetailFragment.class.getSimpleName(), true, true);
                break;
        }
    }

    @Override
    public void onValues(Object... values) {
        // Only a non-null first value is acted on, and it must be an AlertContactInfo or the cast
        // fails.
        if(values[0] != null) {
            switchFragment(R.id.settings_root_layout, AlertContactDetailFragment.newInstance((AlertContactInfo)values[0],contacts),
                    AlertContactDetailFragment.class.getSimpleName(), true, true);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Acting only on ACTION_UP opens one dialog per tap instead of one for the down event and
        // another for the up event; returning false leaves the event to the field's own handling.
        if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
            switch (view.getId()) {
                case R.id.et_sensor_type:
                    sensorTypeLayout.setError("");
                    sensorTypeLayout.setErrorEnabled(false);

                    // A new sensor type invalidates the old alert type, so its text and id (tag
                    // back to 0) are cleared before the picker opens.
                    alertTypeField.setText("");
                    alertTypeField.setTag(0);

                    showSensorTypePicker();
                    return false;

                case R.id.et_alert_type:
                    alertTypeLayout.setError("");
                    alertTypeLayout.setErrorEnabled(false);

                    // The alert type can only be picked once a sensor type is shown; otherwise the
                    // error goes on the sensor field instead.
                    if(!TextUtils.isEmpty(sensorTypeField.getText().toString().trim())) {
                        showAlertTypePicker();
                    } else {
                        sensorTypeLayout.setError("Please select the sensor type");
                    }
                    return false;
            }
        }
        return false;
    }

    private void showAlertTypePicker() {
        alertTypes = GlobalApp.getInstance().alerts;
        // A null or empty list shows a toast and opens no dialog.
        if(alertTypes != null && alertTypes.size()>0) {
            final String[] names = new String[alertTypes.size()];
            int selectedIndex = -1;
            // Builds the dialog labels and preselects the one equal to the field's current text;
            // with names [Low, High] and field text High, selectedIndex becomes 1, and with no
            // match it stays -1 so nothing is checked.
            for (int i = 0; i < names.length; i++) {
                names[i] = alertTypes.get(i).getName();
                if(names[i].equals(alertTypeField.getText().toString().trim())) {
                    selectedIndex = i;
                }
            }

            new AlertDialog.Builder(getContext())
                    .setTitle(getResources().getString(R.string.choose_sensor_alert_type))
                    .setSingleChoiceItems(names, selectedIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertTypeField.setText(names[which]);
                            alertTypeField.setTag(alertTypes.get(which).getId());
                            // The tag has to be set before this call because loadContacts reads
                            // both ids from the tags.
                            loadContacts();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            GlobalApp.getInstance().showToast(getResources().getString(R.string.empty_list_error),activity);
        }
    }

    private void showSensorTypePicker() {
        // Labels come from each sensor's description, and the chosen index maps back into the same
        // list for the id.
        final ArrayList<SensorInfo> sensors = GlobalApp.getInstance().sensors;
        final String[] names = new String[sensors.size()];
        int selectedIndex = -1;
            for(int  i =0; i<names.length; i++) {
                names[i] = sensors.get(i).getDescription();
                if(names[i].equals(sensorTypeField.getText().toString().trim())) {
                    selectedIndex = i;
                }
            }

            new AlertDialog.Builder(getContext())
                    .setTitle(getResources().getString(R.string.choose_sensor_type))
                    .setSingleChoiceItems(names, selectedIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sensorTypeField.setText(names[which]);
                            // Picking a sensor type loads nothing; contacts are fetched only after
                            // an alert type is chosen.
                            sensorTypeField.setTag(sensors.get(which).getId());
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
    }

    public void loadContacts() {
        if(GlobalApp.getInstance().isNetworkAvailable()) {
            showProgress(getResources().getString(R.string.please_wait));
            // Both tags are cast to Integer, so they must only ever hold Integer ids or the
            // default 0.
            new ApiClient(activity).getAlertContacts(GlobalApp.getInstance().getCurrentUser().getAccessToken(), (Integer) sensorTypeField.getTag(), (Integer) alertTypeField.getTag(), new ResponseListener() {
                @Override
                public void onResponse(int requestCode, Object... objects) {
                    // The reply can arrive after the fragment has left its activity, when
                    // getResources and the views are no longer usable, so late replies are
                    // dropped.
                    if (AlertContactsFragment.this.isAdded()) {
                        hideProgress();
                        try {
                            // The reply is read as status code, message, then the contact list.
                            int statusCode = (int) objects[0];
                            String message = (String) objects[1];
                            if(contacts == null) {
                                contacts = new ArrayList<>();
                            }
                            // Refilled in place instead of replaced, so the field keeps pointing
                            // at the same list object that was handed to the adapter and the
                            // detail screen.
                            contacts.clear();
                            // If objects[2] is null or not a list, the exception is caught below
                            // and a generic error toast is shown.
                            contacts.addAll((ArrayList<AlertContactInfo>) objects[2]);
                            // Status 1 is success; only a non-empty result is pushed to the
                            // adapter.
                            if (statusCode == 1) {
                                if (contacts != null && contacts.size() > 0) {
                                    if (adapter != null)
                                        adapter.setContacts(contacts);
                                }
                            } else if (statusCode == -4) {
                                // Session expired: drop the user and go back to the splash screen
                                GlobalApp.getInstance().showToast(getResources().getString(R.string.session_invalid_error), activity);
                                Bundle bundle = new Bundle();
                                // SplashActivity receives the int 2 under this key.
                                bundle.putInt("LOAD_FRAGMENT_FROM_INT", 2);
                                GlobalApp.getInstance().setCurrentUser(null);
                                openActivity(SplashActivity.class, bundle, true);
                                activity.finish();
                            } else {
                                GlobalApp.getInstance().showToast(message, activity);
                            }
                        } catch (Exception e) {
                            // Any failure while reading the reply ends here, and the layout is
                            // still updated afterwards.
                            GlobalApp.getInstance().showToast(getResources().getString(R.string.something_error), activity);
                        }
                        // Runs after success, error statuses and caught exceptions alike, so the
                        // visible layout always matches what contacts holds.
                        updateEmptyState();
                    }
                }

                @Override
                public void onError(Exception exception) {
                    if (AlertContactsFragment.this.isAdded()) {
                        hideProgress();
                        String errorResponse = "";
                        // An IOException is reported as a connection problem; any other exception
                        // gets the generic message.
                        if (exception instanceof IOException) {
                            errorResponse = getResources().getString(R.string.no_connection_error);
                        } else {
                            errorResponse = getResources().getString(R.string.something_error);
                        }
                        GlobalApp.getInstance().showSnackbar(rootView, errorResponse, Snackbar.LENGTH_SHORT, "", null);
                    }
                }
            });
        } else {
            // Offline, no request is made; the snackbar stays until Retry, which dismisses it and
            // runs the whole check again.
            GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.no_connection_error), Snackbar.LENGTH_INDEFINITE, getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GlobalApp.getInstance().dismissSnackbar();
                    loadContacts();
                }
            });
        }
    }
}
