/*
 * Kinds of navigation node, each with a fixed integer list type from 0 to 4.
 */
package com.valderen.sports.navigation;

public enum Type {
    TITLE(0),
    SUBTITLE(1),
    FRAGMENT(2),
    IMAGE(3),
    SPACER(4);

    private int mListType;
    private Type(int id) {
        mListType = id;
    }

    public int getListType() {
        return mListType;
    }
}
