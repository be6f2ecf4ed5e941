package com.valderen.sports.widget;

/**
 * Shows or hides the chrome around full-screen content: the host toggles its bars, and the parts
 * that follow it (captions) are told the new state.
 */
public interface ToggleUIVisibilityListener {
    void toggleUIVisibility();

    void toggleUIVisibility(boolean visible);
}
