/*
 * Shows the signed-in user's profile: after binding the text views, it requests the profile from
 * the server through ApiClient with the current user's access token and fills the views when the
 * request succeeds. A response code of 1 fills the fields, -4 clears the current user, opens
 * SplashActivity with LOAD_FRAGMENT_FROM_INT set to 2 and finishes this activity, and any other
 * code shows the server's message as a toast. When offline, an indefinite snackbar offers Retry,
 * which calls loadUserProfile again. The edit icon opens UserEditProfileFragment for the current
 * user, limited to one tap per second.
 */
package com.belrilin.fragments;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilin.Activities.SplashActivity;
import com.belrilin.Utils.ApiClient;
import com.belrilin.Utils.CustomAppBarLayoutBehaviour;
import com.belrilin.Interfaces.ResponseListener;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;

import java.io.IOException;

public class UserProfileFragment extends  BaseFragment implements View.OnClickListener {
    private final String tag = "UserProfileFrag";
    private View rootView;
    private TextView accountNumberText, roleNameText, userNameText, emailText, mobileNoText, alternateMobileNoText, phoneNoText, addressText,cityText, countryText, timeZoneText;
    private ImageView editImage;

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    public static Fragment newInstance() {
        return new UserProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // The request starts only after bindViews, because its callbacks write into the text views
        // that bindViews finds.
        loadUserProfile();
    }

    private void bindViews(View view) {
        editImage = (ImageView) view.findViewById(R.id.user_profile_edit_image);
        accountNumberText = (TextView) view.findViewById(R.id.tv_account_number);
        roleNameText = (TextView) view.findViewById(R.id.tv_role_name);
        userNameText = (TextView) view.findViewById(R.id.tv_user_name);
        emailText = (TextView) view.findViewById(R.id.tv_email);
        mobileNoText = (TextView) view.findViewById(R.id.tv_mobile_no);
        alternateMobileNoText = (TextView) view.findViewById(R.id.tv_alternate_mobile_no);
        phoneNoText = (TextView) view.findViewById(R.id.tv_phone_no);
        addressText = (TextView) view.findViewById(R.id.tv_address);
        cityText = (TextView) view.findViewById(R.id.tv_city);
        countryText = (TextView) view.findViewById(R.id.tv_country);
        timeZoneText = (TextView) view.findViewById(R.id.tv_time_zone);
        View appBar = view.findViewById(R.id.user_profile_app_bar_layout);
        // The cast needs this view to be an AppBarLayout placed directly in a CoordinatorLayout,
        // or a ClassCastException is thrown.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((AppBarLayout) appBar).getLayoutParams();
        layoutParams.setBehavior(new CustomAppBarLayoutBehaviour());

        editImage.setOnClickListener(this);
    }

    /**
     * Reads from GlobalApp's current user rather than from the response values, so it shows
     * whatever that object holds at the time of the call.
     */
    public void populateUserInfo() {
        // With no current user the views keep their layout defaults.
        if (GlobalApp.getInstance().getCurrentUser() != null) {
            // String.valueOf turns these values into text; an int passed straight to setText would
            // be treated as a string resource id.
            accountNumberText.setText(String.valueOf(GlobalApp.getInstance().getCurrentUser().getAccountNo()));
            roleNameText.setText(GlobalApp.getInstance().getCurrentUser().getRoleName());
            userNameText.setText(GlobalApp.getInstance().getCurrentUser().getUser());
            emailText.setText(GlobalApp.getInstance().getCurrentUser().getEmail());
            mobileNoText.setText(String.valueOf(GlobalApp.getInstance().getCurrentUser().getMobileNo()));
            alternateMobileNoText.setText(String.valueOf(GlobalApp.getInstance().getCurrentUser().getAlternateMobileNo()));
            phoneNoText.setText(String.valueOf(GlobalApp.getInstance().getCurrentUser().getPhoneNo()));
            addressText.setText(String.valueOf(GlobalApp.getInstance().getCurrentUser().getAddress()));
            cityText.setText(GlobalApp.getInstance().getCurrentUser().getCity());
            countryText.setText(GlobalApp.getInstance().getCurrentUser().getCountry());
            timeZoneText.setText(GlobalApp.getInstance().getCurrentUser().getUserZone());
        }
    }

