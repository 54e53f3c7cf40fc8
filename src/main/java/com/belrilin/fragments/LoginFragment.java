/*
 * Shows a login form for account number, username and password, and prefills it from stored
 * credentials when the saved remember-me flag is true. A debounced tap on the login button checks
 * that no field is empty, parses the account number and passes all three values to
 * ApiClient.login. The response listener then does one of three things: it stores the user
 * globally, saves or clears the credentials and opens the dashboard in a fresh task; or it offers
 * a dialog that retries with forceRemote set; or it shows the server message. Touching a field
 * clears its error, and the three text links open InfoActivity with different LOAD_INFO_FRAGMENT
 * values.
 */
package com.belrilin.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrilin.Activities.DashboardActivity;
import com.belrilin.Activities.InfoActivity;
import com.belrilin.Models.UserInfo;
import com.belrilin.Utils.ApiClient;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;
import com.belrilin.Interfaces.ResponseListener;

import java.io.IOException;

/**
 * {@link Fragment} for User to Login
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    private final String TAG = LoginFragment.class.getSimpleName();

    private TextView termsView, aboutUsView, contactUsView;
    private View rootView;
    private Button loginButton;
    private CheckBox rememberMeBox;
    private TextInputLayout accountNoLayout, usernameLayout, passwordLayout;
    private TextInputEditText accountNoField, usernameField, passwordField;
    /**
     * Time of the last handled click on the remote-session dialog, taken from
     * SystemClock.elapsedRealtime; presses within 1000 ms of it are ignored, so one dialog cannot
     * start two forced logins.
     */
    private long lastRemoteDialogClickTime = 0;

    public LoginFragment() {
        // Required empty public constructor
    }

    /**
     * Returns a new instance of {@link LoginFragment}
     */
    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onClick hides the keyboard through it and login anchors its
        // snackbars to it.
        rootView = inflater.inflate(R.layout.login_fragment_layout, container, false);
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
        accountNoLayout = (TextInputLayout) rootView.findViewById(R.id.ti_account_no_field);
        usernameLayout = (TextInputLayout) rootView.findViewById(R.id.ti_username_field);
        passwordLayout = (TextInputLayout) rootView.findViewById(R.id.ti_password_field);
        accountNoField = (TextInputEditText) rootView.findViewById(R.id.et_account_no_field);
        usernameField = (TextInputEditText) rootView.findViewById(R.id.et_username_field);
        passwordField = (TextInputEditText) rootView.findViewById(R.id.et_password_field);
        loginButton = (Button) rootView.findViewById(R.id.btn_login);
        termsView = (TextView) rootView.findViewById(R.id.tv_terms);
        aboutUsView = (TextView) rootView.findViewById(R.id.tv_about_us);
        contactUsView = (TextView) rootView.findViewById(R.id.tv_contact_us);
        rememberMeBox = (CheckBox) rootView.findViewById(R.id.cb_remember_me);

        termsView.setOnClickListener(this);
        aboutUsView.setOnClickListener(this);
        contactUsView.setOnClickListener(this);
        accountNoField.setOnTouchListener(this);
        usernameField.setOnTouchListener(this);
        passwordField.setOnTouchListener(this);
        loginButton.setOnClickListener(this);

        // The returned array is read by position: 0 is the remember-me flag, 1 the account number
        // as an int, 2 the username and 3 the password; each cast throws ClassCastException if the
        // stored type differs.
        Object[] objects = GlobalApp.getInstance().getPrefsManager().getCredentials();
        rememberMeBox.setChecked((boolean) objects[0]);
        // Fields are filled only when the flag is true; login saves blanks when the box is
        // unchecked, so the next visit starts with an empty form.
        if ((boolean) objects[0]) {
            accountNoField.setText(String.valueOf((int) objects[1]));
            usernameField.setText((String) objects[2]);
            passwordField.setText((String) objects[3]);
        }
    }

    @Override
    public void onClick(View view) {
        // Debounce: a click within 1000 ms of the previous handled one is dropped, e.g. clicks at
        // 5000 and 5600 ms run only the first. lastTime moves only for accepted clicks, so the
        // window counts from the last click that ran.
        if (SystemClock.elapsedRealtime() - lastTime < 1000L) {
            return;
        }
        lastTime = SystemClock.elapsedRealtime();
        GlobalApp.getInstance().hideKeyboard(rootView, 0);
        switch (view.getId()) {
            case R.id.btn_login:
                // validateInputs returns true when any field is empty, so this branch runs only
                // when all three fields have non-blank text.
                if (!validateInputs()) {
                    // -1 marks a failed parse. Text such as "99999999999" overflows int, throws
                    // NumberFormatException and ends in the account-number toast, and a typed "-1"
                    // takes that same path.
                    int accountNo = -1;
                    try {
                        accountNo = Integer.parseInt(accountNoField.getText().toString());
                    } catch (Exception e) {
                        // Invalid number, handled below
                    }

                    if (accountNo != -1) {
                        // The values are trimmed as validateInputs measured them; a click always
                        // starts with forceRemote false, and only the dialog's OK button sends
                        // true.
                        login(usernameField.getText().toString().trim(), passwordField.getText().toString().trim(),
                                accountNo, false);
                    } else {
                        GlobalApp.getInstance().showToast(getString(R.string.error_account_no), activity);
                    }
                } else {
                    GlobalApp.getInstance().showToast(getString(R.string.error_input), activity);
                }
                break;

            case R.id.tv_about_us:
                Bundle bundle = new Bundle();
                // InfoActivity receives LOAD_INFO_FRAGMENT; about-us sends 4, contact-us 5 and
                // terms 3.
                bundle.putInt("LOAD_INFO_FRAGMENT", 4);
                openActivity(InfoActivity.class, bundle, false);
                break;

            case R.id.tv_contact_us:
                bundle = new Bundle();
                bundle.putInt("LOAD_INFO_FRAGMENT", 5);
                openActivity(InfoActivity.class, bundle, false);
                break;

            case R.id.tv_terms:
                bundle = new Bundle();
                bundle.putInt("LOAD_INFO_FRAGMENT", 3);
                openActivity(InfoActivity.class, bundle, false);
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Errors are cleared only on ACTION_UP, so a tap clears a field's error once rather than
        // on every move event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (view.getId()) {
                case R.id.et_account_no_field:
                    accountNoLayout.setError(null);
                    break;

                case R.id.et_username_field:
                    usernameLayout.setError(null);
                    break;

                case R.id.et_password_field:
                    passwordLayout.setError(null);
                    break;
            }
        }
        // Returning false leaves the touch unconsumed, so the text field still handles it normally
        // and takes focus.
        return false;
    }

    /**
     * Validates the input fields of the form
     *
     * @return - boolean
     */
    private boolean validateInputs() {
        // Every empty field gets its own error, because the checks don't stop at the first
        // failure; e.g. only the password blank sets passwordLayout's error and returns true.
        boolean inputError = false;
        String accountNo = accountNoField.getText().toString().trim();
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();

        if (accountNo.length() <= 0) {
            accountNoLayout.setError(getString(R.string.error_account_no));
            inputError = true;
        }

        if (username.length() <= 0) {
            usernameLayout.setError(getString(R.string.error_username));
            inputError = true;
        }

        if (password.length() <= 0) {
            passwordLayout.setError(getString(R.string.error_password));
            inputError = true;
        }

        return inputError;
    }

    /**
     * Opens the given activity in a new task, clearing the existing one
     *
     * @param cls - Class
     */
    private void openActivityAsNewTask(Class cls) {
        Intent intent = new Intent(getContext(), cls);
        // NEW_TASK together with CLEAR_TASK removes the existing task's activities, so Back from
        // the dashboard does not return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Login User
     *
     * @param username     - String
     * @param password     - String
     * @param accountNo    - int
     * @param forceRemote  - boolean
     */
    private void login(final String username, final String password, final int accountNo, final boolean forceRemote) {
        // Any earlier snackbar, such as the offline retry prompt, is dismissed before a new
        // attempt.
        GlobalApp.getInstance().dismissSnackbar();
        if (GlobalApp.getInstance().isNetworkAvailable()) {
            showProgress(getString(R.string.please_wait));
            ApiClient apiClient = new ApiClient(getContext());
            apiClient.login(username, password, accountNo, forceRemote, new ResponseListener() {
                @Override
                public void onResponse(int requestCode, Object... values) {
                    // The response can arrive after the fragment has been detached; without this
                    // guard, getString and the view calls below would run with no host.
                    if (isAdded()) {
                        hideProgress();
                        try {
                            // Response values are positional: 0 is the int status, 1 the message,
                            // and 2 a UserInfo read only on status 1. A failed cast is caught
                            // below and only printed.
                            int loginStatus = (int) values[0];
                            String message = (String) values[1];

                            if (loginStatus == 1) {
                                UserInfo userInfo = (UserInfo) values[2];
                                GlobalApp.getInstance().setCurrentUser(userInfo);
                                // The box is read when the response arrives, not at click time;
                                // unchecked stores an empty username and password and account 0.
                                if (rememberMeBox.isChecked()) {
                                    GlobalApp.getInstance().getPrefsManager().saveCredentials(rememberMeBox.isChecked(),
                                       username, accountNo, password);
                                } else {
                                    GlobalApp.getInstance().getPrefsManager().saveCredentials(rememberMeBox.isChecked(), "",
                                            0, "");
                                }
                                openActivityAsNewTask(DashboardActivity.class);
                            } else if (loginStatus == -2) {
                                hideProgress();
                                // The server message is extended with the session_remote_active
                                // text before the OK/Cancel dialog shows it.
                                message += getString(R.string.session_remote_active);
                                showDialog(message, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (SystemClock.elapsedRealtime() - lastRemoteDialogClickTime < 1000L) {
                                            return;
                                        }
                                        lastRemoteDialogClickTime = SystemClock.elapsedRealtime();
                                        // Both dialog buttons share this listener; only the
                                        // positive one retries, with forceRemote true, while
                                        // Cancel just closes the dialog.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            login(username, password, accountNo, true);
                                        }
                                    }
                                });
                            } else {
                                hideProgress();
                                GlobalApp.getInstance().showSnackbar(rootView,
                                        message, Snackbar.LENGTH_SHORT, "", null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (isAdded()) {
                        // An IOException maps to the no-connection text, and any other exception
                        // to the generic error.
                        String message = e instanceof IOException ? getString(R.string.no_connection_error)
                                : getString(R.string.something_error);
                        GlobalApp.getInstance().showSnackbar(rootView, message, Snackbar.LENGTH_SHORT,
                                "", null);
                        hideProgress();
                    }
                }
            });
        } else {
            // With no network, an indefinite snackbar appears; Retry reruns login with the same
            // four arguments, so the network check happens again.
            GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.no_connection_error), Snackbar.LENGTH_INDEFINITE,
                    getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            login(username, password, accountNo, forceRemote);
                        }
                    });
        }
    }

    /**
     * Shows a Dialog with OK/Cancel options
     */
    private void showDialog(String message, DialogInterface.OnClickListener dialogListener) {
        // One listener serves both buttons, so callers tell them apart by the which argument.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message)
                .setPositiveButton("OK", dialogListener)
                .setNegativeButton("Cancel", dialogListener)
                .create()
                .show();
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }
}
