/*
 * Application subclass that serves as the process-wide hub. It starts crash reporting and leak
 * watching, lazily builds shared helpers (HTTP client, Picasso, main-thread Handler,
 * PrefsManager), and holds the current user along with many cached lookup lists as public fields.
 * refreshAll issues one ApiClient request per list; each listener stores the list it receives into
 * its field and then calls the optional DoneCallback. fetchSensorList also announces its result
 * with a local broadcast. startRefreshTimer reposts refreshAll on the main Handler at the user's
 * chosen interval, and a single Toast and Snackbar are kept in fields so that later calls can
 * update or dismiss them.
 */
package com.belrilin.infosense;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.belrilin.Interfaces.DoneCallback;
import com.belrilin.Interfaces.ResponseListener;
import com.belrilin.Models.AlertInfo;
import com.belrilin.Models.CityInfo;
import com.belrilin.Models.HostInfo;
import com.belrilin.Models.LocationInfo;
import com.belrilin.Models.QuickOptionInfo;
import com.belrilin.Models.ReportExportTypeInfo;
import com.belrilin.Models.ReportFreqInfo;
import com.belrilin.Models.ReportTypeInfo;
import com.belrilin.Models.SensorDetailsInfo;
import com.belrilin.Models.SensorInfo;
import com.belrilin.Models.TimeZoneInfo;
import com.belrilin.Models.UserHostInfo;
import com.belrilin.Models.UserInfo;
import com.belrilin.Models.UserRoleInfo;
import com.belrilin.Preferences.PrefsManager;
import com.belrilin.Utils.ApiClient;
import com.belrilin.Utils.ForegroundTracker;
import com.belrilin.Utils.OkHttpDownloader;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;

public class GlobalApp extends MultiDexApplication {
    private final String TAG = GlobalApp.class.getSimpleName();
    private PrefsManager prefsManager;
    private OkHttpClient httpClient = null;
    private Picasso picasso;
    private Typeface typeface = null;
    private UserInfo currentUser = null;
    /**
     * Cached lookup lists start empty, so readers see empty lists before the first load. The load
     * listeners assign a new list object to the field rather than filling the existing one, so
     * code holding an earlier reference does not see the new data.
     */
    public ArrayList<SensorDetailsInfo> sensorDetails = new ArrayList<>();
    public ArrayList<UserHostInfo> userHosts = new ArrayList<>();
    public ArrayList<LocationInfo> locations = new ArrayList<>();
    public ArrayList<QuickOptionInfo> quickOptions = new ArrayList<>();
    public ArrayList<AlertInfo> alerts = new ArrayList<>();
    public ArrayList<TimeZoneInfo> timeZones = new ArrayList<>();
    public ArrayList<UserRoleInfo> userRoles = new ArrayList<>();
    public ArrayList<CityInfo> cities = new ArrayList<>();
    public ArrayList<SensorInfo> sensors = new ArrayList<>();
    public ArrayList<HostInfo> hosts = new ArrayList<>();
    /**
     * Filled only by fetchSensorList, separately from sensors, which loadSensors fills from a
     * different request.
     */
    public ArrayList<SensorInfo> sensorList = new ArrayList<>();
    public ArrayList<ReportTypeInfo> reportTypes = new ArrayList<>();
    public ArrayList<ReportFreqInfo> reportFrequencies = new ArrayList<>();
    public ArrayList<ReportExportTypeInfo> reportExportTypes = new ArrayList<>();
    private RefWatcher refWatcher;

    /**
     * Set to the running Application in onCreate. In the LeakCanary analyzer process, onCreate
     * returns before that assignment and this field stays null.
     */
    private static GlobalApp instance = null;

    public static synchronized GlobalApp getInstance() {
        if (instance == null) {
            instance = new GlobalApp();
        }
        return instance;
    }

