/*
 * Maps the stats authority's event path to code EVENT, and any other URI to the code given,
 * NO_MATCH by default.
 */
package com.valderen.sports.content;

import android.content.UriMatcher;

public class StatsMatcher extends UriMatcher {

	public static final int EVENT = 1;
	
	public StatsMatcher() {
		this(NO_MATCH);
	}

	public StatsMatcher(int code) {
		super(code);
		
		addURI("com.jacobsmedia.huskers.Stats", "event", EVENT);
	}
}
