/*
 * Drives the dashboard tiles and the devices screen they open, through the device list, a device's
 * details, its floor image, its maps link and the sensor default picker, plus More's sensor types
 * and locations. open taps a tile by its description and waits until rows show, the empty layout
 * shows or another activity has been started, so it also returns when the session has ended. Some
 * tests change the server's state first with post, so the app's next request sees the change.
 * endSession and expectLogin let one test check, at each of three steps, that an ended session
 * leads to the login screen.
 */
package com.belrilin;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrilin.Activities.LocationActivity;
import com.belrilin.Activities.SensorActivity;
import com.belrilin.Activities.SensorDetailsActivity;
import com.belrilin.Activities.SplashActivity;
import com.belrilin.fragments.DashboardFragment;
import com.belrilin.fragments.ImageViewFragment;
import com.belrilin.fragments.LoginFragment;
import com.belrilin.fragments.SensorDefaultsFragment;
import com.belrilin.fragments.SensorDetailsFragment;
import com.belrilin.fragments.SensorTypesFragment;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dashboard tiles, the devices of a type, device details, sensor defaults, and More's sensor types and locations. */
public class SensorTest extends AppTestBase {

    @Test
    public void tileListsTheDevicesOfItsType() {
        AppCompatActivity dashboard = dashboard("admin", "admin123");
        // The tile's value is read before the devices screen opens, so it can be compared with the
        // default device's row.
        String tileValue = defaultTemperature(dashboard);
        SensorDetailsActivity details = open(dashboard, "Temperature");
        View root = details.getWindow().getDecorView();

        assertEquals("Temperature", text(root, R.id.sensor_details_list_label));
        // text_5 in the list's header shows the type's unit.
        assertEquals("TEMP \u00b0C", text(root.findViewById(R.id.sensor_details_list_layout), R.id.text_5));
        assertEquals(3, rows(details).getChildCount());
        // unique id, host, time and latest reading; the default device's reading is the tile's value
        String[] row = visibleTexts(rows(details).getChildAt(0)).split("\n");
        assertEquals("TMP-101", row[0]);
        assertEquals("Head Office", row[1]);
        // The row's time must be a full yyyy-MM-dd HH:mm:ss timestamp.
        assertTrue(row[2], row[2].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(tileValue, row[3]);
        // Another device appears with its own host, as consecutive lines of the list's text.
        assertTrue(visibleTexts(rows(details)).contains("TMP-103\nData Centre\n"));
    }

    @Test
    public void typeWithNoDevicesShowsTheEmptyLayout() throws Exception {
        AppCompatActivity dashboard = dashboard("user", "user123");
        // Since the grid loaded, the admin has taken the user's carbon monoxide sensors away.
        String admin = post("login", new JSONObject().put("username", "admin").put("password", "admin123").put("accountNo", 1001))
                .getJSONObject("data").getString("accessToken");
        // An empty sensorIdsCsv leaves user 2 with no sensors of type 7.
        post("updateUserSensors", new JSONObject().put("accessToken", admin).put("sensorTypeId", 7).put("sensorIdsCsv", "").put("userId", 2));

        SensorDetailsActivity details = open(dashboard, "Carbon monoxide");
        View root = details.getWindow().getDecorView();
        // The list request is answered after open returns only once something shows, so the empty
        // layout is awaited again here.
        waitUntil("the empty layout", () -> root.findViewById(R.id.sensor_details_list_empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.sensor_details_list_layout).getVisibility());
        assertEquals("CO ppm", text(root, R.id.text_5));

        // with no devices the info icon has nothing to offer
        click(root, R.id.iv_sensor_details_list_info);
        assertEquals(details.getString(R.string.no_sensor_details_assigned_label), toast());
        // With no devices, the info tap only toasts and never adds the defaults fragment.
        assertNull(fragment(details, SensorDefaultsFragment.class));
    }

    @Test
    public void deviceRowShowsItsDetails() {
        AppCompatActivity dashboard = dashboard("admin", "admin123");
        SensorDetailsActivity details = open(dashboard, "Temperature");
        View root = openDevice(details, "TMP-102");

        assertEquals("TMP-102", text(root, R.id.tv_sensor_id));
        assertEquals("Northwind Facilities", text(root, R.id.tv_customer_name));
        // The details time must equal the third line of the list's second row, which is expected
        // to be TMP-102.
        assertEquals(visibleTexts(rows(details).getChildAt(1)).split("\n")[2], text(root, R.id.tv_last_received_date_time));
        // The highest and lowest values are parsed as whole numbers, so they are checked against
        // the rounded current reading: a reading of 4.6 rounds to 5, and the highest must be at
        // least 5.
        float current = Float.parseFloat(text(root, R.id.tv_last_received_reading));
        assertTrue(Integer.parseInt(text(root, R.id.tv_highest_value)) >= Math.round(current));
        assertTrue(Integer.parseInt(text(root, R.id.tv_lowest_value)) <= Math.round(current));
        assertEquals("Cold room temperature", text(root, R.id.tv_device_name));
        assertEquals("Cold room, bay 3", text(root, R.id.tv_host_location_address));
        assertEquals("Ground floor, grid D1", text(root, R.id.tv_host_point_address));
        assertEquals("TH-200", text(root, R.id.tv_sensor_model));
        assertEquals("2023-05-02 09:30:00", text(root, R.id.tv_installation_date));
        assertEquals("Gateway (LoRa)", text(root, R.id.tv_communication_mode));
        assertEquals("LR-0102", text(root, R.id.tv_communication_id));
        // an admin sees the gateway of a device that is not connected directly
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_gateway).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_communication_gateway).getVisibility());
        assertEquals("GW-Warehouse", text(root, R.id.tv_communication_gateway));

        // a directly connected device has no gateway name
        click(root, R.id.sensor_details_back_arrow);
        root = openDevice(details, "TMP-101");
        assertEquals("Direct (Wi-Fi)", text(root, R.id.tv_communication_mode));
        // For a direct device the gateway row stays visible, while the gateway name and its label
        // are hidden.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_gateway).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.tv_communication_gateway).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.tv_communication_gateway_label).getVisibility());
    }

    @Test
    public void gatewayRowsAreHiddenFromAPlainUser() {
        AppCompatActivity dashboard = dashboard("user", "user123");
        View root = openDevice(open(dashboard, "Temperature"), "TMP-102");
        assertEquals("Gateway (LoRa)", text(root, R.id.tv_communication_mode));
        // For a plain user both gateway rows are INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.ll_gateway).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.ll_gateway_label).getVisibility());
    }

    @Test
    public void floorMapShowsTheServersImage() {
        AppCompatActivity dashboard = dashboard("admin", "admin123");
        SensorDetailsActivity details = open(dashboard, "Humidity");
        click(openDevice(details, "HUM-112"), R.id.hosted_point_map);

        assertTrue(fragment(details, ImageViewFragment.class).isVisible());
        ImageView image = details.findViewById(R.id.image_view_thumbnail_full_screen);
        // The image loads asynchronously, so this waits until the view holds a BitmapDrawable; 160
        // by 100 is the size of the image served for this device.
        waitUntil("the floor image", () -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(160, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
    }

    @Test
    public void locationMapHandsTheCoordinatesToAMapsApp() {
        AppCompatActivity dashboard = dashboard("admin", "admin123");
        SensorDetailsActivity details = open(dashboard, "Humidity");
        View root = openDevice(details, "HUM-112");

        // no app can show a map
        click(root, R.id.host_location_map);
        // With no activity resolving the view intent, the app toasts and starts nothing.
        assertEquals("Google maps is not installed on the device", toast());
        assertNull(shadowOf(details).getNextStartedActivity());

        // The registered intent must match the one the app builds, action and URI, for the package
        // manager to resolve it to this activity.
        Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=loc:19.0760,72.8777"));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.maps";
        app.activityInfo.name = "MapActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(maps, app);
        click(root, R.id.host_location_map);
        Intent started = shadowOf(details).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://maps.google.com/maps?q=loc:19.0760,72.8777", started.getDataString());
    }

    @Test
    public void sensorDefaultDecidesTheTilesValue() {
        AppCompatActivity dashboard = dashboard("admin", "admin123");
        String before = defaultTemperature(dashboard);
        SensorDetailsActivity details = open(dashboard, "Temperature");
        // another device, whose latest reading differs from the tile's
        String[] other = visibleTexts(rows(details).getChildAt(1)).split("\n");
        // If the second row's reading equals the tile's value, the third row is tried; the
        // assertion then requires the two values to differ.
        if (other[3].equals(before))
            other = visibleTexts(rows(details).getChildAt(2)).split("\n");
        assertNotEquals(before, other[3]);
        String device = other[0], reading = other[3];
        click(details.getWindow().getDecorView(), R.id.iv_sensor_details_list_info);
        View root = fragment(details, SensorDefaultsFragment.class).getView();

        // Save with nothing picked
        click(root, R.id.sensor_default_save_btn);
        // The type error is compared as a string because getError returns a CharSequence.
        assertEquals(details.getString(R.string.sensor_type_error),
                String.valueOf(((TextInputLayout) root.findViewById(R.id.ti_default_sensor_type)).getError()));

        pick(root, device);
        assertEquals(device, text(root, R.id.et_default_sensor_type));
        click(root, R.id.sensor_default_save_btn);
        // The save succeeds when the toast names the device.
        waitUntil("the save", () -> (device + " is now the default sensor").equals(toast()));

        // the dashboard's next refresh (a pull) takes the type's value from that device
        click(root, R.id.sensor_default_back_arrow);
        click(details.getWindow().getDecorView(), R.id.sensor_details_list_back_arrow);
        // The list's back arrow finishes the devices screen and returns to the dashboard.
        assertTrue(details.isFinishing());
        ((DashboardFragment) fragment(dashboard, DashboardFragment.class)).onRefresh();
        waitUntil("the refreshed tile", () -> reading.equals(defaultTemperature(dashboard)));
    }

    @Test
    public void endedSessionLeadsToLogin() throws Exception {
        // listing the devices of a type
        AppCompatActivity dashboard = dashboard("admin", "admin123");
        // The session ends before the tile is tapped, so the list request is the one that fails.
        endSession();
        SplashActivity splash = expectLogin(open(dashboard, "Temperature"));

        // the details of a device
        SensorDetailsActivity details = open(loginOn(splash, 1001, "admin", "admin123"), "Temperature");
        // Here the session ends while the list is showing, so the row's details request is the one
        // that fails.
        endSession();
        click(rows(details).getChildAt(0));
        splash = expectLogin(details);

        // saving a sensor default
        details = open(loginOn(splash, 1001, "admin", "admin123"), "Temperature");
        click(details.getWindow().getDecorView(), R.id.iv_sensor_details_list_info);
        View root = fragment(details, SensorDefaultsFragment.class).getView();
        pick(root, "TMP-102");
        // The picker is filled before the session ends, so only the save request fails.
        endSession();
        click(root, R.id.sensor_default_save_btn);
        expectLogin(details);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void moreListsSensorTypesAndLocations() {
        AppCompatActivity dashboard = dashboard("user", "user123");
        click(dashboard.getWindow().getDecorView(), R.id.navigation_more);

        click(dashboard.getWindow().getDecorView(), R.id.layout_sensor_types);
        SensorActivity types = next(dashboard);
        RecyclerView typeList = types.findViewById(R.id.sensor_type_recycler_view);
        waitUntil("the sensor types", () -> typeList.getChildCount() == 5);
        String shown = visibleTexts(typeList);
        for (String type : new String[]{"Temperature", "Humidity", "Carbon monoxide", "Carbon dioxide", "Particulate matter"})
            assertTrue(shown, shown.contains(type));
        // Back closes the screen once, its list left in place
        types.onBackPressed();
        assertTrue(types.isFinishing());
        // After Back the screen is finishing, but its fragment is still added.
        assertTrue(fragment(types, SensorTypesFragment.class).isAdded());

        click(dashboard.getWindow().getDecorView(), R.id.layout_location);
        LocationActivity locations = next(dashboard);
        RecyclerView cityList = locations.findViewById(R.id.location_recycler_view);
        waitUntil("the cities", () -> cityList.getChildCount() == 7);
        shown = visibleTexts(cityList);
        // Each city's text is followed by its number on the next line.
        assertTrue(shown, shown.contains("Bengaluru\n1\n"));
        assertTrue(shown, shown.contains("New York City\n7\n"));
    }

    // Helpers

    /** Taps the tile and builds the devices screen it starts, once its request has been answered. */
    private SensorDetailsActivity open(AppCompatActivity dashboard, String description) {
        // Uses this class's click, which idles 1100 ms before tapping.
        click(tile(dashboard, description));
        SensorDetailsActivity details = next(dashboard);
        // Any of the three conditions ends the wait: rows, the empty layout, or an activity
        // started by an ended session.
        waitUntil("the devices", () -> rows(details).getChildCount() > 0
                || details.findViewById(R.id.sensor_details_list_empty_layout).getVisibility() == View.VISIBLE
                || shadowOf(details).peekNextStartedActivity() != null);
        return details;
    }

    private RecyclerView rows(AppCompatActivity details) {
        return details.findViewById(R.id.sensor_details_list_recycler_view);
    }

    /** Taps the device's row; returns the details once they show. */
    private View openDevice(SensorDetailsActivity details, String uniqueId) {
        // Rows are matched on their first line plus a newline, so "TMP-10" never matches
        // "TMP-101"; if several rows match, the last one wins.
        RecyclerView rows = rows(details);
        View row = null;
        for (int i = 0; i < rows.getChildCount(); i++)
            if (visibleTexts(rows.getChildAt(i)).startsWith(uniqueId + "\n"))
                row = rows.getChildAt(i);
        assertNotNull("no row " + uniqueId, row);
        click(row);
        View root = fragment(details, SensorDetailsFragment.class).getView();
        // The fragment is shown at once, but its fields fill later, so this waits until its id
        // field shows the device.
        waitUntil("the details", () -> text(root, R.id.tv_sensor_id).equals(uniqueId));
        return root;
    }

    /** Taps the picker field and chooses the device in its dialog. */
    private void pick(View root, String uniqueId) {
        // After 1100 ms of idling, a lone ACTION_UP event at (0,0) is sent to the field, and the
        // looper is idled so its dialog can show.
        idleFor(1100);
        root.findViewById(R.id.et_default_sensor_type).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = ((AlertDialog) dialog).getListView();
        // Items are compared with equals on the adapter item itself, so they must be Strings equal
        // to the id; if none matches, nothing is clicked and nothing here fails.
        for (int i = 0; i < list.getCount(); i++)
            if (uniqueId.equals(list.getItemAtPosition(i)))
                list.performItemClick(list.getChildAt(i), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(View view) {
        // Idles 1100 ms before the click and runs the main looper after it, so posted work from
        // the click has run by the time it returns.
        idleFor(1100);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that the session's end led to: the toast, and the login screen from SplashActivity. */
    private SplashActivity expectLogin(AppCompatActivity from) {
        // Waits for the next started activity, checks the session error toast and that the screen
        // is finishing, then builds the splash screen it started.
        waitUntil("the session's end", () -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(from.getString(R.string.session_invalid_error), toast());
        assertTrue(from.isFinishing());
        SplashActivity splash = next(from);
        // The login fragment is checked only after 1600 ms of idling on the splash screen.
        idleFor(1600);
        assertTrue(fragment(splash, LoginFragment.class).isVisible());
        return splash;
    }

    /** Ends the app's session on the server, as a logout from elsewhere would. */
    private void endSession() throws Exception {
        // Logs out with the app's current token, status 1 expected, so the app still holds a token
        // that its next request finds ended.
        String token = GlobalApp.getInstance().getCurrentUser().getAccessToken();
        assertEquals(1, post("logout", new JSONObject().put("accessToken", token)).getInt("status"));
    }
}
