/*
 * Shared base for the compound feed contracts: it fixes their authority and associated key, and
 * holds the date pattern used to parse their timestamps.
 */
package com.valderen.sports.content.contracts;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class CompoundFeedInfo implements ProviderInfo {
	public static final String AUTHORITY = "com.jacobsmedia.huskers.CompoundFeed";
	public static final String ASSOCIATED_KEY = "CompoundFeed";

	/**
	 * Pattern for timestamps like year-month-day, a 24-hour time, then fractional seconds after a
	 * dot.
	 */
	public static final DateFormat JSON_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.US);

	@Override
	public String getAuthority() {
		return AUTHORITY;
	}
	
	@Override
	public String getAssociatedKey() {
		return ASSOCIATED_KEY;
	}
}
