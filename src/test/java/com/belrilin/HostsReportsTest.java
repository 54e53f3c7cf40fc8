/*
 * Drives the app's host and report screens under Robolectric and checks what their views show.
 * Host tests log in, switch the dashboard to its host tab and tap the second row; hostDetails
 * repeats that path so the pager and map tests start from the same details screen. Report tests
 * reach the form through openReports (More, then Reports) and work it with choose, pickTime and
 * fill, which each tap a field, operate the dialog it opens and then check the field. The expected
 * texts, counts and ids match the data the app loads for these accounts.
 */
package com.belrilin;

import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.belrilin.Activities.HostDetailsActivity;
import com.belrilin.Activities.ReportActivity;
import com.belrilin.Models.HostInfo;
import com.belrilin.fragments.HostFragment;
import com.belrilin.fragments.HostMapViewFragment;
import com.belrilin.fragments.ReportsHistoryFragment;
import com.belrilin.infosense.R;
import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Host tab, a host's details and map pages, and More → Reports with its history. */
public class HostsReportsTest extends AppTestBase {

    @Test
    public void hostTabListsTheHostsAndARowOpensItsDetails() {
        AppCompatActivity dashboard = dashboard("admin", "admin123");
        click(dashboard.getWindow().getDecorView(), R.id.navigation_host);
        RecyclerView list = fragment(dashboard, HostFragment.class).getView().findViewById(R.id.host_list_recycler_view);
        // getChildCount counts the rows the list has laid out, three here; the row at index 1 is
        // the warehouse host whose details are checked after the click.
        assertEquals(3, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("Warehouse", text(row, R.id.host_text_1));
        assertEquals("Ground floor, Mumbai", text(row, R.id.host_text_2));
        assertEquals("Central Warehouse", text(row, R.id.host_text_4));

        // The click starts the details screen, which next takes from the dashboard, so the same
        // host's fields can be read there.
        row.performClick();
        View details = next(dashboard).getWindow().getDecorView();
        assertEquals("Central Warehouse", text(details, R.id.tv_host_name));
        assertEquals("Warehouse", text(details, R.id.tv_host_type));
        assertEquals("D1", text(details, R.id.tv_host_grid_no));
        assertEquals("BOM-WH", text(details, R.id.tv_host_location_code));
        assertEquals("Bay 3", text(details, R.id.tv_host_cabin));
        assertEquals("Ground floor", text(details, R.id.tv_host_floor_no));
        assertEquals("Mumbai", text(details, R.id.tv_host_city));
        assertEquals("Maharashtra", text(details, R.id.tv_host_state));
        assertEquals("India", text(details, R.id.tv_host_country));
    }

    @Test
    public void hostDetailsTabsFollowThePagerBothWays() {
        View root = hostDetails().getWindow().getDecorView();
        ViewPager pager = root.findViewById(R.id.host_details_view_pager);
        View detailsTab = root.findViewById(R.id.host_details_btn), mapTab = root.findViewById(R.id.host_map_btn);
        // The pager opens on page 0, so the details tab is the selected one before anything is
        // touched.
        assertTrue(detailsTab.isSelected());

        // Moving the pager directly, not through the tabs, checks that a page change updates the
        // tab selection; the two clicks below check the other direction, tab to page.
        pager.setCurrentItem(1);
        assertTrue(mapTab.isSelected());
        assertFalse(detailsTab.isSelected());

        click(root, R.id.host_details_btn);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(detailsTab.isSelected());
        assertFalse(mapTab.isSelected());
        click(root, R.id.host_map_btn);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(mapTab.isSelected());
    }

    /** No Google Play services here: the MapView keeps the callback until a map exists. */
    @Test
    public void hostMapPageAsksForTheMapAtTheHostsCoordinates() throws Exception {
        HostDetailsActivity details = hostDetails();
        click(details.getWindow().getDecorView(), R.id.host_map_btn);
        // If the fragment manager holds no HostMapViewFragment, page stays null and the
        // getArguments call below fails the test with a NullPointerException.
        HostMapViewFragment page = null;
        for (Fragment f : details.getSupportFragmentManager().getFragments())
            if (f instanceof HostMapViewFragment)
                page = (HostMapViewFragment) f;
        // The host reaches the page as a parcelable argument under "TAG_HOST_INFO", and its
        // coordinates are kept as strings, so they compare as "19.0760", not as numbers.
        HostInfo host = page.getArguments().getParcelable("TAG_HOST_INFO");
        assertEquals("19.0760", host.getLocationLatitude());
        assertEquals("72.8777", host.getLocationLongitude());
        MapView map = page.getView().findViewById(R.id.host_map_view);
        // Reflection takes the MapView's DeferredLifecycleHelper field, then that helper's List
        // field; finding the page itself in that list shows it registered as the map callback.
        List<?> waiting = (List<?>) field(field(map, DeferredLifecycleHelper.class), List.class);
        assertTrue(waiting.contains(page));
    }

    @Test
    public void reportFormFillsItsDefaultsFromTheLoadedLists() {
        View form = reportForm("admin", "admin123");
        assertEquals("Sensor readings", text(form, R.id.et_report_type));
        assertEquals("Bengaluru", text(form, R.id.et_location));
        assertEquals("Head Office", text(form, R.id.et_host_site));
        assertEquals("Quick", text(form, R.id.et_search_mode));
        assertEquals("Last hour", text(form, R.id.et_quick_options));
        assertEquals("Table", text(form, R.id.et_view_mode));
        assertEquals("PDF", text(form, R.id.et_report_export_type_mode));
        // These three fields get no default, so joining their texts gives the empty string only
        // when all three are empty.
        assertEquals("", text(form, R.id.et_sensor_type) + text(form, R.id.et_sensor) + text(form, R.id.et_sending_frequency));
        // The default search mode is Quick, which shows the quick options and hides the range
        // dates.
        assertEquals(View.VISIBLE, form.findViewById(R.id.ti_quick_options).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.ti_from_date).getVisibility());
    }

