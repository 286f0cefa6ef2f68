// Stand-in for Fabric: the crash-reporting start-up call. This is a stand-in: it reports nothing
// and keeps nothing but the kits it was given.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public final class Fabric {
    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        // None of the kits is started, unlike the real Fabric.with.
        return new Fabric(Arrays.asList(kits));
    }
}
