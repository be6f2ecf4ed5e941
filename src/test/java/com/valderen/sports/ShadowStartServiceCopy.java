package com.valderen.sports;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android hands a started service a copy of the intent (it crosses a process boundary), so an
 * app may change and start the same Intent again; Robolectric keeps the caller's object. The
 * schedule, the featured game and the scoreboard start one Intent several times with another
 * "_arg_id" each time.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowStartServiceCopy extends ShadowContextImpl {
    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        return super.startService(new Intent(service));
    }
}
