package com.belrilin;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.belrilin.Activities.HistoryActivity;
import com.belrilin.Activities.SettingsActivity;
import com.belrilin.fragments.AlertHistoryFragment;
import com.belrilin.fragments.AlertsFragment;
import com.belrilin.fragments.ExceptionAlertsFragment;
import com.belrilin.fragments.HistoryFragment;
import com.belrilin.fragments.HistoryTableFragment;
import com.belrilin.infosense.R;
import com.belrilin.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Alerts tab, Settings → Exception alerts, and the History tab's searches and form checks. */
public class AlertsHistoryTest extends AppTestBase {
    /**
     * Matches the timestamp shape checked in alertsTabListsCurrentAlerts; it parses in the JVM's
     * default time zone, which time() compares against System.currentTimeMillis.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    @Test
    public void alertsTabListsCurrentAlerts() {
        AppCompatActivity dashboard = dashboard("admin", "admin123");
        click(dashboard.getWindow().getDecorView(), R.id.navigation_alert);
        View root = fragment(dashboard, AlertsFragment.class).getView();
        RecyclerView rows = root.findViewById(R.id.alerts_recycler_view);
        // The rows fill only after the alerts request answers, so the count is read after the
        // wait.
        waitUntil("the alerts", () -> rows.getChildCount() > 0);
        // In the seed the latest readings of TMP-101 and PM-141 are spikes, outside their bounds.
        assertEquals(2, rows.getChildCount());
        // Each visible text of a row becomes one field, in screen order, so first[0] is the unique
        // id and first[3] the reading's time.
        String[] first = visibleTexts(rows.getChildAt(0)).split("\n");
        assertEquals("TMP-101", first[0]);
        assertEquals("Northwind Facilities", first[1]);
        assertEquals("Head Office", first[2]);
        assertTrue(first[3].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // 28 is TMP-101's Warning upper bound, as the bounds test shows, so the reading is out of
        // bounds.
        assertTrue(Double.parseDouble(first[4]) > 28);
        assertTrue(visibleTexts(rows.getChildAt(1)).startsWith("PM-141\n"));
        // With rows to show, the empty layout stays hidden.
        assertEquals(View.GONE, root.findViewById(R.id.alerts_empty_layout).getVisibility());
    }

    @Test
    public void alertsTabShowsEmptyLayoutOnceNoSensorIsOutOfItsBounds() {
        AppCompatActivity dashboard = dashboard("admin", "admin123");
        SettingsActivity settings = openExceptionAlerts(dashboard);
        RecyclerView rows = exceptionRows(settings);
        // Upper bounds above the highest readings the seed makes (TMP 33.9, PM 87)
        raise(settings, rows, "TMP-101", "Warning", 34);
        raise(settings, rows, "TMP-101", "Critical", 34);
        raise(settings, rows, "PM-141", "Warning", 87);
        // One submit sends every changed row; the toast below confirms all of them.
        click(settings.getWindow().getDecorView(), R.id.exception_alert_btn_submit);
        waitUntil("the update", () -> "All alerts updated successfully".equals(toast()));

        click(dashboard.getWindow().getDecorView(), R.id.navigation_alert);
        View root = fragment(dashboard, AlertsFragment.class).getView();
        waitUntil("the empty layout", () -> root.findViewById(R.id.alerts_empty_layout).getVisibility() == View.VISIBLE);
        // Once empty, the list's layout is hidden as well as the empty one shown.
        assertEquals(View.GONE, root.findViewById(R.id.alerts_layout).getVisibility());
    }

    @Test
    public void exceptionAlertBoundsChangeByOneAndSubmitKeepsThem() {
        AppCompatActivity dashboard = dashboard("admin", "admin123");
        SettingsActivity settings = openExceptionAlerts(dashboard);
        RecyclerView rows = exceptionRows(settings);
        // The first two rows are TMP-101's Warning and Critical bounds; the next assertion pins
        // that order before anything changes.
        View warning = rows.getChildAt(0), critical = rows.getChildAt(1);
        assertEquals("101\nTMP-101\nWarning\n28\n18\n", visibleTexts(warning));
        // exception_alert_text_4 is the upper bound and exception_alert_text_5 the lower: one
        // minus takes the Warning upper from 28 to 27, and one plus takes the Critical lower from
        // 15 to 16.
        minus(settings, warning.findViewById(R.id.exception_alert_text_4));
        plus(settings, critical.findViewById(R.id.exception_alert_text_5));
        assertEquals("101\nTMP-101\nWarning\n27\n18\n", visibleTexts(warning));
        assertEquals("101\nTMP-101\nCritical\n31\n16\n", visibleTexts(critical));
        click(settings.getWindow().getDecorView(), R.id.exception_alert_btn_submit);
        waitUntil("the updates", () -> "All alerts updated successfully".equals(toast()));

        // Back to the settings list and in again: the bounds load from the server
        click(settings.getWindow().getDecorView(), R.id.exception_alert_back_arrow);
        click(settings.getWindow().getDecorView(), R.id.exception_alerts_layout);
        // exceptionRows waits for the reload, so the values below come from the server, not from
        // the edited views.
        RecyclerView reloaded = exceptionRows(settings);
        assertEquals("101\nTMP-101\nWarning\n27\n18\n", visibleTexts(reloaded.getChildAt(0)));
        assertEquals("101\nTMP-101\nCritical\n31\n16\n", visibleTexts(reloaded.getChildAt(1)));
        // Bounds that match what was loaded give no update and the no-changes toast.
        click(settings.getWindow().getDecorView(), R.id.exception_alert_btn_submit);
        assertEquals("No changes detected to update", toast());
    }

    @Test
    public void exceptionAlertsSubmitClaimsNoSuccessItDidNotHave() throws Exception {
        SettingsActivity settings = openExceptionAlerts(dashboard("admin", "admin123"));
        View window = settings.getWindow().getDecorView();
        String noConnection = settings.getString(R.string.no_connection_error);
        // A changed bound whose update fails
        RecyclerView rows = exceptionRows(settings);
        minus(settings, rows.getChildAt(0).findViewById(R.id.exception_alert_text_4));
        // The server stays down for the rest of this test; startServer restarts it before the next
        // one.
        StubServer.stop();
        // Clears the success toasts of earlier steps so assertNull below sees only what this
        // submit showed.
        ShadowToast.reset();
        click(window, R.id.exception_alert_btn_submit);
        // Waits for the progress dialog to close, which happens once the failed request returns.
        waitUntil("the update's error", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The failure shows in the window as the no-connection text, with no success toast.
        assertTrue(visibleTexts(window).contains(noConnection));
        assertNull(toast());

        // The bounds could not load, so there is nothing to send
        click(window, R.id.exception_alert_back_arrow);
        click(window, R.id.exception_alerts_layout);
        // With the server still stopped, the bounds list cannot load, so the submit that follows
        // has no rows to send.
        waitUntil("the load's error", () -> !ShadowDialog.getLatestDialog().isShowing());
        click(window, R.id.exception_alert_btn_submit);
        assertEquals(settings.getString(R.string.something_error), toast());
    }

    @Test
    public void sensorHistorySearchOpensTheReadingsOfItsWindow() {
        AppCompatActivity dashboard = dashboard("admin", "admin123");
        View form = historyForm(dashboard, "Sensor history");
        // The app works out the window from the quick option; no dates are picked.
        pick(form, R.id.et_quick_options, "Last hour");
        click(form, R.id.btn_search);
        HistoryActivity history = waitForNext(dashboard);
        View table = fragment(history, HistoryTableFragment.class).getView();
        assertEquals("TMP-101", text(table, R.id.et_sensor_id));
        assertEquals("Head Office", text(table, R.id.et_host));
        assertEquals("Bengaluru", text(table, R.id.et_location));
        // One reading every 15 minutes: 4 or 5 in the last hour, each within it
        List<String[]> readings = rows(table.findViewById(R.id.history_table_recycler_view));
        // Readings fall on a 15-minute grid, so an hour holds 4 or 5 of them depending on where
        // now falls.
        assertTrue(readings.size() == 4 || readings.size() == 5);
        // A minute of slack covers the time passed between the search and this check.
        for (String[] reading : readings)
            assertTrue(time(reading[0]) >= System.currentTimeMillis() - 3600000L - 60000L);
    }

    @Test
    public void sensorHistoryRangeShowsItsReadingsAndAnEmptyInstantSaysNoHistory() throws Exception {
        AppCompatActivity dashboard = dashboard("admin", "admin123");
        View form = historyForm(dashboard, "Sensor history");
        pick(form, R.id.et_search_mode, "Range");
        // A two-hour range on the 15-minute grid holds 8 or 9 readings.
        Calendar from = hoursAgo(3), to = hoursAgo(1);
        pickDate(form, R.id.et_from_date, from);
        pickDate(form, R.id.et_to_date, to);
        click(form, R.id.btn_search);
        HistoryActivity history = waitForNext(dashboard);
        List<String[]> readings = rows(fragment(history, HistoryTableFragment.class).getView()
                .findViewById(R.id.history_table_recycler_view));
        assertTrue(readings.size() == 8 || readings.size() == 9);
        for (String[] reading : readings)
            assertTrue(time(reading[0]) >= from.getTimeInMillis() - 60000L && time(reading[0]) <= to.getTimeInMillis());

        // Readings go back three days: an instant five days ago has none
        pick(form, R.id.et_search_mode, "Instant");
        pickDate(form, R.id.et_date_time, hoursAgo(5 * 24));
        click(form, R.id.btn_search);
        waitUntil("the answer", () -> dashboard.getString(R.string.no_history_data_label).equals(toast()));
        // The first search's intent was already taken by waitForNext, so null here means the
        // instant search started nothing.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void alertHistorySearchOpensTheAlertTable() {
        AppCompatActivity dashboard = dashboard("admin", "admin123");
        View form = historyForm(dashboard, "Alert history");
        // Seven days take in all three days of readings.
        pick(form, R.id.et_quick_options, "Last 7 days");
        click(form, R.id.btn_search);
        HistoryActivity history = waitForNext(dashboard);
        List<String[]> alerts = rows(fragment(history, AlertHistoryFragment.class).getView()
                .findViewById(R.id.alert_history_table_recycler_view));
        // A spike every 41st reading of three days, up and down in turn: each leaves the Warning bounds
        assertEquals(8, alerts.size());
        for (String[] alert : alerts) {
            assertEquals("TMP-101", alert[0]);
            assertEquals("Warning", alert[2]);
            double value = Double.parseDouble(alert[3]);
            // Each alert's value lies outside the Warning bounds 18 to 28.
            assertTrue(value > 28 || value < 18);
        }
    }

    @Test
    public void historyFormGivesEachEmptyFieldItsError() {
        AppCompatActivity dashboard = dashboard("admin", "admin123");
        click(dashboard.getWindow().getDecorView(), R.id.navigation_history);
        View form = fragment(dashboard, HistoryFragment.class).getView();
        // An untouched form fails on sensor type and sensor, while location gets no error although
        // it is empty.
        click(form, R.id.btn_search);
        assertEquals(dashboard.getString(R.string.history_empty_sensor_type_error), error(form, R.id.ti_sensor_type));
        assertEquals(dashboard.getString(R.string.history_empty_sensor_error), error(form, R.id.ti_sensor));
        assertNull(((TextInputLayout) form.findViewById(R.id.ti_location)).getError());

        // Alert history adds the alert type field and Instant mode the date-time field, and both
        // report empty.
        pick(form, R.id.et_history_type, "Alert history");
        pick(form, R.id.et_search_mode, "Instant");
        click(form, R.id.btn_search);
        assertEquals(dashboard.getString(R.string.history_empty_alert_type_error), error(form, R.id.ti_sensor_alert_type));
        assertEquals(dashboard.getString(R.string.history_empty_date_time_error), error(form, R.id.ti_date_time));

        // Range mode swaps the single date-time for from and to, each with its own empty error.
        pick(form, R.id.et_search_mode, "Range");
        click(form, R.id.btn_search);
        assertEquals(dashboard.getString(R.string.history_empty_from_date_error), error(form, R.id.ti_from_date));
        assertEquals(dashboard.getString(R.string.history_empty_to_date_error), error(form, R.id.ti_to_date));
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void historyDatesAfterNowAndToBeforeFromAreRefused() throws Exception {
        AppCompatActivity dashboard = dashboard("admin", "admin123");
        click(dashboard.getWindow().getDecorView(), R.id.navigation_history);
        View form = fragment(dashboard, HistoryFragment.class).getView();
        // 23:59 today, always after now but still a day the pickers allow.
        Calendar later = laterToday();
        pick(form, R.id.et_search_mode, "Instant");
        pickDate(form, R.id.et_date_time, later);
        // The refusal shows as a toast as soon as the picker's OK is pressed, and the field is
        // left empty.
        assertEquals(dashboard.getString(R.string.date_time_error), toast());
        assertEquals("", text(form, R.id.et_date_time));
        ShadowDialog.getLatestDialog().dismiss();

        pick(form, R.id.et_search_mode, "Range");
        pickDate(form, R.id.et_from_date, later);
        assertEquals(dashboard.getString(R.string.from_date_error), toast());
        assertEquals("", text(form, R.id.et_from_date));
        ShadowDialog.getLatestDialog().dismiss();

        Calendar from = hoursAgo(24);
        pickDate(form, R.id.et_from_date, from);
        // With from in the past, a later-than-now to still gets the current-time error.
        pickDate(form, R.id.et_to_date, later);
        assertEquals(dashboard.getString(R.string.to_date_current_time_error), toast());
        ShadowDialog.getLatestDialog().dismiss();
        // Cloned so moving it back a minute leaves from as it was picked.
        Calendar before = (Calendar) from.clone();
        before.add(Calendar.MINUTE, -1);
        // One minute before from is refused with the to-before-from error and leaves the field
        // empty.
        pickDate(form, R.id.et_to_date, before);
        assertEquals(dashboard.getString(R.string.to_date_from_date_error), toast());
        assertEquals("", text(form, R.id.et_to_date));
    }

    // Settings → Exception alerts

    private SettingsActivity openExceptionAlerts(AppCompatActivity dashboard) {
        // Settings opens from the More tab; next then builds SettingsActivity from the intent the
        // dashboard recorded.
        click(dashboard.getWindow().getDecorView(), R.id.navigation_more);
        click(dashboard.getWindow().getDecorView(), R.id.layout_settings);
        SettingsActivity settings = next(dashboard);
        // Opens the exception alerts fragment inside the settings activity.
        click(settings.getWindow().getDecorView(), R.id.exception_alerts_layout);
        return settings;
    }

    private RecyclerView exceptionRows(SettingsActivity settings) {
        // Fragments are found by the tag that equals their class's simple name.
        RecyclerView rows = fragment(settings, ExceptionAlertsFragment.class).getView()
                .findViewById(R.id.exception_alerts_recycler_view);
        // The bounds load over the network, so the list has no children until they answer.
        waitUntil("the bounds", () -> rows.getChildCount() > 0);
        return rows;
    }

    /** Scrolls to the row of that sensor and alert and taps its upper bound's plus until it reaches the value. */
    private void raise(SettingsActivity settings, RecyclerView rows, String uniqueId, String alert, int value) {
        // Walks adapter positions rather than children, because the RecyclerView holds views only
        // for rows on screen; scrolling to each one and idling lays out its holder.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            idleFor(50);
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            // The newlines on both sides match the id and the alert name whole, between the
            // leading text and the bounds.
            if (visibleTexts(row).contains("\n" + uniqueId + "\n" + alert + "\n")) {
                View upper = row.findViewById(R.id.exception_alert_text_4);
                // The bound is read again after each tap, so a value already at or above the
                // target means no tap at all.
                while (Integer.parseInt(text(row, R.id.exception_alert_text_4)) < value)
                    plus(settings, upper);
                return;
            }
        }
        // Reaching here means no row had that id and alert.
        throw new AssertionError("no row " + uniqueId + " " + alert);
    }

    private void minus(AppCompatActivity activity, View bound) {
        // Two pixels in from the left edge, where the bound field takes a tap as minus.
        touch(activity, bound, 2);
    }

    private void plus(AppCompatActivity activity, View bound) {
        // Two pixels in from the right edge, where the same field takes a tap as plus.
        touch(activity, bound, bound.getWidth() - 2);
    }

    /** A tap at x within the view, sent through the window as the screen would. */
    private void touch(AppCompatActivity activity, View view, int x) {
        // The window position turns x into window coordinates, so the activity's dispatch reaches
        // the view through normal hit-testing; y is the view's vertical middle.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        float y = at[1] + view.getHeight() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, y, 0));
        // The up comes 50 ms after the down so the pair reads as a tap, and the idle lets the
        // field's handler run.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, y, 0));
        idleFor(50);
    }

    // History tab

    /** The History tab with a type, Temperature, Bengaluru, Head Office, TMP-101 (and Warning for alerts) picked. */
    private View historyForm(AppCompatActivity dashboard, String type) {
        click(dashboard.getWindow().getDecorView(), R.id.navigation_history);
        View form = fragment(dashboard, HistoryFragment.class).getView();
        // Fields are picked in the form's order; pick's own check fails at once if any of them did
        // not take.
        pick(form, R.id.et_history_type, type);
        pick(form, R.id.et_sensor_type, "Temperature");
        if (type.equals("Alert history"))
            pick(form, R.id.et_sensor_alert_type, "Warning");
        pick(form, R.id.et_location, "Bengaluru");
        pick(form, R.id.et_host_site, "Head Office");
        pick(form, R.id.et_sensor, "TMP-101");
        return form;
    }

    /** Taps the field and picks the item from the list its dialog shows. */
    private void pick(View form, int field, String item) {
        // Picker fields act on the touch, so this taps rather than clicks, and the list dialog it
        // opens is the latest one.
        tap(form.findViewById(field));
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).toString().equals(item)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                idleFor(50);
                // The field must show the item afterwards, so a pick the form turned down fails
                // here.
                assertEquals(item, text(form, field));
                return;
            }
        throw new AssertionError("no " + item + " to pick");
    }

    /** Taps the field and sets its date/time picker to the time, then OK. */
    private void pickDate(View form, int field, Calendar time) {
        tap(form.findViewById(field));
        Dialog dialog = ShadowDialog.getLatestDialog();
        DatePicker date = dialog.findViewById(R.id.date_picker);
        TimePicker clock = dialog.findViewById(R.id.time_picker);
        // Calendar months start at zero, as updateDate expects, so the value passes straight
        // through; seconds cannot be set and are lost.
        date.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        clock.setHour(time.get(Calendar.HOUR_OF_DAY));
        clock.setMinute(time.get(Calendar.MINUTE));
        dialog.findViewById(R.id.ok_btn).performClick();
        idleFor(50);
    }

    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up at (5, 5) in the view's own coordinates, sent to the view directly, with no
        // wait before it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idleFor(50);
    }

    /** The texts of every row of a table (scrolled through), one array a row. */
    private List<String[]> rows(RecyclerView table) {
        List<String[]> out = new ArrayList<>();
        // Scrolls to each adapter position as raise does, so rows off screen are read too.
        for (int i = 0; i < table.getAdapter().getItemCount(); i++) {
            table.scrollToPosition(i);
            idleFor(50);
            // Each row becomes its visible texts as fields; for the readings table field 0 is the
            // time, and for alerts it is the sensor id.
            out.add(visibleTexts(table.findViewHolderForAdapterPosition(i).itemView).split("\n"));
        }
        return out;
    }

    private long time(String text) {
        try {
            return format.parse(text).getTime();
        } catch (java.text.ParseException e) {
            // A bad timestamp fails the test rather than surfacing as a checked exception.
            throw new AssertionError(e);
        }
    }

    private static Calendar hoursAgo(int hours) {
        Calendar time = Calendar.getInstance();
        // Subtracting hours moves the whole instant, across days when needed: hoursAgo(120) gives
        // five days back.
        time.add(Calendar.HOUR_OF_DAY, -hours);
        return time;
    }

    /** A time later today (the pickers allow no later day); in a day's last minutes, waits for the next day. */
    private static Calendar laterToday() throws InterruptedException {
        Calendar time = Calendar.getInstance();
        // From 23:57 on, it sleeps in 10-second steps until the next day begins; before then, at
        // least two minutes remain, so 23:59 is still later than now when the picker gets it. At
        // 23:58 it waits until midnight, then returns 23:59 of the new day.
        while (time.get(Calendar.HOUR_OF_DAY) == 23 && time.get(Calendar.MINUTE) >= 57) {
            Thread.sleep(10000);
            time = Calendar.getInstance();
        }
        time.set(Calendar.HOUR_OF_DAY, 23);
        time.set(Calendar.MINUTE, 59);
        return time;
    }
}
