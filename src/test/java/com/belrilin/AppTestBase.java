package com.belrilin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrilin.Activities.SplashActivity;
import com.belrilin.infosense.R;
import com.belrilin.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as a user would: the server stand-in, SplashActivity, and the activities it opens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final int PORT = 8080;

    @Before
    public void startServer() throws Exception {
        StubServer.restart(PORT);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Lets the requests that a test leaves running answer within it, not into the next test's screens. */
    @After
    public void finishRequests() throws Exception {
        for (int round = 0; round < 5; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(20, TimeUnit.SECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts SplashActivity and lets the 1.5 s splash pass. */
    protected AppCompatActivity start() {
        AppCompatActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(1600);
        return splash;
    }

    /**
     * Runs the main looper, its clock keeping pace with real time (so views lay out), until the condition
     * holds, or fails after a few seconds.
     */
    protected void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                idleFor(20);
                if (Boolean.TRUE.equals(condition.call()))
                    return;
                if (System.currentTimeMillis() > end)
                    fail("timed out waiting for " + what);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Builds the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected <T extends Activity> T waitForNext(final Activity from) {
        waitUntil("an activity to start", () -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    protected Fragment fragment(AppCompatActivity activity, Class<? extends Fragment> type) {
        return activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    protected void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Clicks as a user would, a second after the last tap (the screens ignore quicker taps). */
    protected void click(View root, int id) {
        idleFor(1100);
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a form field as a finger would (the picker fields act on the touch, not on a click). */
    protected void touch(View root, int id) {
        idleFor(1100);
        View view = root.findViewById(id);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The error a TextInputLayout shows, or null. */
    protected String error(View root, int id) {
        CharSequence error = ((TextInputLayout) root.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through the login screen that a fresh start shows after the tour's Skip. */
    protected AppCompatActivity login(int account, String user, String password) {
        AppCompatActivity splash = start();
        click(splash.getWindow().getDecorView(), R.id.btn_skip);
        return loginOn(splash, account, user, password);
    }

    /** Fills the login screen that the given activity shows, taps Login, and builds the screen it opens. */
    protected AppCompatActivity loginOn(AppCompatActivity splash, int account, String user, String password) {
        View root = splash.getWindow().getDecorView();
        type(root, R.id.et_account_no_field, String.valueOf(account));
        type(root, R.id.et_username_field, user);
        type(root, R.id.et_password_field, password);
        click(root, R.id.btn_login);
        return waitForNext(splash);
    }

    /** Logs in and waits, as a user would, for the dashboard's "Updating sensors..." to close. */
    protected AppCompatActivity dashboard(String user, String password) {
        AppCompatActivity dashboard = login(1001, user, password);
        waitUntil("the lists to load", () -> !ShadowDialog.getLatestDialog().isShowing());
        return dashboard;
    }

    /** The dashboard's tile of that sensor type. */
    protected View tile(AppCompatActivity dashboard, String description) {
        RecyclerView grid = dashboard.findViewById(R.id.rv_sensor_list);
        waitUntil("the grid", () -> grid.getChildCount() > 0);
        for (int i = 0; i < grid.getChildCount(); i++)
            if (visibleTexts(grid.getChildAt(i)).startsWith(description + "\n"))
                return grid.getChildAt(i);
        throw new AssertionError("no tile " + description + " in " + visibleTexts(grid));
    }

    protected String defaultTemperature(AppCompatActivity dashboard) {
        return text(tile(dashboard, "Temperature"), R.id.tv_sensor_default_value);
    }

    /** Asks the stand-in directly, as another client would. */
    protected static JSONObject post(String method, JSONObject body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/api/" + method).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** All texts that show in a view tree, one a line. */
    public static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t.length() == 0 && view instanceof EditText)
                t = ((EditText) view).getHint();
            if (t != null && t.length() > 0)
                out.append(t).append('\n');
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
