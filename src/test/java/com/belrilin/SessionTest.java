/*
 * Runs the session flows from the app's start at SplashActivity: login, a login already live
 * elsewhere, validating a stored token, the dashboard's refresh and retry, and logout. Some steps
 * call ApiClient directly through answer, either to act as another device or to read the server's
 * view of a token or a sensor list. answer hands the client a listener that stores the response
 * values and waits until they arrive; indexes such as [2], [5] and [6] are positions in that
 * values array. Reflection reads BaseActivity's progressDialog and SwipeRefreshLayout's mListener,
 * which the screens do not expose.
 */
package com.belrilin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrilin.Activities.BaseActivity;
import com.belrilin.Activities.DashboardActivity;
import com.belrilin.Interfaces.ResponseListener;
import com.belrilin.Models.AlertInfo;
import com.belrilin.Models.SensorDetailsInfo;
import com.belrilin.Models.SensorInfo;
import com.belrilin.Models.UserInfo;
import com.belrilin.Utils.ApiClient;
import com.belrilin.fragments.LoginFragment;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The session jobs from the app's start against the server stand-in: login, token check, dashboard refresh, logout. */
public class SessionTest extends AppTestBase {

    @Test
    public void loginOpensDashboard() {
        AppCompatActivity dashboard = login(1001, "admin", "admin123");
        assertTrue(dashboard instanceof DashboardActivity);
        // The logged-in user is kept on GlobalApp, with a non-empty access token.
        assertEquals("admin", GlobalApp.getInstance().getCurrentUser().getUser());
        assertFalse(TextUtils.isEmpty(GlobalApp.getInstance().getCurrentUser().getAccessToken()));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageOnEachLoginScreen() {
        AppCompatActivity splash = start();
        final View root = splash.getWindow().getDecorView();
        // The skip button passes the splash screen's first page to reach the login form.
        click(root, R.id.btn_skip);
        fill(root, "admin", "wrong");
        click(root, R.id.btn_login);
        waitUntil("the server's message", () -> visibleTexts(root).contains("Invalid password"));
        // A refused login starts no activity.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // After it has timed out, a login, a logout and a wrong password again: it shows on the new login screen
        waitUntil("it to time out", () -> !visibleTexts(root).contains("Invalid password"));
        AppCompatActivity dashboard = loginOn(splash, 1001, "admin", "admin123");
        click(dashboard.getWindow().getDecorView(), R.id.iv_user_logout);
        // After logout a new login screen starts, and the message must show there too.
        AppCompatActivity login = waitForNext(dashboard);
        idleFor(1600);
        final View again = login.getWindow().getDecorView();
        fill(again, "admin", "wrong");
        click(again, R.id.btn_login);
        waitUntil("the message on the new screen", () -> visibleTexts(again).contains("Invalid password"));
    }

    @Test
    public void liveSessionElsewhereGetsTheDialogWhoseOkTakesItOver() {
        // The user is logged in on another device.
        final String elsewhere = ((UserInfo) answer(l -> new ApiClient(app()).login("admin", "admin123", 1001, false, l))[2])
                .getAccessToken();
        AppCompatActivity splash = start();
        View root = splash.getWindow().getDecorView();
        click(root, R.id.btn_skip);
        fill(root, "admin", "admin123");
        click(root, R.id.btn_login);
        // Only an AlertDialog that is showing ends the wait, since other dialogs may be the latest
        // while the login runs.
        waitUntil("the dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The message begins with the server's text and ends with the app's own string.
        assertTrue(message, message.startsWith("This user is already logged in on another device."));
        assertTrue(message, message.endsWith(splash.getString(R.string.session_remote_active)));
        assertNull(shadowOf(splash).peekNextStartedActivity());

        idleFor(1100);
        // A press on the positive button takes over the session, which starts the dashboard and
        // gives the app a new token.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitForNext(splash) instanceof DashboardActivity);
        assertNotEquals(elsewhere, GlobalApp.getInstance().getCurrentUser().getAccessToken());
        // Validating the replaced token returns status -4 at index 5 of the response values.
        assertEquals(-4, validate(elsewhere)[5]);
    }

    @Test
    public void startValidatesTheStoredToken() {
        login(1001, "user", "user123");
        // A token stored by the earlier login is still valid, so the next start goes straight to
        // the dashboard.
        assertTrue(waitForNext(start()) instanceof DashboardActivity);

        // The session ends on the server (the user logs in on another device): the next start shows its message.
        answer(l -> new ApiClient(app()).login("user", "user123", 1001, true, l));
        final AppCompatActivity splash = start();
        waitUntil("the login screen", () -> fragment(splash, LoginFragment.class) != null);
        assertTrue(fragment(splash, LoginFragment.class).isVisible());
        assertEquals("Your session has ended: logged in on another device.", toast());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // The stored token is cleared once validation fails.
        assertTrue(TextUtils.isEmpty(GlobalApp.getInstance().getCurrentUser().getAccessToken()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dashboardRefreshFillsTheGridAndRepeats() throws Exception {
        final DashboardActivity dashboard = (DashboardActivity) login(1001, "admin", "admin123");
        // The dialog is read by reflection because BaseActivity keeps it in a field that is not
        // exposed.
        final ProgressDialog progress = progress(dashboard);
        assertEquals("Updating sensors...", shadowOf(progress).getMessage().toString());
        waitUntil("the progress to close", () -> !progress.isShowing());
        List<String> alertTypes = new ArrayList<>();
        for (AlertInfo alert : app().alerts)
            alertTypes.add(alert.getName());
        assertEquals(Arrays.asList("Warning", "Critical"), alertTypes);

        // The grid: every seeded sensor type, its latest reading and its icon from the server.
        final RecyclerView grid = dashboard.findViewById(R.id.rv_sensor_list);
        // Picasso's dispatcher batches on the app's clock: let it run.
        waitUntil("the icons", () -> {
            // Each poll idles 100 ms so the image loader's batched work can run before the tiles
            // are checked again.
            idleFor(100);
            return tiles(grid).size() == 5 && iconsLoaded(grid);
        });
        Map<String, View> tiles = tiles(grid);
        assertEquals(new HashSet<>(Arrays.asList("Temperature", "Humidity", "Carbon monoxide",
                "Carbon dioxide", "Particulate matter")), tiles.keySet());
        String token = GlobalApp.getInstance().getCurrentUser().getAccessToken();
        for (SensorInfo type : GlobalApp.getInstance().sensors) {
            View tile = tiles.get(type.getDescription());
            List<String> latest = new ArrayList<>();
            for (SensorDetailsInfo row : rows(token, type.getId()))
                latest.add(type.getId() == 10 ? pm(row.getSensorData()) : row.getSensorData());
            String value = text(tile, R.id.tv_sensor_default_value);
            assertTrue(type.getDescription() + ": " + value, latest.contains(value));
            Bitmap icon = ((BitmapDrawable) tile.getBackground()).getBitmap();
            // The icon must match, pixel for pixel, the image fetched again from the type's icon
            // url.
            assertTrue(type.getIcon(), icon.sameAs(served(type.getIcon())));
        }

        // Pull to refresh shows what changed on the server: another default temperature sensor.
        SensorDetailsInfo other = null;
        // Keeps the last row whose reading differs from the tile's; if none differs, chosen stays
        // null and the next call fails.
        for (SensorDetailsInfo row : rows(token, 1))
            if (!row.getSensorData().equals(text(tiles(grid).get("Temperature"), R.id.tv_sensor_default_value)))
                other = row;
        final SensorDetailsInfo chosen = other;
        // The default is changed through the client, not the app's screens, so only the refresh
        // can bring it to the tile.
        answer(l -> new ApiClient(app()).saveSensorDefault(token, chosen.getDeviceId(), 1, l));
        SwipeRefreshLayout swipe = dashboard.findViewById(R.id.sensor_list_swipe_refresh_layout);
        // setRefreshing(true) and a direct call to the listener stand in for the pull gesture,
        // which is not performed.
        swipe.setRefreshing(true);
        refreshListener(swipe).onRefresh();
        assertTrue(progress.isShowing());
        waitUntil("the progress to close again", () -> !progress.isShowing());
        waitUntil("the new reading", () -> chosen.getSensorData().equals(
                text(tiles(grid).get("Temperature"), R.id.tv_sensor_default_value)));
        // The swipe's spinner is cleared once the refresh ends.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void noConnectionAtTheDashboardOffersRetryThatRefreshes() throws Exception {
        final AppCompatActivity splash = start();
        View root = splash.getWindow().getDecorView();
        click(root, R.id.btn_skip);
        fill(root, "admin", "admin123");
        click(root, R.id.btn_login);
        // The wait stops as soon as the dashboard is started but before it is built, so
        // connectivity can be removed before it first looks.
        waitUntil("the dashboard to start", () -> shadowOf(splash).peekNextStartedActivity() != null);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored before retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DashboardActivity dashboard = next(splash);
        View board = dashboard.getWindow().getDecorView();
        assertTrue(visibleTexts(board).contains(dashboard.getString(R.string.no_connection_error)));
        // No progress dialog means the dashboard made no request while offline.
        assertNull(progress(dashboard));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // withText finds the retry view by its text, and the click refreshes the dashboard.
        withText(board, dashboard.getString(R.string.retry)).performClick();
        final ProgressDialog progress = progress(dashboard);
        assertTrue(progress.isShowing());
        waitUntil("the progress to close", () -> !progress.isShowing());
        // All five sensor types are loaded after the retry.
        assertEquals(5, app().sensorList.size());
        assertNull(shadowOf(dashboard).peekNextStartedActivity());
        assertFalse(visibleTexts(board).contains(dashboard.getString(R.string.no_connection_error)));
    }

    @Test
    public void logoutOpensTheRememberedLoginScreenAndEndsTheToken() {
        AppCompatActivity splash = start();
        View root = splash.getWindow().getDecorView();
        click(root, R.id.btn_skip);
        fill(root, "user", "user123");
        // Remember me makes the next login screen come up with these fields already filled.
        click(root, R.id.cb_remember_me);
        click(root, R.id.btn_login);
        DashboardActivity dashboard = waitForNext(splash);
        String token = GlobalApp.getInstance().getCurrentUser().getAccessToken();

        click(dashboard.getWindow().getDecorView(), R.id.iv_user_logout);
        AppCompatActivity login = waitForNext(dashboard);
        // Logout finishes the dashboard as it starts the login screen.
        assertTrue(dashboard.isFinishing());
        idleFor(1600);
        assertTrue(fragment(login, LoginFragment.class).isVisible());
        root = login.getWindow().getDecorView();
        assertEquals("1001", text(root, R.id.et_account_no_field));
        assertEquals("user", text(root, R.id.et_username_field));
        assertEquals("user123", text(root, R.id.et_password_field));
        assertTrue(((CheckBox) root.findViewById(R.id.cb_remember_me)).isChecked());

        Object[] answer = validate(token);
        // The old token is ended on the server: status -4 at index 5, with the logout message at
        // index 6.
        assertEquals(-4, answer[5]);
        assertEquals("Your session has ended: logged out.", answer[6]);
    }

    // Helpers

    private GlobalApp app() {
        return GlobalApp.getInstance();
    }

    private void fill(View root, String user, String password) {
        type(root, R.id.et_account_no_field, "1001");
        type(root, R.id.et_username_field, user);
        type(root, R.id.et_password_field, password);
    }

    /** Runs one request of the app's client and returns what its listener got. */
    private Object[] answer(Consumer<ResponseListener> request) {
        // A one-element array lets the anonymous listener store the values array that the
        // enclosing method returns.
        final Object[][] args = new Object[1][];
        request.accept(new ResponseListener() {
            @Override
            public void onResponse(int request_code, Object... values) {
                args[0] = values;
            }

            @Override
            public void onError(Exception e) {
                // Any client error fails the test at once, not after the wait times out.
                throw new AssertionError(e);
            }
        });
        // Polls until onResponse has stored values; the whole values array is returned.
        waitUntil("the server's answer", () -> args[0] != null);
        return args[0];
    }

    private Object[] validate(String token) {
        return answer(l -> new ApiClient(app()).validate(token, l));
    }

    @SuppressWarnings("unchecked")
    private List<SensorDetailsInfo> rows(String token, int typeId) {
        // Index 2 of the response values holds the list of devices for the type.
        return (List<SensorDetailsInfo>) answer(l -> new ApiClient(app()).getSensorDetailsList(token, typeId, "1,2,3", l))[2];
    }

    /**
     * Splits the comma-separated reading into three labelled lines: "12,30,45" becomes
     * "PM1.0:12\nPM2.5:30\nPM10:45". Fewer than three parts throws ArrayIndexOutOfBoundsException.
     */
    private static String pm(String csv) {
        String[] parts = csv.split(",");
        return "PM1.0:" + parts[0] + "\nPM2.5:" + parts[1] + "\nPM10:" + parts[2];
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose content equals the
     * text, or null if none does.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * The field is declared on BaseActivity, so it is looked up there rather than on the
     * activity's own class; it is null until a progress dialog has been created.
     */
    private static ProgressDialog progress(Activity activity) throws Exception {
        Field field = BaseActivity.class.getDeclaredField("progressDialog");
        field.setAccessible(true);
        return (ProgressDialog) field.get(activity);
    }

    /**
     * Reads the listener the dashboard set on the swipe layout, so the refresh can be triggered
     * without a gesture.
     */
    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout swipe) throws Exception {
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) field.get(swipe);
    }

    /** The grid's tiles by description, after laying the screen out on a phone-sized window. */
    private static Map<String, View> tiles(RecyclerView grid) {
        // An exact 1080 by 1920 measure and layout makes the grid lay out its children, which the
        // map is then built from.
        View root = grid.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Map<String, View> tiles = new HashMap<>();
        // Tiles are keyed by description; a repeated description would keep only the later tile.
        for (int i = 0; i < grid.getChildCount(); i++)
            tiles.put(((TextView) grid.getChildAt(i).findViewById(R.id.tv_sensor_description)).getText().toString(),
                    grid.getChildAt(i));
        return tiles;
    }

    /**
     * An empty grid counts as loaded, so the caller also checks that there are five tiles.
     */
    private static boolean iconsLoaded(RecyclerView grid) {
        for (View tile : tiles(grid).values())
            if (!(tile.getBackground() instanceof BitmapDrawable))
                return false;
        return true;
    }

    /** The image the server serves at the url, decoded. */
    private Bitmap served(String url) throws Exception {
        // Fetches the url synchronously with the app's own HTTP client; try-with-resources closes
        // the response after the stream is decoded.
        try (Response response = GlobalApp.getInstance().getHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return BitmapFactory.decodeStream(response.body().byteStream());
        }
    }
}
