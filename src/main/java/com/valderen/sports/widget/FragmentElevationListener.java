package com.valderen.sports.widget;

/** Host that raises its content by the elevation a fragment asks for. */
public interface FragmentElevationListener {
    void setFragmentElevation(float fragmentElevation);
}
