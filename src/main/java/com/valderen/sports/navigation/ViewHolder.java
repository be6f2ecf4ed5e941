/*
 * Keeps a drawer row's TextView in the row's tag for reuse.
 */
package com.valderen.sports.navigation;

import android.widget.TextView;

class ViewHolder {
    public TextView view = null;
}
