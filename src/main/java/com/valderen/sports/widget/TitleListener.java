package com.valderen.sports.widget;

/** Host of fragments that hand it a title to show. */
public interface TitleListener {
    void setTitle(CharSequence title);
}
