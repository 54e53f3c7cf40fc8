/*
 * Shows and edits the current user's auto-refresh setting: an on/off switch plus a minutes field,
 * both filled from the current user held by GlobalApp when the view is created. The minutes field
 * accepts typing only while the switch is on, which is done by moving its input type between
 * numeric and none. Submit sends the trimmed minutes and a 1 or 0 flag through ApiClient. On
 * success the same values are written back onto the current user, the refresh timer is restarted
 * and the screen is popped. Status -4 clears the user and restarts at the splash screen, and any
 * other outcome shows a snackbar.
 */
package com.belrilin.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.belrilin.Activities.SplashActivity;
import com.belrilin.Utils.ApiClient;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;
import com.belrilin.Interfaces.ResponseListener;
import com.belrilin.Interfaces.VarargsCallback;

import java.io.IOException;

public class AutoRefreshFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener, VarargsCallback {

    private final String tag = "ExceptionAlertsFragment";

    private View rootView;
    private ImageView backArrow;
    private SwitchCompat autoRefreshSwitch;
    private TextInputLayout minutesLayout;
    private TextInputEditText minutesInput;
    private Button submitButton;

    /**
     * Reports false to BaseFragment; leaving this screen is done by the arrow, which pops the back
     * stack in onClick.
     */
    @Override public boolean isBackEnabled() {
        return false;
    }

    public static AutoRefreshFragment newInstance() {
        return new AutoRefreshFragment();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.auto_refresh_fragment_layout, container, false);
        return rootView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Call bind views
        bindViews(view);

