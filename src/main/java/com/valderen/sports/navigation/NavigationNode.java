/*
 * Contract for every drawer entry: a type and an id for lookup, selection flags, how to build its
 * row view and title, and a click handler returning a boolean.
 */
package com.valderen.sports.navigation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public interface NavigationNode {
    public Type getType();
    public int getId();
    public boolean isSelectable();
    public boolean keepSelected();
    public View getView(Context context, int position, View convertView, ViewGroup parent);
    public CharSequence getTitle(Context context);
    public boolean onItemClick(Context context, AdapterView<?> parent, View view, int position, long id);
}
