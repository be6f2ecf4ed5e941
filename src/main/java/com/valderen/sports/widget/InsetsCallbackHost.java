package com.valderen.sports.widget;

/**
 * An activity that passes the window insets it receives on to the registered callbacks.
 */
public interface InsetsCallbackHost {
    void addInsetsCallback(InsetsFrameLayout.OnInsetsCallback callback);

    void removeInsetsCallback(InsetsFrameLayout.OnInsetsCallback callback);
}
