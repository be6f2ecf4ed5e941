// Stand-in for Fabric (the crash-reporting kit loader, an outside service that is not rebuilt):
// with() only records that the kits were set up.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static volatile boolean sInitialized;

    public static void with(Context context, Object... kits) {
        sInitialized = true;
        Log.i("Fabric", "initialized with " + kits.length + " kit(s)");
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
