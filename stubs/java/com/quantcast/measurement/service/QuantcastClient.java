// Stand-in for the Quantcast measurement client (audience analytics, an outside service that is
// not rebuilt): it writes each event to android.util.Log.
package com.quantcast.measurement.service;

import android.util.Log;

public class QuantcastClient {
    private static final String TAG = "QuantcastClient";

    public static void logEvent(String eventName) {
        Log.i(TAG, "event: " + eventName);
    }

    public static void logEvent(String eventName, String label) {
        Log.i(TAG, "event: " + eventName + " label: " + label);
    }
}
