package com.valderen.sports.widget;

/**
 * Shows or hides the host's progress indicator while content loads.
 */
public interface ProgressIndicatorListener {
    void toggleProgressIndicator(boolean visible);
}
