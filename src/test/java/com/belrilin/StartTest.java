/*
 * Robolectric tests that drive SplashActivity from a fresh start, using the start, fragment,
 * click, type, toast, error and idleFor helpers of AppTestBase. Each test either starts the app
 * through start() or builds the activity with Robolectric's ActivityController, then asserts on
 * the visible fragment, started intents, toasts and field errors.
 */
package com.belrilin;

import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.belrilin.Activities.SplashActivity;
import com.belrilin.fragments.LoginFragment;
import com.belrilin.fragments.TourFragment;
import com.belrilin.infosense.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A fresh start: the tour, its Skip, the storage permission, Back on the splash, and the login form's own checks. */
public class StartTest extends AppTestBase {

    @Test
    public void freshStartShowsTourAndSkipShowsLogin() {
        AppCompatActivity splash = start();
        assertTrue(fragment(splash, TourFragment.class).isVisible());
        click(splash.getWindow().getDecorView(), R.id.btn_skip);
        assertTrue(fragment(splash, LoginFragment.class).isVisible());
    }

    @Test
    public void backDuringTheSplashLeavesWithNoScreenAfterIt() {
        // setup() runs the activity through create, start, post-create, resume and visible, so the
        // splash is fully shown before Back is pressed.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back is pressed 500 ms in, which the test treats as still within the splash.
        idleFor(500);
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        // The activity is destroyed before the longer idle, so any step still queued by the splash
        // runs after destruction; the null check then shows that none of them added the tour.
        controller.pause().stop().destroy();
        idleFor(1600);
        assertNull(fragment(controller.get(), TourFragment.class));
    }

    @Test
    public void storagePermissionAllowedInTheAppsSettingsStartsTheTour() {
        // The permission is denied before setup, so the splash asks for it while starting and
        // getLastRequestedPermission has a request to answer.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Denied for good: the snackbar's Enable opens the app's settings
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        click(splash.getWindow().getDecorView(), android.support.design.R.id.snackbar_action);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());

        // Granting the permission and then cycling pause, stop, restart, start and resume stands
        // for coming back from the settings screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.pause().stop().restart().start().resume();
        idleFor(1600);
        assertTrue(fragment(splash, TourFragment.class).isVisible());
    }

    @Test
    public void loginChecksItsFields() {
        AppCompatActivity splash = start();
        View root = splash.getWindow().getDecorView();
        click(root, R.id.btn_skip);
        // With every field empty, the test expects a general toast plus an error on each of the
        // three input layouts.
        click(root, R.id.btn_login);
        assertEquals(splash.getString(R.string.error_input), toast());
        assertEquals(splash.getString(R.string.error_account_no), error(root, R.id.ti_account_no_field));
        assertEquals(splash.getString(R.string.error_username), error(root, R.id.ti_username_field));
        assertEquals(splash.getString(R.string.error_password), error(root, R.id.ti_password_field));

        // Only the account number is malformed here, so the login check must stop on it.
        type(root, R.id.et_account_no_field, "abc");
        type(root, R.id.et_username_field, "admin");
        type(root, R.id.et_password_field, "admin123");
        click(root, R.id.btn_login);
        assertEquals(splash.getString(R.string.error_account_no), toast());
        // peekNextStartedActivity leaves the intent queue as it is; null means the failed check
        // launched no activity.
        assertNull(org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity());
    }
}
