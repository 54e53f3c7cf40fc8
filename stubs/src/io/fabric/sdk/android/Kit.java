// A plain stand-in for the crash reporting service, which does nothing (no reports are sent).
package io.fabric.sdk.android;

public abstract class Kit {
}