    @Test
    public void reportFormPickersSetTheirFields() {
        View form = reportForm("admin", "admin123");
        // The sensor type is chosen first because touching the sensor field without a type only
        // raises an error.
        choose(form, R.id.et_sensor_type, "Humidity");
        choose(form, R.id.et_report_type, "Alert events");
        choose(form, R.id.et_location, "Mumbai");
        choose(form, R.id.et_host_site, "Central Warehouse");
        // The host's one humidity device, picked from the filtered list: its own id, not the type list's
        choose(form, R.id.et_sensor, "HUM-112");
        // assertEquals boxes 112 as an Integer, so the field's tag must be an Integer equal to
        // 112; a Long or a String would fail.
        assertEquals(112, form.findViewById(R.id.et_sensor).getTag());
        choose(form, R.id.et_view_mode, "Table");
        choose(form, R.id.et_report_export_type_mode, "Excel");
        choose(form, R.id.et_sending_frequency, "Weekly");

        // Switching to Instant swaps the quick options for the single date-time field.
        choose(form, R.id.et_search_mode, "Instant");
        assertEquals(View.VISIBLE, form.findViewById(R.id.ti_date_time).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.ti_quick_options).getVisibility());
        pickTime(form, R.id.et_date_time, -1, 10, 30);
        // day gives yyyy-MM-dd, 10 characters, and " 10:30" adds 6, so the first 16 characters are
        // compared and anything the field shows after them is ignored.
        assertEquals(day(-1) + " 10:30", text(form, R.id.et_date_time).substring(0, 16));

