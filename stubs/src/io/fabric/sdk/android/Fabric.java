// A plain stand-in for the crash reporting service, which does nothing (no reports are sent).
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
