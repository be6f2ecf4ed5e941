/*
 * Contract for event records kept under their own authority, with label, timestamp and event
 * columns. A lazily created singleton reports the MIME types and the event URI, and returns a null
 * associated key.
 */
package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

public class Stats implements ProviderInfo
{
	public static final String AUTHORITY = "com.jacobsmedia.huskers.Stats";
	/** Default write threshold */
	public static final int DEFAULT_THRESHOLD = 20;

	/** An arbitrary name/label for this event */
	public static final String LABEL = "label";
	/** Timestamp of this event */
	public static final String TIMESTAMP = "timestamp";
	/** The event itself */
	public static final String EVENT = "event";

	private static Stats instance = null;

	public static synchronized Stats getInstance() 
	{
		if (instance == null) 
		{
			instance = new Stats();
		}
		return instance;
	}

	@Override
	public String getAuthority() {
		return AUTHORITY;
	}

	@Override
	public String getMimetype() 
	{
		return "vnd.android.cursor.item/vnd." +
				getAuthority().toLowerCase(Locale.US) + ".event";
	}
	@Override
	public String getDirMimetype() 
	{
		return "vnd.android.cursor.dir/vnd." +
				getAuthority().toLowerCase(Locale.US) + ".event";
	}

	@Override
	public Uri getUri() 
	{
		return Uri.parse("content://" + getAuthority() + "/" + EVENT);
	}
	/**
	 * Returns null rather than a key string, unlike the contracts that extend SportDataFeedInfo or
	 * VideoFeedInfo.
	 */
	@Override
	public String getAssociatedKey() {
		return null;
	}
}
