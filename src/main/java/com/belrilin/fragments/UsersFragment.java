/*
 * Shows the server's user list and leads to the profile editor. The add icon opens
 * UserEditProfileFragment built with 51 and no UserInfo, and an adapter callback with action 6
 * opens it with 2 and that row's UserInfo. onViewCreated binds the header icons, starts loadUsers,
 * then builds the RecyclerView. The reply hands its list to usersAdapter and switches between the
 * empty and content layouts. A -4 reply ends the session and reopens SplashActivity.
 */
package com.belrilin.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrilin.Activities.SplashActivity;
import com.belrilin.Models.UserInfo;
import com.belrilin.Utils.ApiClient;
import com.belrilin.adapter.UserListAdapter;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;
import com.belrilin.Interfaces.ResponseListener;
import com.belrilin.Interfaces.VarargsCallback;

import java.io.IOException;
import java.util.ArrayList;

public class UsersFragment extends BaseFragment implements View.OnClickListener, VarargsCallback {

    private View rootView;
    private View emptyLayout, contentLayout;
    private ImageView addImage, backArrow;
    private RecyclerView recyclerView;
    /**
     * Created in setupRecycler; the loadUsers reply handler calls setUsers on it.
     */
    private UserListAdapter usersAdapter;
    /**
     * Replaced by every reply's list, and used by updateVisibility to choose which layout shows.
     */
    private ArrayList<UserInfo> users;
    private final String tag = "UsersFragment";

    public static Fragment newInstance() {
        return new UsersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.users_fragment_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        loadUsers();
        // Builds the adapter that the loadUsers reply handler then fills through setUsers.
        setupRecycler(view);
    }

    private void setupRecycler(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.user_row_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // users is still null here unless a reply has already arrived; the list reaches the
        // adapter through setUsers.
        usersAdapter = new UserListAdapter(getContext(), this, users);
        recyclerView.setAdapter(usersAdapter);
        // Tells the RecyclerView that its own size does not change with the adapter's contents.
        recyclerView.setHasFixedSize(true);
        updateVisibility();
    }


    private void bindViews(View view) {
        emptyLayout = view.findViewById(R.id.users_empty_layout);
        contentLayout = view.findViewById(R.id.users_layout);
        addImage = (ImageView) view.findViewById(R.id.users_add_image);
        backArrow = (ImageView) view.findViewById(R.id.users_back_arrow);
        addImage.setOnClickListener(this);
        backArrow.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.users_add_image:
                // Passes 51 and no UserInfo, unlike the edit path in onValues.
                switchFragment(R.id.settings_root_layout, UserEditProfileFragment.newInstance(51, null),
                        UserEditProfileFragment.class.getSimpleName(), false, true);
                break;
            case R.id.users_back_arrow:
                fragmentManager.popBackStack();
                break;
        }
    }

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
                        // Replaced whatever the response code is, before the code is checked.
                        users = (ArrayList<UserInfo>) values[2];
                        if (responseCode == 1) {
                            // Only a code-1 reply that carries a list reaches the adapter.
                            // updateVisibility below still judges by users for every code.
                            if (users != null)
                                usersAdapter.setUsers(users);
                        } else if (responseCode == -4) //Invalid Session
                        {
                            // Session expired: clears the current user, opens SplashActivity with
                            // LOAD_FRAGMENT_FROM_INT set to 2, and finishes the activity.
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
                    // Runs after the catch too, so the layouts always reflect the current users
                    // value.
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
            // Offline: shows an indefinite snackbar whose retry dismisses it and calls loadUsers
            // again.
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

    /**
     * GONE takes the hidden layout out of measuring entirely.
     */
    private void updateVisibility() {
        if (users != null && users.size() > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onValues(Object... data) {
        // data[0] holds the action number, and for action 6 data[1] must be a UserInfo or the cast
        // throws. Any other action is ignored.
        int action = (int) data[0];
        if (action == 6) // Edit User Info
        {
            switchFragment(R.id.settings_root_layout, UserEditProfileFragment.newInstance(2, (UserInfo) data[1]),
                    UserEditProfileFragment.class.getSimpleName(), true, true);
        }
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }
}