        // Must run after bindViews, because it writes into the switch and field that bindViews
        // looks up; in the other order these fields would still be null.
        loadSettings();
    }

    /**
     * bind views
     */
    private void bindViews(View view) {
        backArrow = view.findViewById(R.id.auto_refresh_back_arrow);
        autoRefreshSwitch = view.findViewById(R.id.switch_compat_auto_refresh);
        minutesLayout = view.findViewById(R.id.ti_auto_refresh);
        minutesInput = view.findViewById(R.id.et_auto_refresh);
        submitButton = view.findViewById(R.id.auto_refresh_btn_submit);

        // Set on click listeners
        backArrow.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // A touch listener rather than a click listener lets onTouch react to a tap on the field,
        // either warning that the switch is off or turning numeric input on.
        minutesInput.setOnTouchListener(this);
        autoRefreshSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * load settings
     */
    private void loadSettings() {
        // Reads the current user three times and assumes it is non-null; the stored minutes are
        // shown as text, so 15 becomes "15".
        autoRefreshSwitch.setChecked(GlobalApp.getInstance().getCurrentUser().isAutoRefreshOn());
        minutesInput.setText(String.valueOf(GlobalApp.getInstance().getCurrentUser().getAutoRefreshMin()));
        if (!GlobalApp.getInstance().getCurrentUser().isAutoRefreshOn()) {
            // With TYPE_NULL the keyboard treats the field as non-editable; onCheckedChanged and
            // onTouch set it back to TYPE_CLASS_NUMBER once the switch is on.
            minutesInput.setInputType(InputType.TYPE_NULL);
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auto_refresh_back_arrow:
                fragmentManager.popBackStack();
                break;
            case R.id.auto_refresh_btn_submit:
                // Whitespace-only input such as "  " trims to empty and only sets the error label;
                // otherwise the trimmed text goes out as a string with the switch mapped to 1 (on)
                // or 0 (off).
                if(!TextUtils.isEmpty(minutesInput.getText().toString().trim())) {
                    requestAutoRefresh(minutesInput.getText().toString().trim(), autoRefreshSwitch.isChecked() ? 1 : 0);
                } else {
                    minutesLayout.setError(getString(R.string.auto_refresh_minute_error_label));
                }
                break;
        }
    }

    /**
     * request auto refresh
     */
    private void requestAutoRefresh(final String minutes, final int enabled) {
        if (GlobalApp.getInstance().isNetworkAvailable()) {
            // The progress shown here is hidden as the first step of both onResponse and onError,
            // so it clears even when parsing the response throws.
            showProgress(getResources().getString(R.string.please_wait));
            new ApiClient(activity).updateAutoRefresh(GlobalApp.getInstance().getCurrentUser().getAccessToken(), minutes, enabled, new ResponseListener() {
                @Override
                public void onResponse(int requestCode, Object... values) {
                    try {
                        hideProgress();

                        // Response values are positional: index 5 holds the status as an Integer
                        // and index 6 the message. A failed cast or a null status while unboxing
                        // ends in the catch block below, which only prints the stack trace.
                        Integer status = (Integer) values[5];
                        String message = (String) values[6];

                        if(status == 1) {
                            // store the new auto refresh settings
                            GlobalApp.getInstance().getCurrentUser().setAutoRefreshMin(Integer.parseInt(minutes));
                            // The stored values are the ones sent, not values read back from the
                            // response; the flag becomes true only for 1.
                            GlobalApp.getInstance().getCurrentUser().setAutoRefreshOn(enabled == 1);
                            // The same mutated user object is passed back to setCurrentUser, so
                            // whatever that setter does on assignment runs with the new minutes
                            // and flag.
                            GlobalApp.getInstance().setCurrentUser(GlobalApp.getInstance().getCurrentUser());
                            // The timer restarts only after the user has been updated, so the
                            // restart runs after the new settings are in place.
                            GlobalApp.getInstance().startRefreshTimer();

                            // show toast
                            GlobalApp.getInstance().showToast(getString(R.string.auto_refresh_success_label), activity);

                            // go back to previous screen
                            fragmentManager.popBackStack();
                        } else if(status == -4) {
                            // show toast
                            GlobalApp.getInstance().showToast(getResources().getString(R.string.session_invalid_error), activity);

                            // clear the session and restart from the splash screen
                            Bundle args = new Bundle();
                            // The user is cleared before SplashActivity opens with 2 under
                            // LOAD_FRAGMENT_FROM_INT, and the host activity is then finished so
                            // this screen is not left behind.
                            args.putInt("LOAD_FRAGMENT_FROM_INT", 2);
                            GlobalApp.getInstance().setCurrentUser(null);
                            openActivity(SplashActivity.class, args, true);
                            activity.finish();
                        } else {
                            // show snackbar with message
                            GlobalApp.getInstance().showSnackbar(rootView, message, Snackbar.LENGTH_SHORT, "", null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception e) {
                    // IOException maps to the no-connection message and every other exception to
                    // the generic error text.
                    hideProgress();

                    // get error message from exception
                    String errorMessage = e instanceof IOException ? getResources().getString(R.string.no_connection_error) : getResources().getString(R.string.something_error);

                    // show snackbar with message
                    GlobalApp.getInstance().showSnackbar(rootView, errorMessage, Snackbar.LENGTH_SHORT, "", null);
                }
            });
        } else {
            // When offline no request is sent; the long snackbar's Retry dismisses it and calls
            // this method again with the same minutes and flag, which checks the network again.
            GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.no_connection_error), Snackbar.LENGTH_LONG, getString(R.string.retry), new View.OnClickListener() {
                @Override public void onClick(View v) {
                    GlobalApp.getInstance().dismissSnackbar();
                    requestAutoRefresh(minutes, enabled);
                }
            });
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override public boolean onTouch(View v, MotionEvent event) {

        // The keyboard is hidden on every touch event on the field, before the action is checked.
        GlobalApp.getInstance().hideKeyboard(rootView, 0);

        // Only ACTION_UP acts. Both paths return false, so the touch is not consumed and the
        // EditText still handles it as usual.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            if(v.getId() == R.id.et_auto_refresh) {
                // With the switch off, only a toast is shown and the input type stays as it was.
                if (!autoRefreshSwitch.isChecked()) {
                    GlobalApp.getInstance().showToast(getString(R.string.auto_refresh_check_error_label), activity);
                } else {
                    minutesLayout.setError(null);
                    minutesInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                return false;
            }
        }
        return false;
    }

    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        GlobalApp.getInstance().hideKeyboard(rootView, 0);
        // Clears any earlier empty-minutes error. Typed text is kept, and only whether it can be
        // edited changes.
        minutesLayout.setError(null);
        if(isChecked) {
            minutesInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            minutesInput.setInputType(InputType.TYPE_NULL);
        }
    }

    @Override
    public void onValues(Object... values) {

    }
}
