// Stand-in for Crashlytics: the crash-reporting kit handed to Fabric.with. This is a stand-in: it
// reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty here, so nothing is recorded or sent, unlike the real kit, which reports crashes.
 */
public class Crashlytics extends Kit {
}
