/*
 * Drives the More tab, the settings screens, the user's own profile, the photo picker and the info
 * pages through Robolectric, from the login on, against the StubServer that the AppTestBase
 * helpers talk to. Each test reaches a screen through the step helpers (dashboard, settingsFrom,
 * profile, open), acts on it with click, type, touch, choose and toggle, and then calls settle()
 * so the screen's request finishes before the views, toasts or server data are checked. The
 * @Before hook posts every request to the main looper, so a request makes progress only when that
 * looper runs, through idle(), idleFor() or waitUntil(). row() forces a fixed layout so
 * RecyclerView holders exist before a row is read or tapped.
 */
package com.belrilin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilin.Activities.LocationActivity;
import com.belrilin.Activities.ReportActivity;
import com.belrilin.Activities.SensorActivity;
import com.belrilin.Activities.SettingsActivity;
import com.belrilin.fragments.AlertContactDetailFragment;
import com.belrilin.fragments.AlertContactsFragment;
import com.belrilin.fragments.AutoRefreshFragment;
import com.belrilin.fragments.CityDialogFragment;
import com.belrilin.fragments.CountryDialogFragment;
import com.belrilin.fragments.InfoFragment;
import com.belrilin.fragments.MoreFragment;
import com.belrilin.fragments.StateDialogFragment;
import com.belrilin.fragments.UserEditProfileFragment;
import com.belrilin.fragments.UserProfileFragment;
import com.belrilin.fragments.UserVisibilityFragment;
import com.belrilin.fragments.UsersFragment;
import com.belrilin.fragments.ZoneDialogFragment;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;
import com.belrilin.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, the user's profile, the info pages and the More tab, from the login on, against the server stand-in. */
public class SettingsProfileTest extends AppTestBase {

    /**
     * A request starts once the tap or reply that made it has been handled, and after the requests before it
     * (as execute() runs them), as on a device, where no reply comes within one event; the stand-in here can
     * answer before the screen has moved on (e.g. before the Back that follows a save has brought the list
     * back, whose reload then finds no list to fill).
     */
    @Before
    public void startRequestsAfterTheCurrentEvent() {
        // The handler is bound to the main looper, so anything posted through it runs only after
        // the event being handled now has returned.
        final Handler main = new Handler(Looper.getMainLooper());
        // Every AsyncTask.execute now lands in this lambda. Posting delays the start until the
        // current event is done, and handing the task on to SERIAL_EXECUTOR keeps requests in the
        // order they were made. With the default executor, a reply could be handled while the
        // screen that needs it is still being replaced.
        ShadowPausedAsyncTask.overrideExecutor(task -> main.post(() -> AsyncTask.SERIAL_EXECUTOR.execute(task)));
    }

