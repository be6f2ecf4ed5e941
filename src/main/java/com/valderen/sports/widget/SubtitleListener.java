package com.valderen.sports.widget;

/** Host of fragments that hand it a subtitle to show. */
public interface SubtitleListener {
    void setSubtitle(CharSequence subtitle);
}
