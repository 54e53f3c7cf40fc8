/*
 * Base activity that plays slide transitions on every forward start, finish and back press. It
 * also offers helpers for launching activities and swapping fragments, and holds one reusable
 * progress dialog. openActivity passes a Bundle under the "LOAD_FRAGMENT" extra, which
 * SplashActivity reads back. switchFragment returns to an existing back-stack entry with the same
 * tag instead of adding another one. showProgress and dismissProgress share the single
 * progressDialog field, which is created on first use.
 */
package com.belrilin.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;

public class BaseActivity extends AppCompatActivity {
	

	private final String tag = "ActivityBase";
	/**
	 * Created lazily by showProgress and reused afterwards; it is null until the first call, which
	 * dismissProgress checks for.
	 */
	protected ProgressDialog progressDialog = null;
	
	protected void animateForward(){
		overridePendingTransition (R.anim.enter_from_right, R.anim.exit_to_left);
	}
	protected void animateBack(){
		overridePendingTransition (R.anim.enter_from_left, R.anim.exit_to_right);
	}

	@Override
	public void startActivity(Intent intent) {
		// The super call comes first and the transition after it, so every start slides in from
		// the right, including those from openActivity and subclasses.
		super.startActivity(intent);
		animateForward();
	}

	@Override
	public void finish() {
		super.finish();
		animateBack();
	}

	public void openActivity(Class activity, Bundle bundleObj, boolean deleteStack)
	{
		Intent intent = new Intent(BaseActivity.this, activity);
		if(bundleObj != null)
			intent.putExtra("LOAD_FRAGMENT", bundleObj);
		// NEW_TASK together with CLEAR_TASK discards the activities already in the task, so Back
		// from the new activity cannot return here.
		if(deleteStack)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	public void switchFragment(int containerId, Fragment fragment, String tag, boolean isReplace, boolean isBackStackEnabled){
		// popBackStack with flags 0 pops the entries above the tagged one and keeps that entry, so
		// the fragment passed in is not used in this branch.
		if(GlobalApp.getInstance().hasBackStackEntry(getSupportFragmentManager(), tag))
			getSupportFragmentManager().popBackStack(tag, 0);
		else {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			if (isReplace)
				fragmentTransaction.replace(containerId, fragment, tag);
			else
				fragmentTransaction.add(containerId, fragment, tag);
			if (isBackStackEnabled)
				fragmentTransaction.addToBackStack(tag);
			fragmentTransaction.commit();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		animateBack();
	}
	
	/**
	 * Method to show the progress dialog.
	 *
	 * @param message - Message to be displayed in the progress dialog
	 */
	public void showProgress(String message) {
		if (progressDialog != null) {
			// While the dialog is visible its message is left unchanged, and show() is still
			// called.
			if(!progressDialog.isShowing()) progressDialog.setMessage(message);
			progressDialog.show();
		} else {
			progressDialog = new ProgressDialog(BaseActivity.this);
			progressDialog.setMessage(message);
			// Not cancelable, so the user cannot dismiss it; it closes only through
			// dismissProgress.
			progressDialog.setCancelable(false);
			if (!progressDialog.isShowing()) progressDialog.show();
		}
	}

	/**
	 * Method to dismiss the already showing progress dialog.
	 */
	public void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
	}
}
