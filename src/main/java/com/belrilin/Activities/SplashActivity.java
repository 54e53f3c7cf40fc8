/*
 * Entry screen that colors the status bar and checks the storage write permission. After a 1.5 s
 * delay it routes to the login screen, a token check, or the tour. Navigation is scheduled from
 * onCreate when the permission is already held, from onRequestPermissionsResult after a grant, or
 * from onResume after the user returns from the settings screen. The token check calls the server
 * through ApiClient and either opens DashboardActivity in a fresh task or clears the user and
 * shows login. Fragments register themselves through onResult so they can consume Back.
 */
package com.belrilin.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belrilin.Utils.ApiClient;
import com.belrilin.Utils.ForegroundTracker;
import com.belrilin.Interfaces.ArgsCallback;
import com.belrilin.Interfaces.ResponseListener;
import com.belrilin.Interfaces.ResultCallback;
import com.belrilin.fragments.BaseFragment;
import com.belrilin.fragments.LoginFragment;
import com.belrilin.fragments.TourFragment;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseActivity implements ArgsCallback, ResultCallback {
	private final String tag = "SplashActivity";

	private View rootView;
	private LinearLayout logoLayout;
	private FrameLayout fragmentContainer;
	/**
	 * Shared by the dialog and snackbar listeners, so a tap on either one blocks the other for one
	 * second.
	 */
	private long lastClickTime = 0;
	/**
	 * Read from the "LOAD_FRAGMENT" bundle; stays -1 when the extra or key is missing. The value 2
	 * forces the login screen.
	 */
	private int loadFragmentFrom = -1;
	/**
	 * Set by a fragment through onResult; while its isBackEnabled returns true, Back does nothing
	 * here.
	 */
	private BaseFragment backPressHandler;
	/**
	 * Holds the last runnable posted by scheduleNavigation so onDestroy can cancel it.
	 */
	private Runnable navigationTask;
	/** Set when Enable opens the app's settings, so that the return re-checks the permission. */
	private boolean permissionSettingsOpened = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// setStatusBarColor exists only from Lollipop. Translucent status must be cleared and
		// bar-background drawing enabled for the color to show.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.dark_blue));
		}
		Bundle bundleObj = getIntent().getBundleExtra("LOAD_FRAGMENT");
		if(bundleObj != null)
			loadFragmentFrom = bundleObj.getInt("LOAD_FRAGMENT_FROM_INT", -1);
		bindViews();
		// Navigation is scheduled here only when the permission is already granted. Otherwise
		// onRequestPermissionsResult schedules it after a grant, or onResume after a return from
		// the app's settings.
		if(checkStoragePermission())
			scheduleNavigation();
	}
	
	private void bindViews(){
		rootView = findViewById(R.id.root_layout_splash_activity);
		logoLayout = (LinearLayout) findViewById(R.id.logo_info_splash_activity);
		fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container_splash_activity);
	}
	@Override
	public void onBackPressed() {
		if(backPressHandler != null && backPressHandler.isBackEnabled()){
			return;
		}
		// Pops one fragment when the back stack has any entry; otherwise finish closes the splash
		// with BaseActivity's back slide.
		if (getSupportFragmentManager().getBackStackEntryCount() >= 1){
			getSupportFragmentManager().popBackStack();
		}else {
			finish();
		}
	}
	@Override
	public void onResponse(int requestCode, Object... responseArgs) {

	}
	@Override
	public void onResult(BaseFragment handler) {
		this.backPressHandler = handler;
	}
	private void scheduleNavigation() {
		// Posted on the shared main handler with a 1500 ms delay. The branches are tried in order:
		// loadFragmentFrom 2 goes to login even when a token is stored; otherwise a non-empty
		// access token is validated; otherwise the tour is shown. Fragments here replace the
		// container without a back-stack entry.
		GlobalApp.getInstance().getMainHandler().postDelayed(navigationTask = new Runnable() {
			@Override
			public void run() {
				if(loadFragmentFrom  == 2)
					switchFragment(R.id.fragment_container_splash_activity, LoginFragment.newInstance(), LoginFragment.class.getSimpleName(), true, false);
				else if(!TextUtils.isEmpty(GlobalApp.getInstance().getCurrentUser().getAccessToken()))
					validateToken(GlobalApp.getInstance().getCurrentUser().getAccessToken());
				else
					switchFragment(R.id.fragment_container_splash_activity, TourFragment.newInstance(), TourFragment.class.getSimpleName(), true, false);
			}
		}, 1500);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (permissionSettingsOpened) {
			permissionSettingsOpened = false;
			if (checkStoragePermission())
				scheduleNavigation();
		}
	}

	@Override
	protected void onDestroy() {
		// A splash left before its 1.5 s have passed does not navigate any more.
		if (navigationTask != null)
			GlobalApp.getInstance().getMainHandler().removeCallbacks(navigationTask);
		super.onDestroy();
	}
	
	/*
	 * Method to validate token validity.
	 */
	private void validateToken(final String accessToken) {
		// Runs before each attempt, including retries from the offline snackbar.
		GlobalApp.getInstance().dismissSnackbar();
		if (GlobalApp.getInstance().isNetworkAvailable()) {
			new ApiClient(this).validate(accessToken, new ResponseListener() {
				@Override
				public void onResponse(int requestCode, Object... responseArgs) {
					try {
						// The listener's arguments are positional: index 5 holds the user status
						// as an int and index 6 the message. A status of 2 opens the dashboard.
						// Any other status shows the message, clears the current user and shows
						// login. A short or differently typed argument array throws inside the try
						// and is only printed, leaving the splash on screen.
						int userStatus = (int) responseArgs[5];
						String message = (String) responseArgs[6];
						if (userStatus == 2)
							startActivityClearTask(DashboardActivity.class);
						else {
							GlobalApp.getInstance().showToast(message, SplashActivity.this);
							GlobalApp.getInstance().setCurrentUser(null);
							switchFragment(R.id.fragment_container_splash_activity, LoginFragment.newInstance(), LoginFragment.class.getSimpleName(), true, false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onError(Exception ex) {
					// An IOException is treated as a connectivity failure; any other exception
					// gets the generic error text. This short snackbar has no retry action.
					String message = ex instanceof IOException ? getResources().getString(R.string.no_connection_error) : getResources().getString(R.string.something_error);
					GlobalApp.getInstance().showSnackbar(rootView, message, Snackbar.LENGTH_SHORT, "", null);
				}
			});
		} else {
			// When offline, the indefinite snackbar's retry action calls validateToken again with
			// the same token, which re-checks connectivity each time.
			GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.no_connection_error), Snackbar.LENGTH_INDEFINITE, getResources().getString(R.string.retry), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					validateToken(accessToken);
				}
			});
		}
	}
	
	private boolean checkStoragePermission() {
		List<String> permissionsNeeded = new ArrayList<>();
		// Only WRITE_EXTERNAL_STORAGE is checked; the list form lets more permissions share the
		// same request.
		if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (!permissionsNeeded.isEmpty()) {
			// The request uses code 1, which onRequestPermissionsResult matches. Below Marshmallow
			// no request is made, yet false is still returned when the check fails.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 1);
			return false;
		}
		return true;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1) {
			Map<String, Integer> perms = new HashMap<>();
			// Seeded with PERMISSION_GRANTED. An empty grantResults, as from a
			// cancelled request, still counts as denied through the length check below.
			perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
			if (grantResults.length > 0) {
				// Each returned permission overwrites its seeded entry, so the check below reads
				// the real result.
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);
			}
			if (grantResults.length > 0 && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				scheduleNavigation();
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// Rationale true means the user denied without blocking further prompts: OK in
					// the dialog re-runs checkStoragePermission, which requests again, and Cancel
					// only dismisses. When it is false after a denial, the system will not prompt
					// again, so the snackbar sends the user to the app's settings page instead.
					if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						showMessageDialog("These permissions are required for Fieldwatch", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Ignore repeated taps within one second.
								if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
									return;
								lastClickTime = SystemClock.elapsedRealtime();
								if (which == DialogInterface.BUTTON_POSITIVE) {
									checkStoragePermission();
								}
							}
						});
					} else {
						GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.grant_permissions), Snackbar.LENGTH_INDEFINITE, getResources().getString(R.string.enable), new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								GlobalApp.getInstance().log(tag, "onClick ++");
								// Ignore repeated taps within one second.
								if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
									return;
								lastClickTime = SystemClock.elapsedRealtime();
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package", getPackageName(), null);
								intent.setData(uri);
								// Set before startActivity so that onResume, on return, re-checks
								// the permission and schedules navigation if it was granted. The
								// call goes through BaseActivity's override, so the forward slide
								// plays.
								permissionSettingsOpened = true;
								startActivity(intent);
								GlobalApp.getInstance().log(tag, "onClick --");
							}
						});
					}
				}
			}
		}
	}
	
	private void showMessageDialog(String message, DialogInterface.OnClickListener onClickListener) {
		// The dialog is built only when ForegroundTracker reports a visible activity; otherwise
		// nothing appears and no new request follows. Both buttons share one listener, which tells
		// them apart by its which argument.
		if(ForegroundTracker.isAnyActivityVisible())
			new android.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", onClickListener).setNegativeButton("Cancel", onClickListener).create().show();
	}

	private void startActivityClearTask(Class activity) {
		Intent intent = new Intent(SplashActivity.this, activity);
		// Clears the whole task so Back from the dashboard does not return to the splash.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
}