    @Override
    public void onClick(View view) {
        // Same one-second throttle as elsewhere: a tap within 1000 ms of the last accepted tap is
        // ignored.
        if (SystemClock.elapsedRealtime() - lastTime < 1000) {
            return;
        }
        lastTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {
            case R.id.user_profile_edit_image:

                // Passes 24 and the current user to the edit screen, with the flags false, true.
                switchFragment(R.id.user_profile_root_layout,
                        UserEditProfileFragment.newInstance(24, GlobalApp.getInstance().getCurrentUser()),
                        UserEditProfileFragment.class.getSimpleName(),
                        false,
                        true);
                break;
        }
    }

    /***
     * This method will load the user profile information
     ***/
    public void loadUserProfile() {
        if (GlobalApp.getInstance().isNetworkAvailable()) {
            // The progress indicator stays up until one of the callbacks runs hideProgress.
            showProgress(getResources().getString(R.string.please_wait));
            ApiClient apiClient = new ApiClient(activity);
            // Needs a non-null current user, since the access token is read from it before any
            // request is sent.
            apiClient.fetchUserProfile(GlobalApp.getInstance().getCurrentUser().getAccessToken(),
                    new ResponseListener() {
                        @Override
                        public void onResponse(int requestCode, Object... values) {
                            // Both callbacks do nothing unless isAdded() returns true, so the
                            // progress indicator is hidden only on that path.
                            if (isAdded()) {
                                hideProgress();
                                try {
                                    // values[0] carries the response code and values[1] the
                                    // message; both casts sit inside the try, so a malformed
                                    // response ends in the generic error toast.
                                    int responseCode = (int) values[0];
                                    String message = (String) values[1];
                                    if (responseCode == 1) {
                                        populateUserInfo();
                                    } else {
                                        if (responseCode == -4) {
                                            GlobalApp.getInstance().showToast(getResources().getString(R.string.session_invalid_error), activity);
                                            Bundle logoutBundle = new Bundle();
                                            logoutBundle.putInt("LOAD_FRAGMENT_FROM_INT", 2);
                                            // The current user is cleared before SplashActivity is
                                            // opened with the logout bundle.
                                            GlobalApp.getInstance().setCurrentUser(null);
                                            openActivity(SplashActivity.class, logoutBundle, true);
                                            activity.finish();
                                        } else {
                                            GlobalApp.getInstance().showToast(message, activity);
                                        }
                                    }
                                } catch (Exception e) {
                                    GlobalApp.getInstance().showToast(getResources().getString(R.string.something_error), activity);
                                }
                            }
                        }

                        @Override
                        public void onError(Exception error) {
                            if (isAdded()) {
                                hideProgress();
                                String errorMessage = "";
                                // An IOException gives the no-connection message, and any other
                                // error gives the generic one.
                                if (error instanceof IOException) {
                                    errorMessage = getResources().getString(R.string.no_connection_error);
                                } else {
                                    errorMessage = getResources().getString(R.string.something_error);
                                }
                                GlobalApp.getInstance().showSnackbar(rootView, errorMessage, Snackbar.LENGTH_SHORT, "", null);
                            }
                        }
                    });
        } else {
            // The snackbar stays until Retry is tapped; Retry dismisses it and calls this method
            // again, which shows a new snackbar if the device is still offline.
            GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.no_connection_error), Snackbar.LENGTH_INDEFINITE, "Retry", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GlobalApp.getInstance().dismissSnackbar();
                    loadUserProfile();
                }
            });
        }
    }
}
