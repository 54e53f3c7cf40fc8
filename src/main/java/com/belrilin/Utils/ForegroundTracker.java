/*
 * Tracks activity lifecycle transitions in one static, process-wide counter so any code can ask
 * whether an activity is showing; it changes only while this object is registered as the
 * application's lifecycle callbacks.
 */
package com.belrilin.Utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Rises by one on each start and each resume and falls by one on each pause and stop, so one
     * activity going through start, resume, pause and stop moves it 1, 2, 1, 0.
     */
    private static int activeCount;

    private static int stoppedCount;

    public static boolean isAnyActivityVisible() {
        return activeCount > 0;
    }

    /**
     * Fires when activity starts.
     *
     * @param activity activity
     */
    @Override
    public void onActivityStarted(Activity activity) {
        activeCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activeCount++;

    }

    @Override
    public void onActivityPaused(Activity activity) {
        activeCount--;

    }

    @Override
    public void onActivityStopped(Activity activity) {
        activeCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        /* Not implemented */
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        /* Not implemented */
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        /* Not implemented */
    }
}
