package com.valderen.sports.widget;

/**
 * Something that shows the progress of DataUpdateService updates and can start them again.
 */
public interface Refreshable {
    /** The update ids (R.id.update_*) whose progress this follows. */
    int[] getUpdateIds();

    /** Called with true while any of its update ids is busy, false once none is. */
    void onUpdatedStatus(boolean isUpdating);

    /** Starts its updates again. */
    void refresh();
}
