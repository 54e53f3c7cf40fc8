// A plain stand-in for the crash reporting service, which does nothing (no reports are sent).
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