        // Range hides the single date-time field and shows the from and to fields.
        choose(form, R.id.et_search_mode, "Range");
        assertEquals(View.GONE, form.findViewById(R.id.ti_date_time).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.ti_from_date).getVisibility());
        pickTime(form, R.id.et_from_date, -2, 8, 0);
        pickTime(form, R.id.et_to_date, -1, 9, 15);
        assertEquals(day(-2) + " 08:00", text(form, R.id.et_from_date).substring(0, 16));
        assertEquals(day(-1) + " 09:15", text(form, R.id.et_to_date).substring(0, 16));

        // Going back to Quick shows the quick options again and hides the range fields.
        choose(form, R.id.et_search_mode, "Quick");
        choose(form, R.id.et_quick_options, "Last 24 hours");
        assertEquals(View.VISIBLE, form.findViewById(R.id.ti_quick_options).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.ti_from_date).getVisibility());
    }

    @Test
    public void reportFormFlagsEmptyAndBadFields() {
        View form = reportForm("admin", "admin123");
        // Touching the sensor field before a type is chosen puts the error on the sensor type's
        // layout, not on the sensor's own.
        touch(form, R.id.et_sensor);
        assertEquals("Choose the sensor type first", error(form, R.id.ti_sensor_type));

        // Submitting with only the defaults flags just the empty fields; the report type has a
        // default, so its layout has no error.
        click(form, R.id.btn_submit);
        assertEquals("Sensor type should not be empty", error(form, R.id.ti_sensor_type));
        assertEquals("Sensor should not be empty", error(form, R.id.ti_sensor));
        assertEquals("Recipient Email 1 should not be empty", error(form, R.id.ti_recepient_email_1));
        assertEquals("Sending Frequency should not be empty", error(form, R.id.ti_sending_frequency));
        assertNull(((TextInputLayout) form.findViewById(R.id.ti_report_type)).getError());

        // Each address is malformed in its own way: no at sign, nothing after it, and no dot in
        // the domain.
        type(form, R.id.et_recepient_email_1, "ops");
        type(form, R.id.et_recepient_email_2, "ops@");
        type(form, R.id.et_recepient_email_3, "ops@northwind");
        // Instant mode is chosen so that the empty date-time field gets its own error on submit.
        choose(form, R.id.et_search_mode, "Instant");
        click(form, R.id.btn_submit);
        assertEquals("Please enter the valid recipient email 1", error(form, R.id.ti_recepient_email_1));
        assertEquals("Please enter the valid recipient email 2", error(form, R.id.ti_recepient_email_2));
        assertEquals("Please enter the valid recipient email 3", error(form, R.id.ti_recepient_email_3));
        assertEquals("Date and time should not be empty", error(form, R.id.ti_date_time));
        // Today at 23:59 is later than now unless the test runs in the last minute of the day, so
        // the pick is refused with a toast.
        pickTime(form, R.id.et_date_time, 0, 23, 59);
        assertEquals("The date and time must be in the past", toast());

        choose(form, R.id.et_search_mode, "Range");
        // The to date cannot be opened before a from date is set.
        touch(form, R.id.et_to_date);
        assertEquals("Select the from date", toast());
        click(form, R.id.btn_submit);
        assertEquals("From date should not be empty", error(form, R.id.ti_from_date));
        assertEquals("To date should not be empty", error(form, R.id.ti_to_date));
        pickTime(form, R.id.et_from_date, 0, 23, 59);
        assertEquals("The from date must be in the past", toast());
        // The to date is set an hour before the from date on the same day; it is rejected, and the
        // field is left empty.
        pickTime(form, R.id.et_from_date, -1, 8, 0);
        pickTime(form, R.id.et_to_date, -1, 7, 0);
        assertEquals("The to date must be after the from date", toast());
        assertEquals("", text(form, R.id.et_to_date));
    }

    @Test
    public void reportRequestWithAFrequencyIsStoredAndShowsInHistory() {
        AppCompatActivity report = openReports("admin", "admin123");
        View form = report.getWindow().getDecorView();
        fill(form, "Daily");
        click(form, R.id.btn_submit);
        // Any toast ends the wait; its text is checked on the next line.
        waitUntil("the reply", () -> toast() != null);
        assertEquals("Report request saved", toast());

        RecyclerView rows = history(report);
        // The new request is the first row, next to one other entry in the history.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Sensor readings", text(rows.getChildAt(0), R.id.tv_report_history_name));
        assertEquals("Daily", text(rows.getChildAt(0), R.id.tv_report_history_frequency));
    }

    @Test
    public void reportWithFrequencyNowIsAlsoSent() {
        AppCompatActivity report = openReports("admin", "admin123");
        View form = report.getWindow().getDecorView();
        fill(form, "Now");
        click(form, R.id.btn_submit);
        waitUntil("the reply", () -> toast() != null);
        // The regex requires a positive reading count without a leading zero, so a report with 0
        // readings fails.
        assertTrue(toast(), toast().matches("Sensor readings report sent to ops@northwind.example: [1-9]\\d* readings"));

        RecyclerView rows = history(report);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Now", text(rows.getChildAt(0), R.id.tv_report_history_frequency));
    }

    @Test
    public void reportsHistoryWithNoneSaysSo() {
        // The user account has no saved reports, so the history shows its empty layout and a
        // toast.
        AppCompatActivity report = openReports("user", "user123");
        click(report.getWindow().getDecorView(), R.id.iv_reports_history);
        waitUntil("the history", () -> toast() != null);
        assertEquals("No reports found", toast());
        View history = fragment(report, ReportsHistoryFragment.class).getView();
        assertEquals(View.VISIBLE, history.findViewById(R.id.report_history_empty_layout).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.report_history_layout).getVisibility());
    }

    /**
     * Takes the same path as the host tab test (host tab, row at index 1) and returns the details
     * screen the row starts.
     */
    private HostDetailsActivity hostDetails() {
        AppCompatActivity dashboard = dashboard("admin", "admin123");
        click(dashboard.getWindow().getDecorView(), R.id.navigation_host);
        RecyclerView list = fragment(dashboard, HostFragment.class).getView().findViewById(R.id.host_list_recycler_view);
        list.getChildAt(1).performClick();
        return next(dashboard);
    }

    /**
     * Opens More, taps its Reports entry and returns the screen that starts.
     */
    private ReportActivity openReports(String user, String password) {
        AppCompatActivity dashboard = dashboard(user, password);
        View root = dashboard.getWindow().getDecorView();
        click(root, R.id.navigation_more);
        click(root, R.id.layout_reports);
        return next(dashboard);
    }

    private View reportForm(String user, String password) {
        return openReports(user, password).getWindow().getDecorView();
    }

    /** A valid request: a temperature sensor of the default host site, one recipient, the given frequency. */
    private void fill(View form, String frequency) {
        // The host site keeps its default, Head Office, so the temperature sensor picked here is
        // from that site's list.
        choose(form, R.id.et_sensor_type, "Temperature");
        choose(form, R.id.et_sensor, "TMP-101");
        type(form, R.id.et_recepient_email_1, "ops@northwind.example");
        choose(form, R.id.et_sending_frequency, frequency);
    }

    /**
     * The list fills after its request returns, so this waits for the first laid-out row before
     * the caller reads it.
     */
    private RecyclerView history(AppCompatActivity report) {
        click(report.getWindow().getDecorView(), R.id.iv_reports_history);
        RecyclerView rows = fragment(report, ReportsHistoryFragment.class).getView().findViewById(R.id.report_history_recycler_view);
        waitUntil("the history", () -> rows.getChildCount() > 0);
        return rows;
    }

    /** Taps the field and picks the item in the list its dialog shows; the field then shows it. */
    private void choose(View form, int field, String item) {
        // Items are matched by String.valueOf of the adapter item, so each item's toString must
        // equal the wanted text exactly.
        touch(form, field);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++)
            if (item.equals(String.valueOf(items.getItemAtPosition(i)))) {
                items.performItemClick(null, i, i);
                break;
            }
        // Idling the main looper runs the posted dismiss and field update. If no item matched,
        // nothing was clicked, the dialog still shows and the first assert fails.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(item + " picked", dialog.isShowing());
        assertEquals(item, text(form, field));
    }

    /** Taps a date field and sets its picker to the day that many days from today, at hour:minute, then OK. */
    private void pickTime(View form, int field, int days, int hour, int minute) {
        touch(form, field);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Calendar.add rolls months and years: days -1 on the first of a month lands on the last
        // day of the month before.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setHour(hour);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setMinute(minute);
        // OK applies the picked date and time to the field; the form's checks on the time then
        // run, and the tests read their toasts.
        click(dialog.getWindow().getDecorView(), R.id.ok_btn);
    }

    /**
     * Uses the same Calendar arithmetic as pickTime, so both agree on the day unless midnight
     * passes between the two calls.
     */
    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // %tF formats the calendar as year-month-day with zero padding, yyyy-MM-dd.
        return String.format("%tF", c);
    }

    /**
     * Looks only at fields declared on the owner's own class, not on its superclasses, and returns
     * the first whose type is the given type or a subtype of it.
     */
    private static Object field(Object owner, Class<?> type) throws IllegalAccessException {
        for (Field f : owner.getClass().getDeclaredFields())
            if (type.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                return f.get(owner);
            }
        // Fails the test with the missing type's name when no declared field matches.
        throw new AssertionError("no " + type.getSimpleName() + " in " + owner.getClass().getName());
    }
}
