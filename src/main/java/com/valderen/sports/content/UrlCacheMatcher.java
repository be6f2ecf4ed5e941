/*
 * Maps cacheitem/<segment> to CACHEENTRY and bare cacheitem to CACHEENTRIES under the URL cache
 * authority. Any other URI yields the constructor's code, NO_MATCH by default.
 */
package com.valderen.sports.content;

import android.content.UriMatcher;

public class UrlCacheMatcher extends UriMatcher {

	public static final int CACHEENTRY = 1;
	public static final int CACHEENTRIES = 2;
	
	public UrlCacheMatcher() {
		this(NO_MATCH);
	}

	public UrlCacheMatcher(int code) {
		super(code);
		
		addURI("com.jacobsmedia.huskers.UrlCache", "cacheitem/*", CACHEENTRY);
		addURI("com.jacobsmedia.huskers.UrlCache", "cacheitem", CACHEENTRIES);
	}
}