    /**
     * An admin sees the Settings row, and each of the four rows starts its own activity.
     */
    @Test
    public void moreTabRowsOpenTheirScreens() {
        AppCompatActivity dashboard = dashboard("admin", "admin123");
        View more = more(dashboard);
        assertEquals(View.VISIBLE, more.findViewById(R.id.layout_settings).getVisibility());
        // rows[i] and screens[i] are paired by index, so the two arrays must stay the same length
        // and in the same order.
        int[] rows = {R.id.layout_settings, R.id.layout_sensor_types, R.id.layout_location, R.id.layout_reports};
        Class<?>[] screens = {SettingsActivity.class, SensorActivity.class, LocationActivity.class, ReportActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(more, rows[i]);
            // getNextStartedActivity takes the intent off the queue, so each pass checks only the
            // launch made by its own click. If a click starts nothing, the result is null and
            // getComponent() throws.
            Intent intent = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void moreTabShowsNoSettingsToAPlainUser() {
        // The user "user" has no admin rights here, so its Settings row is GONE rather than merely
        // hidden.
        assertEquals(View.GONE, more(dashboard("user", "user123")).findViewById(R.id.layout_settings).getVisibility());
    }

    /**
     * Lists the users, creates one through the empty form, edits a second, and saves the account's
     * first user as well.
     */
    @Test
    public void usersListCreatesAndEditsUsers() throws Exception {
        AppCompatActivity settings = settings();
        View users = open(settings, R.id.users_layout, UsersFragment.class);
        RecyclerView list = (RecyclerView) users.findViewById(R.id.user_row_recycler_view);
        // The server starts with two users, admin and user, in that order.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("admin", text(row(list, 0), R.id.tv_user_name));
        assertEquals("user", text(row(list, 1), R.id.tv_user_name));
        assertEquals("India", text(row(list, 1), R.id.tv_user_country));

        // The add icon opens UserEditProfileFragment with no user loaded, which is why the label
        // reads Create Profile.
        click(users, R.id.users_add_image);
        View form = view(settings, UserEditProfileFragment.class);
        assertEquals("Create Profile", text(form, R.id.user_edit_profile_label));
        fillNewUser(settings, form, "nina", "nina@northwind.example");
        click(form, R.id.user_edit_save_btn);
        // settle() waits out the save's progress dialog. The form has then been popped and the
        // list reloaded, so the fragment lookup returns null.
        settle();
        assertEquals(null, fragment(settings, UserEditProfileFragment.class));
        // The new user is appended, so it sits at index 2 after the two starting rows.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("nina", text(row(list, 2), R.id.tv_user_name));
        // The country column shows the country chosen in pickPlace inside fillNewUser.
        assertEquals("United States", text(row(list, 2), R.id.tv_user_country));

        // A row opens that user, filled in; the list shows the saved change
        idleFor(1100);
        // Row 1 is the user "user". Tapping it opens the form filled from that user's record,
        // including its city.
        row(list, 1).performClick();
        idle();
        form = view(settings, UserEditProfileFragment.class);
        // When a user is loaded, the label comes from the edit_profile string resource rather than
        // the create text.
        assertEquals(settings.getString(R.string.edit_profile), text(form, R.id.user_edit_profile_label));
        assertEquals("user", text(form, R.id.et_user_name));
        assertEquals("Mumbai", text(form, R.id.et_user_city));
        type(form, R.id.et_user_email, "vikram@northwind.example");
        click(form, R.id.user_edit_save_btn);
        settle();
        // The list is looked up again through the UsersFragment shown now, because Back after the
        // save brings the list back and the earlier reference may not be the view on screen.
        list = (RecyclerView) view(settings, UsersFragment.class).findViewById(R.id.user_row_recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("vikram@northwind.example", text(row(list, 1), R.id.tv_user_email));

        // The account's first user (createdBy 0, so no Id is sent) is saved too
        idleFor(1100);
        // Row 0 is admin, the user whose token api() uses. That lets the save be checked on the
        // server below.
        row(list, 0).performClick();
        idle();
        form = view(settings, UserEditProfileFragment.class);
        type(form, R.id.et_user_mobile_no, "9800000041");
        click(form, R.id.user_edit_save_btn);
        settle();
        // fetchUserProfile answers for the token's user, admin, so the number typed above proves
        // the save reached the server.
        assertEquals("9800000041", api("fetchUserProfile", new JSONObject()).getJSONObject("data").getString("mobileNo"));
    }

    /**
     * Sets per-sensor assignment, email and SMS flags for one user, reloads them, and then saves
     * while the server is down.
     */
    @Test
    public void userVisibilitySavesAssignedEmailAndSmsPerSensor() {
        AppCompatActivity settings = settings();
        View screen = open(settings, R.id.user_visibility_layout, UserVisibilityFragment.class);
        // Both pickers open an alert dialog that choose() answers. The grid loads only once a
        // sensor type and a user are set.
        touch(screen, R.id.et_sensor_type);
        choose("Temperature");
        touch(screen, R.id.et_user_name);
        choose("user");
        settle();
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.user_visibility_recycler_view);
        // Three temperature sensors are listed. Each row's flags read in the order assigned,
        // email, SMS, as flags() builds them.
        assertEquals(3, grid.getAdapter().getItemCount());
        // user: TMP-101 and TMP-102 assigned, email for TMP-102 only, no SMS
        assertEquals("TMP-101", text(row(grid, 0), R.id.text_1));
        assertEquals("true false false", flags(row(grid, 0)));
        assertEquals("true true false", flags(row(grid, 1)));
        assertEquals("false false false", flags(row(grid, 2)));

        // Worked trace of the three toggles. Row 0 goes from "true false false" to "true false
        // true", row 1 from "true true false" to "true false false", and row 2 from "false false
        // false" to "true false false".
        toggle(row(grid, 0), R.id.switch_compat_mobile_alert);
        toggle(row(grid, 1), R.id.switch_compat_email_alert);
        toggle(row(grid, 2), R.id.switch_compat_is_assigned);
        click(screen, R.id.btn_submit);
        settle();
        assertEquals("Updated Successfully..", toast());

        // Choosing the same user again reloads the grid from the server, so the flags below show
        // what was stored rather than what is left on screen.
        touch(screen, R.id.et_user_name);
        choose("user");
        settle();
        assertEquals("true false true", flags(row(grid, 0)));
        assertEquals("true false false", flags(row(grid, 1)));
        assertEquals("true false false", flags(row(grid, 2)));

        // Saved while the server can't be reached: the error shows, and no success
        toggle(row(grid, 0), R.id.switch_compat_email_alert);
        // With the server stopped, the next submit's request fails.
        StubServer.stop();
        // The success toast from the first save is cleared here, so toast() can only report a
        // toast from this submit.
        ShadowToast.reset();
        click(screen, R.id.btn_submit);
        settle();
        // No toast appears on failure. Instead the no_connection_error text shows somewhere in the
        // window's view tree.
        assertNull(toast());
        assertTrue(visibleTexts(settings.getWindow().getDecorView()).contains(settings.getString(R.string.no_connection_error)));
    }

    /**
     * Filters alert contacts by sensor type and alert, adds a contact with flags for one sensor,
     * and then edits it.
     */
    @Test
    public void alertContactsListAddAndEdit() {
        AppCompatActivity settings = settings();
        View screen = open(settings, R.id.add_alert_contact_layout, AlertContactsFragment.class);
        touch(screen, R.id.et_sensor_type);
        choose("Temperature");
        touch(screen, R.id.et_alert_type);
        choose("Critical");
        settle();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.alert_contacts_recycler_view);
        // Temperature and Critical start with two listed entries.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ravi K Menon", text(row(list, 0), R.id.tv_alert_contact_label));

        // The add button opens AlertContactDetailFragment with nothing loaded, titled "Add alert".
        click(screen, R.id.add_alert_contact);
        View form = view(settings, AlertContactDetailFragment.class);
        assertEquals("Add alert", text(form, R.id.tv_tittle));
        type(form, R.id.et_first_name, "Lena");
        type(form, R.id.et_middle_name, "M");
        type(form, R.id.et_last_name, "Das");
        type(form, R.id.et_email, "lena.das@northwind.example");
        type(form, R.id.et_mobile_no, "9800000031");
        // The form has its own sensor type and alert pickers. Choosing both loads the three
        // temperature sensors into its list.
        touch(form, R.id.et_sensor_type);
        choose("Temperature");
        touch(form, R.id.et_alert_type);
        choose("Critical");
        settle();
        RecyclerView sensors = (RecyclerView) form.findViewById(R.id.alert_contact_sensor_list_recycler_view);
        assertEquals(3, sensors.getAdapter().getItemCount());
        assertEquals("TMP-103", text(row(sensors, 2), R.id.text_1));
        // Email and SMS are switched on for TMP-103 only, the third row.
        toggle(row(sensors, 2), R.id.switch_compat_email_alert);
        toggle(row(sensors, 2), R.id.switch_compat_mobile_alert);
        click(form, R.id.btn_submit);
        settle();
        assertEquals("Successfully added to the alert contacts", toast());

        // The list is taken from the AlertContactsFragment shown now. The final local can be used
        // inside the waitUntil lambda.
        RecyclerView reloaded = (RecyclerView) view(settings, AlertContactsFragment.class).findViewById(R.id.alert_contacts_recycler_view);
        // The new contact takes over the flags the listed contacts have for TMP-101 and TMP-102
        waitUntil("the new contact", () -> reloaded.getAdapter().getItemCount() == 5);
        // Index 4 is the last of the five rows, the one for the new contact and TMP-103.
        View added = row(reloaded, 4);
        assertEquals("Lena M Das", text(added, R.id.tv_alert_contact_label));
        assertEquals("TMP-103", text(added, R.id.tv_alert_contact_sensor));

        // A row opens that contact for editing
        idleFor(1100);
        // Opening an existing contact runs a request, so idle() lets the click act and settle()
        // waits for the form to be filled.
        added.performClick();
        idle();
        settle();
        form = view(settings, AlertContactDetailFragment.class);
        assertEquals("Edit alert", text(form, R.id.tv_tittle));
        assertEquals("Lena", text(form, R.id.et_first_name));
        assertEquals("Temperature", text(form, R.id.et_sensor_type));
        assertEquals("Critical", text(form, R.id.et_alert_type));
        type(form, R.id.et_mobile_no, "9800000032");
        click(form, R.id.btn_submit);
        settle();
        // The list is fetched again after the save. The wait needs both the count to stay at 5 and
        // the last row's mobile number to be the new one, so the edit updates the entry rather
        // than adding a row.
        RecyclerView edited = (RecyclerView) view(settings, AlertContactsFragment.class).findViewById(R.id.alert_contacts_recycler_view);
        // still the picked type and alert's contacts only
        waitUntil("the edited contact", () -> edited.getAdapter().getItemCount() == 5
                && "9800000032".equals(text(row(edited, edited.getAdapter().getItemCount() - 1), R.id.tv_alert_contact_mobile_no)));
    }

    /**
     * Turns the auto refresh on at 2 minutes, checks that the dashboard reloads only once that
     * time has passed, and then turns it off.
     */
    @Test
    public void autoRefreshSetsTheDashboardsRefresh() throws Exception {
        AppCompatActivity dashboard = dashboard("admin", "admin123");
        AppCompatActivity settings = settingsFrom(dashboard);
        View screen = open(settings, R.id.auto_refresh_layout, AutoRefreshFragment.class);
        // Auto refresh starts off, with 10 in the minutes field.
        assertFalse(((SwitchCompat) screen.findViewById(R.id.switch_compat_auto_refresh)).isChecked());
        assertEquals("10", text(screen, R.id.et_auto_refresh));
        // Clicking the switch toggles it on before the minutes are changed.
        click(screen, R.id.switch_compat_auto_refresh);
        type(screen, R.id.et_auto_refresh, "2");
        saveAndReturn(dashboard, settings, screen);
        // The setting is checked in two places: the server's profile and the user info held in the
        // app's preferences.
        JSONObject stored = api("fetchUserProfile", new JSONObject()).getJSONObject("data");
        assertTrue(stored.getBoolean("autoRefreshOn"));
        assertEquals(2, stored.getInt("autoRefreshMin"));
        assertEquals(2, GlobalApp.getInstance().getPrefsManager().getUserInfo().getAutoRefreshMin());

        // A new default on the server shows on the dashboard after 2 minutes, not before
        String shown = defaultTemperature(dashboard);
        // Another device becomes the default on the server, while the dashboard still shows the
        // old reading.
        String other = changeDefaultTemperature(shown);
        // 110 seconds is short of 2 minutes, so no refresh can have run yet.
        idleFor(110 * 1000);
        assertEquals(shown, defaultTemperature(dashboard));
        // Another 10 seconds makes 120 seconds, 2 minutes. The timed refresh still has to fetch,
        // so waitUntil polls for the new reading.
        idleFor(10 * 1000);
        waitUntil("the timed refresh", () -> other.equals(defaultTemperature(dashboard)));

        // Switched off: no refresh
        settings = settingsFrom(dashboard);
        // The screen reopens with the stored values, the switch on and the field showing 2.
        screen = open(settings, R.id.auto_refresh_layout, AutoRefreshFragment.class);
        assertTrue(((SwitchCompat) screen.findViewById(R.id.switch_compat_auto_refresh)).isChecked());
        assertEquals("2", text(screen, R.id.et_auto_refresh));
        click(screen, R.id.switch_compat_auto_refresh);
        saveAndReturn(dashboard, settings, screen);
        changeDefaultTemperature(other);
        // Fifteen minutes with the switch off and a changed default: the dashboard must still show
        // the earlier reading.
        idleFor(15 * 60 * 1000);
        assertEquals(other, defaultTemperature(dashboard));
    }

    /**
     * Shows the logged-in admin's profile, edits it through the form, and checks that the same
     * profile screen shows the new values.
     */
    @Test
    public void profileShowsAndSavesTheUsersDetails() {
        AppCompatActivity profile = profile();
        View screen = view(profile, UserProfileFragment.class);
        assertEquals("admin", text(screen, R.id.tv_user_name));
        // 1001 is the account number the dashboard helpers log in with.
        assertEquals("1001", text(screen, R.id.tv_account_number));
        assertEquals("admin@northwind.example", text(screen, R.id.tv_email));
        assertEquals("Bengaluru", text(screen, R.id.tv_city));
        assertEquals("India Standard Time", text(screen, R.id.tv_time_zone));

        click(screen, R.id.user_profile_edit_image);
        View form = view(profile, UserEditProfileFragment.class);
        assertEquals("admin@northwind.example", text(form, R.id.et_user_email));
        // In this form the user name and password card is GONE, unlike when a user is created from
        // the users list.
        assertEquals(View.GONE, form.findViewById(R.id.user_name_password_card_view).getVisibility());
        type(form, R.id.et_user_email, "asha@northwind.example");
        type(form, R.id.et_user_mobile_no, "9800000099");
        pickZone(profile, form, "Pacific Time");
        pickPlace(profile, form, "uni", "United States", "California", "San Jose");
        click(form, R.id.user_edit_save_btn);
        settle();
        // After the save, the form is popped and the fields of the screen view fetched at the
        // start are updated in place.
        assertEquals(null, fragment(profile, UserEditProfileFragment.class));
        assertEquals("asha@northwind.example", text(screen, R.id.tv_email));
        assertEquals("9800000099", text(screen, R.id.tv_mobile_no));
        assertEquals("San Jose", text(screen, R.id.tv_city));
        assertEquals("United States", text(screen, R.id.tv_country));
        assertEquals("Pacific Time", text(screen, R.id.tv_time_zone));
    }

    /**
     * Takes a photo through the camera and then picks one from the gallery, checking each time
     * that the preview shows the image the app received.
     */
    @Test
    public void photoPickerHandsOnCameraAndGalleryAndPreviewsTheImage() throws Exception {
        AppCompatActivity profile = profile();
        click(view(profile, UserProfileFragment.class), R.id.user_profile_edit_image);
        View form = view(profile, UserEditProfileFragment.class);
        PackageManager packages = profile.getPackageManager();
        // The package manager is given one app for each intent, so the app can resolve the camera
        // and gallery intents.
        shadowOf(packages).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app("camera"));
        shadowOf(packages).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), app("gallery"));

        // The camera permission is asked for first; once allowed, the source dialog shows
        click(form, R.id.tv_edit_photo);
        // The first tap only asks for CAMERA. The source dialog appears after the result below.
        ShadowActivity.PermissionsRequest request = shadowOf(profile).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The permission is granted in the shadow application, and the result is then passed to
        // the activity by hand, as it would be after the system prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        choose(profile.getString(R.string.take_photo));
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent carries an output URI under the app's file provider authority. The
        // image file must be written where that URI points.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.belrilin.infosense.provider", output.getAuthority());
        File folder = new File(Environment.getExternalStorageDirectory(), profile.getString(R.string.folder_name));
        // A 60x40 PNG is written under the folder named by the folder_name string, using the URI's
        // last path segment as the file name, before the camera result is delivered.
        image(new File(folder, output.getLastPathSegment()), 60, 40);
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        idle();
        // A width of 60 shows the preview was decoded from the file the camera wrote.
        assertEquals(60, preview(form).getWidth());

        // Tapping the image opens the source dialog again, with no new permission request.
        click(form, R.id.edit_image);
        choose(profile.getString(R.string.choose_from_gallery));
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        // The gallery is started through a chooser, so the ACTION_PICK intent sits in its
        // EXTRA_INTENT.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        final File picked = image(new File(folder, "picked.png"), 30, 20);
        // The content resolver answers queries on this URI with a cursor whose first row exists
        // and returns the picked file's path for any column.
        Uri uri = Uri.parse("content://com.example.gallery/images/7");
        shadowOf(profile.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return picked.getPath(); }
            @Override public void close() { }
        });
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        // A width of 30 shows the preview now comes from picked.png rather than the camera image.
        assertEquals(30, preview(form).getWidth());
    }

    /**
     * Opens the info pages from the login screen's links and then from the More tab after logging
     * in.
     */
    @Test
    public void infoPagesFromLoginLinksAndMoreTab() {
        AppCompatActivity splash = start();
        View login = splash.getWindow().getDecorView();
        click(login, R.id.btn_skip);
        click(login, R.id.tv_terms);
        // webUrl reads the loaded URL and closes the page, so the login screen can take the next
        // click.
        assertTrue(webUrl(next(splash)).endsWith("Terms_of_service.pdf"));
        click(login, R.id.tv_about_us);
        // The about link shows only the about section of InfoFragment. The contact link shows only
        // the contact section.
        View about = view(next(splash), InfoFragment.class);
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_us_root_layout).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.contact_us_root_layout).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.terms_root_layout).getVisibility());
        click(login, R.id.tv_contact_us);
        View contact = view(next(splash), InfoFragment.class);
        assertEquals(View.VISIBLE, contact.findViewById(R.id.contact_us_root_layout).getVisibility());
        assertEquals(View.GONE, contact.findViewById(R.id.about_us_root_layout).getVisibility());

        // The same splash activity is logged in from.
        AppCompatActivity dashboard = dashboardAfterLogin(splash);
        View more = more(dashboard);
        click(more, R.id.layout_terms_of_service);
        assertTrue(webUrl(next(dashboard)).endsWith("Terms_of_service.pdf"));
        click(more, R.id.layout_privacy_policy);
        assertTrue(webUrl(next(dashboard)).endsWith("Privacy_policy.pdf"));
        click(more, R.id.layout_help);
        assertTrue(webUrl(next(dashboard)).endsWith("Help.pdf"));
    }

    /**
     * Checks the field errors on the user form, the alert contact form and the auto refresh
     * screen, plus the server's rejections for a taken name and for too many users.
     */
    @Test
    public void formsCheckTheirFields() throws Exception {
        AppCompatActivity settings = settings();
        View users = open(settings, R.id.users_layout, UsersFragment.class);
        click(users, R.id.users_add_image);
        View form = view(settings, UserEditProfileFragment.class);

        // Tapping state or city before a country asks for the country
        touch(form, R.id.et_user_city);
        // Touching the city without a country puts the error on the country field and none on the
        // state field. Touching the state does the same.
        assertEquals(settings.getString(R.string.choose_country_label_error), error(form, R.id.ti_user_country));
        assertNull(error(form, R.id.ti_user_state));
        touch(form, R.id.et_user_state);
        assertEquals(settings.getString(R.string.choose_country_label_error), error(form, R.id.ti_user_country));

        // An empty form: every field says what it lacks, and nothing is sent
        click(form, R.id.user_edit_save_btn);
        // Saving an empty form sets an error on every field below.
        assertEquals(settings.getString(R.string.email_empty_error), error(form, R.id.ti_user_email));
        assertEquals(settings.getString(R.string.user_name_empty_error), error(form, R.id.ti_user_name));
        assertEquals(settings.getString(R.string.password_empty_error), error(form, R.id.ti_password));
        assertEquals(settings.getString(R.string.honorific_empty_error), error(form, R.id.ti_honorific));
        assertEquals(settings.getString(R.string.first_name_empty_error), error(form, R.id.ti_first_name));
        assertEquals(settings.getString(R.string.last_name_empty_error), error(form, R.id.ti_last_name));
        assertEquals(settings.getString(R.string.mobile_empty_error), error(form, R.id.ti_user_mobile_no));
        assertEquals(settings.getString(R.string.alt_mobile_no_empty_error), error(form, R.id.ti_user_alt_mobile_no));
        assertEquals(settings.getString(R.string.phone_no_empty_error), error(form, R.id.ti_user_phone_no));
        assertEquals(settings.getString(R.string.address_empty_error), error(form, R.id.ti_user_address));
        assertEquals(settings.getString(R.string.zone_empty_error), error(form, R.id.ti_user_time_zone));
        assertEquals(settings.getString(R.string.choose_country_label_error), error(form, R.id.ti_user_country));
        // No progress dialog means no request was made for the invalid form.
        assertFalse(progressShowing());

        // A taken user name: -2; a bad email: its snackbar
        fillNewUser(settings, form, "user", "other@northwind.example");
        // Every field is now valid, but "user" already exists, so the server's rejection text
        // shows.
        click(form, R.id.user_edit_save_btn);
        settle();
        assertTrue(visibleTexts(settings.getWindow().getDecorView()).contains(settings.getString(R.string.user_already_exists_service_error)));
        // The bad email is caught before any request, so no settle() is needed before the check.
        type(form, R.id.et_user_email, "not-an-email");
        click(form, R.id.user_edit_save_btn);
        assertTrue(visibleTexts(settings.getWindow().getDecorView()).contains(settings.getString(R.string.user_valid_email)));

        // The customer's limit of five users: -3
        for (String name : new String[]{"u3", "u4", "u5"})
            assertEquals(1, api("saveUserProfile", new JSONObject().put("loadedFrom", 51).put("Id", -1)
                    .put("username", name).put("email", name + "@northwind.example")).getInt("status"));
        // The first save above failed, so the three direct saves take the account from 2 users to
        // 5. The sixth is refused and the form stays open.
        type(form, R.id.et_user_name, "u6");
        type(form, R.id.et_user_email, "u6@northwind.example");
        click(form, R.id.user_edit_save_btn);
        settle();
        assertTrue(visibleTexts(settings.getWindow().getDecorView()).contains(settings.getString(R.string.user_count_exceed_service_error)));
        assertNotNull(fragment(settings, UserEditProfileFragment.class));

        // Alert contact: empty fields and a bad email
        idleFor(1100);
        // The first Back closes the user form and the second closes the users list.
        settings.onBackPressed();
        idle();
        settings.onBackPressed();
        idle();
        View contacts = open(settings, R.id.add_alert_contact_layout, AlertContactsFragment.class);
        // Touching the alert picker before a sensor type puts the error on the sensor type field.
        touch(contacts, R.id.et_alert_type);
        assertEquals("Please select the sensor type", error(contacts, R.id.ti_sensor_type));
        click(contacts, R.id.add_alert_contact);
        View contact = view(settings, AlertContactDetailFragment.class);
        // "lena" is not a valid email, so that field reports invalid rather than empty.
        type(contact, R.id.et_email, "lena");
        click(contact, R.id.btn_submit);
        assertEquals("First name should not be empty", error(contact, R.id.ti_first_name));
        assertEquals("Middle name should not be empty", error(contact, R.id.ti_middle_name));
        assertEquals("Last name should not be empty", error(contact, R.id.ti_last_name));
        assertEquals("Please enter a valid email", error(contact, R.id.ti_email));
        assertEquals("Mobile number should not be empty", error(contact, R.id.ti_mobile_no));
        assertEquals("Sensor type should not be empty", error(contact, R.id.ti_sensor_type));
        assertEquals("Alert should not be empty", error(contact, R.id.ti_alert_type));
        assertFalse(progressShowing());

        // Auto refresh: a blank value
        settings.onBackPressed();
        idle();
        settings.onBackPressed();
        idle();
        View refresh = open(settings, R.id.auto_refresh_layout, AutoRefreshFragment.class);
        // A single space counts as blank, so the minutes error shows and nothing is sent.
        type(refresh, R.id.et_auto_refresh, " ");
        click(refresh, R.id.auto_refresh_btn_submit);
        assertEquals(settings.getString(R.string.auto_refresh_minute_error_label), error(refresh, R.id.ti_auto_refresh));
        assertFalse(progressShowing());
    }

    // Steps

    private AppCompatActivity dashboardAfterLogin(AppCompatActivity splash) {
        // Logs in on the given splash with account 1001, then waits for the dashboard's first
        // load.
        AppCompatActivity dashboard = loginOn(splash, 1001, "admin", "admin123");
        settle();
        return dashboard;
    }

    /**
     * Switches the dashboard to the More tab and returns MoreFragment's view.
     */
    private View more(AppCompatActivity dashboard) {
        click(dashboard.getWindow().getDecorView(), R.id.navigation_more);
        return view(dashboard, MoreFragment.class);
    }

    private AppCompatActivity settings() {
        return settingsFrom(dashboard("admin", "admin123"));
    }

    /**
     * The Settings row starts SettingsActivity, and next() returns the activity that click
     * started.
     */
    private AppCompatActivity settingsFrom(AppCompatActivity dashboard) {
        click(more(dashboard), R.id.layout_settings);
        return next(dashboard);
    }

    /** Submits the auto refresh screen, then goes back to the dashboard's first tab. */
    private void saveAndReturn(AppCompatActivity dashboard, AppCompatActivity settings, View screen) {
        click(screen, R.id.auto_refresh_btn_submit);
        settle();
        assertEquals(settings.getString(R.string.auto_refresh_success_label), toast());
        // The back arrow finishes the settings activity. The dashboard tab is then tapped so the
        // dashboard shows its first tab again.
        click(settings.getWindow().getDecorView(), R.id.settings_dashboard_back_arrow);
        assertTrue(settings.isFinishing());
        click(dashboard.getWindow().getDecorView(), R.id.navigation_dashboard);
    }

    /**
     * Opens the profile screen from the dashboard's profile icon and waits for the profile to
     * load.
     */
    private AppCompatActivity profile() {
        AppCompatActivity dashboard = dashboard("admin", "admin123");
        click(dashboard.getWindow().getDecorView(), R.id.iv_user_profile);
        AppCompatActivity profile = next(dashboard);
        settle();
        return profile;
    }

    /** Taps a settings row and waits for its screen to load. */
    private View open(AppCompatActivity settings, int row, Class<? extends Fragment> screen) {
        // Each settings row replaces the content with its fragment, and settle() waits for that
        // fragment's loading request.
        click(settings.getWindow().getDecorView(), row);
        settle();
        return view(settings, screen);
    }

    /**
     * Fills every field the create form requires. Only the user name and email vary, so the tests
     * can trigger the taken-name and too-many-users cases.
     */
    private void fillNewUser(AppCompatActivity settings, View form, String name, String email) {
        type(form, R.id.et_user_email, email);
        type(form, R.id.et_user_name, name);
        type(form, R.id.et_password, "secret1");
        touch(form, R.id.et_honorific);
        // The honorific is picked from an alert dialog using the sp_ms string, not typed.
        choose(settings.getString(R.string.sp_ms));
        type(form, R.id.et_first_name, "Nina");
        type(form, R.id.et_last_name, "Patel");
        type(form, R.id.et_user_mobile_no, "9800000041");
        type(form, R.id.et_user_alt_mobile_no, "9800000042");
        type(form, R.id.et_user_phone_no, "0801234541");
        type(form, R.id.et_user_address, "1 Main Street");
        pickZone(settings, form, "Pacific Time");
        pickPlace(settings, form, "uni", "United States", "California", "San Jose");
    }

    private void pickZone(AppCompatActivity activity, View form, String zone) {
        touch(form, R.id.et_user_time_zone);
        // The zone dialog is a fragment found in the support fragment manager. A row is chosen and
        // then confirmed with its OK label.
        View dialog = dialogFragment(activity, ZoneDialogFragment.class).getView();
        pickRow((RecyclerView) dialog.findViewById(R.id.dialog_zone_list_recycler_view), zone);
        dialog.findViewById(R.id.dialog_ok_zone_label).performClick();
        idle();
        assertEquals(zone, text(form, R.id.et_user_time_zone));
    }

    /** Country (found by a search), state and city through their picker dialogs. */
    private void pickPlace(AppCompatActivity activity, View form, String search, String country, String state, String city) {
        touch(form, R.id.et_user_country);
        settle();
        View dialog = dialogFragment(activity, CountryDialogFragment.class).getView();
        final RecyclerView countries = (RecyclerView) dialog.findViewById(R.id.dialog_country_list_recycler_view);
        // The full count is taken before searching, so the wait below can tell when the filter has
        // applied.
        int all = countries.getAdapter().getItemCount();
        ((SearchView) dialog.findViewById(R.id.search_country_search_view)).setQuery(search, false);
        // The filtered list is ready only when it is shorter than the full one, so the row is
        // picked from the filtered result. The query must match the country's name.
        idleFor(600);
        waitUntil("the search", () -> countries.getAdapter().getItemCount() < all);
        pickRow(countries, country);
        dialog.findViewById(R.id.dialog_ok_label).performClick();
        idle();
        assertEquals(country, text(form, R.id.et_user_country));

        touch(form, R.id.et_user_state);
        // The state list loads for the chosen country, and the city list for the chosen state, so
        // they have to be picked in this order.
        settle();
        dialog = dialogFragment(activity, StateDialogFragment.class).getView();
        pickRow((RecyclerView) dialog.findViewById(R.id.dialog_state_list_recycler_view), state);
        dialog.findViewById(R.id.dialog_ok_state_label).performClick();
        idle();
        assertEquals(state, text(form, R.id.et_user_state));

        touch(form, R.id.et_user_city);
        settle();
        dialog = dialogFragment(activity, CityDialogFragment.class).getView();
        pickRow((RecyclerView) dialog.findViewById(R.id.dialog_city_list_recycler_view), city);
        dialog.findViewById(R.id.dialog_ok_city_label).performClick();
        idle();
        assertEquals(city, text(form, R.id.et_user_city));
    }

    // Touch, dialogs, lists

    /** Picks the item with that text in the alert dialog that shows. */
    private void choose(String item) {
        // Only the most recent dialog is searched, and it must be showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView items = ((AlertDialog) dialog).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (item.equals(items.getAdapter().getItem(i).toString())) {
                // The row view comes from the adapter, and the position is passed as both position
                // and id, as a real tap would.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                idle();
                return;
            }
        // A missing item fails the test with its text, rather than leaving the dialog open.
        throw new AssertionError("no item " + item);
    }

    /** Taps the row twice in quick succession: the second tap comes before the list lays out again. */
    private void pickRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // Every picker dialog's row shows its text in message_text, so one lookup serves the
            // zone, country, state and city lists.
            if (text.equals(((TextView) row.findViewById(R.id.message_text)).getText().toString())) {
                row.performClick();
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private View row(RecyclerView list, int position) {
        // Pending adapter changes are run first, so the layout below sees the current data.
        idle();
        // A fixed 1080x10000 measure and layout makes the list bind holders for every row that
        // fits. A position beyond what fits has no holder, and the assert fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private void toggle(View row, int id) {
        ((CompoundButton) row.findViewById(id)).toggle();
        idle();
    }

    private String flags(View row) {
        // Builds the row's switches in the order assigned, email, SMS, e.g. "true false true" for
        // an assigned sensor with SMS only.
        return checked(row, R.id.switch_compat_is_assigned) + " " + checked(row, R.id.switch_compat_email_alert)
                + " " + checked(row, R.id.switch_compat_mobile_alert);
    }

    private boolean checked(View row, int id) {
        return ((CompoundButton) row.findViewById(id)).isChecked();
    }

    private <T extends Fragment> T dialogFragment(AppCompatActivity activity, Class<T> type) {
        // Returns the first fragment of that type in the support fragment manager, and throws if
        // there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private View view(AppCompatActivity activity, Class<? extends Fragment> type) {
        // Unlike fragment(), which the tests also use to check that a fragment is gone, this
        // asserts the fragment is present.
        Fragment f = fragment(activity, type);
        assertNotNull("no " + type.getSimpleName(), f);
        return f.getView();
    }

    /** The document an info page loads in its web view; then Back closes the page (its progress waits for the page). */
    private String webUrl(AppCompatActivity info) {
        // The URL is read before Back, because Back closes the info activity.
        String url = shadowOf((WebView) view(info, InfoFragment.class).findViewById(R.id.web_view)).getLastLoadedUrl();
        info.onBackPressed();
        return url;
    }

    private Bitmap preview(View form) {
        // The preview is read as a BitmapDrawable, so the image's width can be compared with the
        // file that was written.
        return ((BitmapDrawable) ((ImageView) form.findViewById(R.id.edit_image)).getDrawable()).getBitmap();
    }

    private static ResolveInfo app(String name) {
        // A ResolveInfo with a package and activity name, enough for the package manager to list
        // an app for an intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example." + name;
        info.activityInfo.name = "com.example." + name + ".Main";
        return info;
    }

    private static File image(File file, int width, int height) throws Exception {
        // The parent folders are created first, because ImageIO.write fails if the folder is
        // missing. The PNG is an all-black RGB image of the given size.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    // Waiting

    private void idle() {
        // Runs every task due now on the main looper, including requests posted by the @Before
        // executor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no progress dialog shows (the screens show one while a request runs). */
    private void settle() {
        // Every request screen shows a ProgressDialog, so its closing marks the end of the
        // request.
        waitUntil("the progress to close", () -> !progressShowing());
    }

    private boolean progressShowing() {
        // A dialog is skipped when its activity is finishing, e.g. a settings activity closed by
        // its back arrow while its dialog is still recorded as shown.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ProgressDialog && d.isShowing() && !owner(d).isFinishing())
                return true;
        return false;
    }

    private static Activity owner(Dialog dialog) {
        // A dialog's context may wrap its activity, so base contexts are unwrapped until an
        // Activity is reached.
        Context context = dialog.getContext();
        while (!(context instanceof Activity))
            context = ((ContextWrapper) context).getBaseContext();
        return (Activity) context;
    }

    /** Makes another temperature device, whose reading isn't the given one, the default on the server; returns its reading. */
    private String changeDefaultTemperature(String reading) throws Exception {
        // Lists type 1 sensors on hosts 1, 2 and 3. The first device whose reading differs from
        // the given one is made the default, and its reading is returned.
        JSONArray rows = api("getSensorDetailsList", new JSONObject().put("sensorTypeId", 1).put("hostIdsCsv", "1,2,3"))
                .getJSONArray("data");
        for (int i = 0; i < rows.length(); i++)
            if (!rows.getJSONObject(i).getString("sensorData").equals(reading)) {
                api("saveSensorDefault", new JSONObject().put("deviceId", rows.getJSONObject(i).getInt("deviceId")).put("sensorTypeId", 1));
                return rows.getJSONObject(i).getString("sensorData");
            }
        // Every listed device shows the given reading, so no change would be visible.
        throw new AssertionError("no other reading than " + reading);
    }

    /** Asks the stand-in directly, with the logged-in user's token. */
    private JSONObject api(String method, JSONObject body) throws Exception {
        // The current user's access token is added to the body, so each request acts as the
        // logged-in user; the body object is changed in place.
        body.put("accessToken", GlobalApp.getInstance().getCurrentUser().getAccessToken());
        return post(method, body);
    }
}