    private Handler mainHandler = null;
    /**
     * Filled in onCreate from the package manager, and left empty if that lookup throws.
     */
    private String versionName = "";
    /**
     * Kept across calls so that a new showToast message updates the same Toast object instead of
     * creating another one.
     */
    private Toast toast;
    private Snackbar snackbar;
    /**
     * Created once and reused, because removeCallbacks finds a pending post by the identity of the
     * Runnable.
     */
    private Runnable refreshTask = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // LeakCanary runs its heap analysis in a separate process of this app; returning here
        // keeps Crashlytics, the singleton assignment and the lifecycle tracker out of that
        // process.
        if (LeakCanary.isInAnalyzerProcess(this))
            return;

        Fabric.with(this, new Crashlytics());
        refWatcher = LeakCanary.install(this);
        instance = this;

        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            // A failed lookup returns here, before ForegroundTracker is registered below.
            return;
        }

        registerActivityLifecycleCallbacks(new ForegroundTracker());
    }

    /**
     * Each call cancels any pending refresh and, if the user has auto refresh on, schedules
     * another one autoRefreshMin minutes ahead. The task calls back into this method after
     * refreshing, so the loop stops at the first run that finds the flag off.
     */
    public void startRefreshTimer() {
        if (refreshTask == null) {
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    refreshAll(null);
                    startRefreshTimer(); // Refreshes API data every autoRefreshMin minutes while the user's auto refresh is on.
                }
            };
        }
        // Removing first means at most one refresh is ever pending, however many times this method
        // is called.
        GlobalApp.getInstance().getMainHandler().removeCallbacks(refreshTask);
        if (getCurrentUser().isAutoRefreshOn())
            GlobalApp.getInstance().getMainHandler().postDelayed(refreshTask, (1000L * 60) * getCurrentUser().getAutoRefreshMin());
    }

    /**
     * Issues thirteen requests, and callback may be null, as the timer passes it. Each load calls
     * onFinished when its request reports back, and loadUserHosts adds a second call through
     * loadSensorDetails. If every request reports once, a non-null callback therefore receives
     * fourteen onFinished calls, not one.
     */
    public void refreshAll(DoneCallback callback) {
        loadUserHosts(callback);
        loadLocations(callback);
        loadQuickOptions(callback);
        loadAlerts(callback);
        loadTimeZones(callback);
        loadUserRoles(callback);
        loadCities(callback);
        loadSensors(callback);
        loadHosts(callback);
        loadReportTypes(callback);
        loadReportFrequencies(callback);
        loadReportExportTypes(callback);
        fetchSensorList(callback);
    }

    /**
     * Created on first use with default builder settings, then shared by every later caller of
     * this method.
     */
    public OkHttpClient getHttpClient() {
        if (httpClient == null)
            httpClient = new OkHttpClient.Builder().build();
        return httpClient;
    }

    public Picasso getPicasso() {
        if (picasso == null) {
            picasso = new Picasso.Builder(getApplicationContext())
                    .downloader(new OkHttpDownloader(getApplicationContext()))
                    .build();
            try {
                // setSingletonInstance throws IllegalStateException when a global Picasso already
                // exists. That exception is swallowed, and this method still returns its own
                // instance.
                Picasso.setSingletonInstance(picasso);
            } catch (IllegalStateException e) {

            }
        }
        return picasso;
    }

    public Handler getMainHandler() {
        if (mainHandler == null) {
            // Bound to the main Looper, so posted Runnables such as refreshTask run on the UI
            // thread whichever thread posts them.
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public boolean hasBackStackEntry(FragmentManager fm, String name) {
        // Linear scan of the back stack by entry name; name must be non-null, because equals is
        // called on it.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++)
            if (name.equals(fm.getBackStackEntryAt(i).getName()))
                return true;
        return false;
    }

    /**
     * A non-empty message goes on the shared Toast, which is created on first use from the
     * application context rather than the caller's Activity. An empty string cancels the current
     * Toast, and null does nothing.
     */
    public void showToast(String message, Context context) {
        try {
            if ((message != null) && !message.equals(""))
            {
                // When no Toast exists yet and context is null, nothing is created and the message
                // is dropped.
                if ((toast == null) && (context != null))
                    toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_LONG);
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            } else if ((message != null) && message.equals("") && toast != null) {
                toast.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void dismissSnackbar() {
        // Only a snackbar still on screen is dismissed and forgotten; a reference to one already
        // hidden is kept.
        if ((snackbar != null) && (snackbar.isShown())) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    /**
     * With a null view, the last snackbar is reused: its text is replaced and it is shown again,
     * keeping its earlier length and any earlier action. The returned value is 0 in every case.
     */
    public int showSnackbar(View view, String message, int length, String actionMessage, View.OnClickListener listener) {
        try {
            if ((message != null) && !message.equals("")) {
                // Each call with a view gets a snackbar of its own, on that view, with its length and action.
                if (view != null)
                    snackbar = Snackbar.make(view, message, length);
                if (snackbar != null) {
                    // An action is attached only when there is both a non-empty label and a
                    // listener; otherwise the snackbar shows without one.
                    if (!TextUtils.isEmpty(actionMessage) && (listener != null) && (snackbar != null)) {
                        snackbar.setAction(actionMessage, listener);
                    }
                    snackbar.setText(message);
                    snackbar.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return 0;
    }

    /**
     * synchronized so that concurrent first calls build a single PrefsManager; it uses the
     * application context, so it does not hold on to an Activity.
     */
    public synchronized PrefsManager getPrefsManager() {
        if (prefsManager == null) {
            prefsManager = new PrefsManager(getApplicationContext());
        }
        return prefsManager;
    }

    public UserInfo getCurrentUser() {
        // First access loads the saved user, and PrefsManager substitutes a blank UserInfo when
        // nothing is stored, so this method never returns null.
        if (currentUser == null) {
            currentUser = getPrefsManager().getUserInfo();
        }
        return currentUser;
    }

    public void setCurrentUser(UserInfo currentUser) {
        // Updates the cached user and persists it as JSON, so getCurrentUser returns the same user
        // after the process restarts.
        this.currentUser = currentUser;
        getPrefsManager().saveUserInfo(currentUser);
    }

    /**
     * Parses the text in the default time zone and returns epoch milliseconds. An unparseable
     * string returns 0 instead of throwing; a null timestamp raises NullPointerException, which
     * this catch does not handle.
     */
    public long parseTimestamp(String timestamp) {
        long millis = 0;
        try {

            // A fresh formatter per call avoids sharing a SimpleDateFormat, which is not
            // thread-safe, and Locale.ENGLISH keeps the parsing independent of the device locale.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date date = format.parse(timestamp);
            millis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    public void hideKeyboard(View view, int flags) {
        // No-op for a null view; flags are passed unchanged to hideSoftInputFromWindow.
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), flags);
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // With no active network this returns false; otherwise it reports whether that network is
        // connected.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null)
            return activeNetworkInfo.isConnected();
        else
            return Boolean.FALSE;
    }



    /**
     * Response args are read by position: [0] status code, [1] message, [2] list. Unlike the
     * private loaders, this method is public, stores the list without checking the status code,
     * and broadcasts GET_SENSOR_LIST with TAG_STATUS_CODE and TAG_MESSAGE through
     * LocalBroadcastManager, on error as well as on success.
     */
    public void fetchSensorList(final DoneCallback callback) {
        new ApiClient(this).getSensorList(
                getInstance().getCurrentUser().getAccessToken(), new ResponseListener() {
                    @Override
                    public void onResponse(int request_code, Object... args) {
                        try {
                            int status_code = ((int) args[0]);
                            String message = ((String) args[1]);
                            // A failed cast or a short args array jumps to the catch, which skips
                            // the broadcast, but the callback below still runs.
                            sensorList = ((ArrayList<SensorInfo>) args[2]);

                            Intent intent = new Intent("GET_SENSOR_LIST");
                            intent.putExtra("TAG_STATUS_CODE", status_code);
                            intent.putExtra("TAG_MESSAGE", message);
                            LocalBroadcastManager.getInstance(getApplicationContext())
                                    .sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (callback != null)
                            callback.onFinished();
                    }

                    @Override
                    public void onError(Exception e) {
                        String message;
                        // An IOException is reported with the no-connection text; any other
                        // exception gets the generic error text.
                        if (e instanceof IOException)
                            message = getResources().getString(R.string.no_connection_error);
                        else
                            message = getResources().getString(R.string.something_error);
                        Intent intent = new Intent("GET_SENSOR_LIST");
                        // Status 0 marks this failure for receivers and differs from the value 1
                        // that the loaders below accept.
                        intent.putExtra("TAG_STATUS_CODE", 0);
                        intent.putExtra("TAG_MESSAGE", message);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        if (callback != null)
                            callback.onFinished();
                    }
                });
    }

    /**
     * Loads the user's hosts, then chains loadSensorDetails from both onResponse and onError,
     * because sensor details are requested by host id. After an error, the previous userHosts list
     * is used.
     */
    private void loadUserHosts(final DoneCallback callback) {
        new ApiClient(getApplicationContext()).getUserHosts(getInstance().getCurrentUser().getAccessToken(),
                new ResponseListener() {

                    @Override
                    public void onResponse(int request_code, Object... args) {
                        try {
                            int status_code = ((int) args[0]);
                            // Only status 1 replaces the list; any other code keeps the previous
                            // hosts.
                            if (status_code == 1) {
                                userHosts = ((ArrayList<UserHostInfo>) args[2]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (callback != null)
                            callback.onFinished();
                        // Runs after userHosts has been updated, so the details request uses the
                        // new ids.
                        loadSensorDetails(callback);
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null)
                            callback.onFinished();
                        loadSensorDetails(callback);
                    }
                });
    }

    /**
     * Joins the host ids into a comma list, for example ids 4, 7 and 9 give "4,7,9". With no
     * hosts, it reports done and sends no request.
     */
    private void loadSensorDetails(final DoneCallback callback) {
        if ((userHosts == null) || (userHosts.size() <= 0)) {
            if (callback != null)
                callback.onFinished();
            return;
        }
        StringBuilder hostIds = new StringBuilder();
        for (int i = 0; i < userHosts.size(); i++) {
            hostIds.append(userHosts.get(i).getId());
            // The separator check reads the singleton's list, which is this same list once
            // onCreate has set instance.
            if (i != GlobalApp.getInstance().userHosts.size() - 1)
                hostIds.append(",");
        }
        // Skips the request when the joined text is empty, for example a single host whose id
        // renders as empty text.
        if (TextUtils.isEmpty(hostIds.toString())) {
            if (callback != null)
                callback.onFinished();
            return;
        }
        new ApiClient(getApplicationContext()).getSensorDetails(getInstance().getCurrentUser().getAccessToken(), hostIds.toString(),
                new ResponseListener() {

                    @Override
                    public void onResponse(int request_code, Object... args) {
                        try {
                            int status_code = ((int) args[0]);
                            String message = (String) args[1];
                            // Status 1 replaces the details; any other code or a failed cast keeps
                            // the old list, and the callback fires either way.
                            if (status_code == 1) {
                                sensorDetails = (ArrayList<SensorDetailsInfo>) args[2];
                            }
                        } catch (Exception e) {

                        }
                        if (callback != null)
                            callback.onFinished();
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null)
                            callback.onFinished();
                    }
                });
    }

    /**
     * Scoped by customer id as well as by access token; the locations are replaced only on status
     * 1.
     */
    private void loadLocations(final DoneCallback callback) {
        new ApiClient(getApplicationContext()).getLocations(getInstance().getCurrentUser().getAccessToken(),
                getInstance().getCurrentUser().getCustomerId(), new ResponseListener() {
                    @Override
                    public void onResponse(int request_code, Object... args) {
                        try {
                            int status_code = ((int) args[0]);
                            String message = (String) args[1];
                            if (status_code == 1) {
                                // load  from args
                                locations = (ArrayList<LocationInfo>) args[2];
                            }
                        } catch (Exception e) {

                        }
                        // Reached after both a success and a swallowed parse failure, so each
                        // response produces exactly one onFinished call.
                        if (callback != null)
                            callback.onFinished();
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null)
                            callback.onFinished();
                    }
                });
    }

    /**
     * Quick options are replaced only on status 1; the previous list survives other codes and
     * errors.
     */
    private void loadQuickOptions(final DoneCallback callback) {
        new ApiClient(getApplicationContext()).getQuickOptions(getInstance().getCurrentUser().getAccessToken(),
                new ResponseListener() {
                    @Override
                    public void onResponse(int request_code, Object... args) {
                        try {
                            int status_code = ((int) args[0]);
                            String message = (String) args[1];
                            if (status_code == 1) {
                                quickOptions = ((ArrayList<QuickOptionInfo>) args[2]);
                            }
                        } catch (Exception e) {

                        }
                        if (callback != null)
                            callback.onFinished();
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null)
                            callback.onFinished();
                    }
                });
    }

    /**
     * Unlike most loaders, the alerts are replaced whatever the status code is, as long as args[2]
     * casts.
     */
    private void loadAlerts(final DoneCallback callback) {
        new ApiClient(getApplicationContext()).getAlertTypes(getInstance().getCurrentUser().getAccessToken(),
                new ResponseListener() {
                    @Override
                    public void onResponse(int request_code, Object... args) {
                        try {
                            int status_code = ((int) args[0]);
                            String message = (String) args[1];
                            alerts = ((ArrayList<AlertInfo>) args[2]);
                        } catch (Exception e) {

                        }
                        if (callback != null)
                            callback.onFinished();
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null)
                            callback.onFinished();
                    }
                });
    }

    /**
     * Time zones are replaced only on status 1; onError keeps the previous list and just reports
     * done.
     */
    private void loadTimeZones(final DoneCallback callback) {
        new ApiClient(getApplicationContext()).getTimeZones(getInstance().getCurrentUser().getAccessToken(),
                new ResponseListener() {
                    @Override
                    public void onResponse(int request_code, Object... args) {
                        try {
                            int status_code = ((int) args[0]);
                            String message = (String) args[1];
                            if (status_code == 1) {
                                timeZones = ((ArrayList<TimeZoneInfo>) args[2]);
                            }
                        } catch (Exception e) {

                        }
                        if (callback != null)
                            callback.onFinished();
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null)
                            callback.onFinished();
                    }
                });
    }

    /**
     * User roles are replaced only on status 1; onError keeps the previous list and just reports
     * done.
     */
    private void loadUserRoles(final DoneCallback callback) {
        new ApiClient(getApplicationContext()).getUserRoles(getInstance().getCurrentUser().getAccessToken(),
                new ResponseListener() {
                    @Override
                    public void onResponse(int request_code, Object... args) {
                        try {
                            int status_code = ((int) args[0]);
                            String message = (String) args[1];
                            if (status_code == 1) {
                                userRoles = ((ArrayList<UserRoleInfo>) args[2]);
                            }
                        } catch (Exception e) {

                        }
                        if (callback != null)
                            callback.onFinished();
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null)
                            callback.onFinished();
                    }
                });
    }

    /**
     * Cities are replaced only on status 1; onError keeps the previous list and just reports done.
     */
    private void loadCities(final DoneCallback callback) {
        new ApiClient(getApplicationContext()).getCities(getInstance().getCurrentUser().getAccessToken(),
                new ResponseListener() {
                    @Override
                    public void onResponse(int request_code, Object... args) {
                        try {
                            int status_code = ((int) args[0]);
                            String message = (String) args[1];
                            if (status_code == 1) {
                                cities = ((ArrayList<CityInfo>) args[2]);
                            }
                        } catch (Exception e) {

                        }
                        if (callback != null)
                            callback.onFinished();
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null)
                            callback.onFinished();
                    }
                });
    }

    private void loadSensors(final DoneCallback callback) {
        // Dismisses any snackbar still on screen before the sensors request is sent.
        GlobalApp.getInstance().dismissSnackbar();
        new ApiClient(getApplicationContext()).getSensors(getInstance().getCurrentUser().getAccessToken(),
                new ResponseListener() {
                    @Override
                    public void onResponse(int request_code, Object... args) {
                        try {
                            int status_code = ((int) args[0]);
                            String message = (String) args[1];
                            // Sensors are stored without checking the status code, like alerts.
                            sensors = ((ArrayList<SensorInfo>) args[2]);
                        } catch (Exception e) {

                        }
                        if (callback != null)
                            callback.onFinished();
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null)
                            callback.onFinished();
                    }
                });
    }

    private void loadHosts(final DoneCallback callback) {
        // Scoped by customer id, like loadLocations; the hosts are replaced only on status 1.
        new ApiClient(getApplicationContext()).getHosts(getInstance().getCurrentUser().getAccessToken(),
                getInstance().getCurrentUser().getCustomerId(), new ResponseListener() {
                    @Override
                    public void onResponse(int request_code, Object... args) {
                        try {
                            int status_code = ((int) args[0]);
                            String message = (String) args[1];
                            if (status_code == 1) {
                                hosts = ((ArrayList<HostInfo>) args[2]);
                            }
                        } catch (Exception e) {

                        }
                        if (callback != null)
                            callback.onFinished();
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null)
                            callback.onFinished();
                    }
                });
    }

    /**
     * Report types are replaced only on status 1; onError keeps the previous list and just reports
     * done.
     */
    private void loadReportTypes(final DoneCallback callback) {
        new ApiClient(getApplicationContext()).getReportTypes(getInstance().getCurrentUser().getAccessToken(),
                new ResponseListener() {
                    @Override
                    public void onResponse(int request_code, Object... args) {
                        try {
                            int status_code = ((int) args[0]);
                            String message = (String) args[1];
                            if (status_code == 1) {
                                reportTypes = ((ArrayList<ReportTypeInfo>) args[2]);
                            }
                        } catch (Exception e) {

                        }
                        if (callback != null)
                            callback.onFinished();
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null)
                            callback.onFinished();
                    }
                });

    }

    /**
     * Report frequencies are stored whatever the status code is, as long as args[2] casts.
     */
    private void loadReportFrequencies(final DoneCallback callback) {
        new ApiClient(getApplicationContext()).getReportFrequencies(getInstance().getCurrentUser().getAccessToken(),
                new ResponseListener() {
                    @Override
                    public void onResponse(int request_code, Object... args) {
                        try {
                            int status_code = ((int) args[0]);
                            String message = (String) args[1];
                            reportFrequencies = ((ArrayList<ReportFreqInfo>) args[2]);
                        } catch (Exception e) {

                        }
                        if (callback != null)
                            callback.onFinished();
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null)
                            callback.onFinished();
                    }
                });
    }

    /**
     * Export types are stored whatever the status code is, as long as args[2] casts; onError keeps
     * the previous list.
     */
    private void loadReportExportTypes(final DoneCallback callback) {
        new ApiClient(getApplicationContext()).getReportExportTypes(getInstance().getCurrentUser().getAccessToken(),
                new ResponseListener() {
                    @Override
                    public void onResponse(int request_code, Object... args) {
                        try {
                            int status_code = ((int) args[0]);
                            String message = (String) args[1];
                            reportExportTypes = ((ArrayList<ReportExportTypeInfo>) args[2]);
                        } catch (Exception e) {

                        }
                        if (callback != null)
                            callback.onFinished();
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null)
                            callback.onFinished();
                    }
                });
    }

    // Intentionally does nothing.
    public void log(String tag, String message) {
    }
}
