/*
 * Abstract base for the app's fragments that ties each fragment to its host activity and gives
 * subclasses shared helpers. onAttach casts the context to the two callback interfaces and to
 * AppCompatActivity and caches the fragment manager. switchFragment, openActivity and showProgress
 * later use the cached activity and manager, so they need the fragment to be attached. onStart
 * reports the fragment to the host through ResultCallback each time it starts, and each subclass
 * must answer isBackEnabled.
 */
package com.belrilin.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.belrilin.infosense.GlobalApp;
import com.belrilin.Interfaces.ArgsCallback;
import com.belrilin.Interfaces.ResultCallback;

/**
 * Base for all fragments
 */
public abstract class BaseFragment extends Fragment {

	private final String tag = "FragmentBase";

	protected ArgsCallback activityListener = null;

	protected ResultCallback registry = null;

	protected FragmentManager fragmentManager = null;

	protected ProgressDialog progressDialog = null;
	protected AppCompatActivity activity = null;
	protected long lastTime = 0;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement ArgsCallback and ResultCallback and be an AppCompatActivity;
		// otherwise the cast failure is rethrown with the context's string put in front of the
		// original message.
		try {
			activityListener = (ArgsCallback) context;
			registry = (ResultCallback) context;
			activity = (AppCompatActivity) context;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + e.getMessage());
		}
		fragmentManager = getFragmentManager();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, including a return from the back stack, so the host is told about
		// this fragment again each time it starts.
		registry.onResult(BaseFragment.this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activityListener = null;
		activity = null;
	}

	@SuppressWarnings("ConstantConditions")
	public void switchFragment(int fragContainerId, Fragment fragment, String TAG, boolean replace, boolean addToBackStack) {
		// When GlobalApp reports an entry under this tag, that entry and everything above it are
		// popped first, so the tag is not stacked a second time; the immediate pop finishes before
		// the new transaction begins.
		if (GlobalApp.getInstance().hasBackStackEntry(fragmentManager, TAG)) {
			fragmentManager.popBackStackImmediate(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

		if (replace) {
			fragmentTransaction.replace(fragContainerId, fragment, TAG);
		}
		else {
			fragmentTransaction.add(fragContainerId, fragment, TAG);
		}

		if (addToBackStack) {
			fragmentTransaction.addToBackStack(TAG);
		}
		fragmentTransaction.commit();
	}

	/**
	 * Method to start a new activity
	 *
	 * @param activityClass
	 * @param bundle
	 * @param clearTask
	 */
	public void openActivity(Class activityClass, Bundle bundle, boolean clearTask) {
		Intent intent = new Intent(activity, activityClass);
		if(bundle != null){
			intent.putExtra("LOAD_FRAGMENT", bundle);
		}
		if (clearTask) {
			// NEW_TASK together with CLEAR_TASK makes the started activity the root of a fresh
			// task and drops the current activities, which the session-expiry paths in the
			// subclasses use.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		activity.startActivity(intent);
	}

	/**
	 * Method to show progress bar
	 *
	 * @param message
	 */
	public void showProgress(String message) {
		// The dialog is created once and reused; if it is already showing, its message is left as
		// it is and only show() is repeated.
		if (progressDialog != null) {
			if (!progressDialog.isShowing()) {
				progressDialog.setMessage(message);
			}
			progressDialog.show();
		}
		else {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(message);
			// Not cancelable, so the user cannot dismiss it with back; callers close it with
			// hideProgress.
			progressDialog.setCancelable(false);
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

	/**
	 * Method to hide progress bar
	 */
	public void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public abstract boolean isBackEnabled();
}
