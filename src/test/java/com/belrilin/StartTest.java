package com.belrilin;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.belrilin.fragments.LoginFragment;
import com.belrilin.fragments.TourFragment;
import com.belrilin.infosense.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A fresh start: the tour, its Skip, and the login form's own checks. */
public class StartTest extends AppTestBase {

    @Test
    public void freshStartShowsTourAndSkipShowsLogin() {
        AppCompatActivity splash = start();
        assertTrue(fragment(splash, TourFragment.class).isVisible());
        click(splash.getWindow().getDecorView(), R.id.btn_skip);
        assertTrue(fragment(splash, LoginFragment.class).isVisible());
    }

    @Test
    public void loginChecksItsFields() {
        AppCompatActivity splash = start();
        View root = splash.getWindow().getDecorView();
        click(root, R.id.btn_skip);
        click(root, R.id.btn_login);
        assertEquals(splash.getString(R.string.error_input), toast());
        assertEquals(splash.getString(R.string.error_account_no), error(root, R.id.ti_account_no_field));
        assertEquals(splash.getString(R.string.error_username), error(root, R.id.ti_username_field));
        assertEquals(splash.getString(R.string.error_password), error(root, R.id.ti_password_field));

        type(root, R.id.et_account_no_field, "abc");
        type(root, R.id.et_username_field, "admin");
        type(root, R.id.et_password_field, "admin123");
        click(root, R.id.btn_login);
        assertEquals(splash.getString(R.string.error_account_no), toast());
        assertNull(org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity());
    }
}
