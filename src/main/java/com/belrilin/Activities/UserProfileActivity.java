/*
 * Hosts UserProfileFragment, added once on create with a back-stack entry, and relays messages
 * from fragments. A response with request code 1 reloads the profile when its first argument is
 * true. onResult registers a fragment that may consume Back.
 */
package com.belrilin.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belrilin.Interfaces.ArgsCallback;
import com.belrilin.Interfaces.ResultCallback;
import com.belrilin.fragments.BaseFragment;
import com.belrilin.fragments.UserProfileFragment;
import com.belrilin.infosense.R;

public class UserProfileActivity extends BaseActivity implements ArgsCallback, ResultCallback {
	private final String tag = "UserProfileActivity";

	private View rootView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);
		bindViews();
		// Added rather than replaced, and put on the back stack, so the stack holds one entry from
		// the start. onBackPressed therefore pops only when more than one entry exists and
		// finishes otherwise, instead of leaving an empty container.
		switchFragment(R.id.user_profile_root_layout, UserProfileFragment.newInstance(), UserProfileFragment.class.getSimpleName(), false, true);

	}

	private void bindViews(){
		rootView = findViewById(R.id.user_profile_root_layout);
	}
	@Override
	public void onResponse(int requestCode, Object... responseArgs) {
		if(requestCode == 1){
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(UserProfileFragment.class.getSimpleName());
			if(fragment != null && fragment instanceof UserProfileFragment){
				// responseArgs[0] must be a Boolean; the reload happens only when it is true.
				if((boolean)responseArgs[0])
					((UserProfileFragment)fragment).loadUserProfile();
			}
		}
	}

	@Override
	public void onResult(BaseFragment handler) {
		backPressHandler = handler;
	}
	private BaseFragment backPressHandler;
	@Override
	public void onBackPressed() {
		if(backPressHandler != null && backPressHandler.isBackEnabled()){
			return;
		}
		if (getSupportFragmentManager().getBackStackEntryCount() > 1){
			getSupportFragmentManager().popBackStack();
		}else {
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
