/*
 * Contract for a URL cache under its own authority, naming columns for the URL, hash, last update
 * and associated key. A lazily created singleton supplies the MIME types and the cacheitem URI.
 */
package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

public class UrlCache implements ProviderInfo
{
	
	public static final String AUTHORITY = "com.jacobsmedia.huskers.UrlCache";
	
	public static final String URL = "url";
	public static final String HASH = "hash";
	public static final String LAST_UPDATED = "lastupdated";
	public static final String CACHEITEM = "cacheitem";
	/**
	 * Only a column name; getAssociatedKey on this class still returns null.
	 */
	public static final String ASSOCIATED_KEY = "associatedkey";
	
	private static UrlCache instance = null;
	
	public static synchronized UrlCache getInstance() 
	{
		if (instance == null) 
		{
			instance = new UrlCache();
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
				getAuthority().toLowerCase(Locale.US) + ".cacheitem";
	}
	@Override
	public String getDirMimetype() {
		return "vnd.android.cursor.dir/vnd." +
				getAuthority().toLowerCase(Locale.US) + ".cacheitem";
	}
	@Override
	public Uri getUri() {
		return Uri.parse("content://" + getAuthority() + "/" + CACHEITEM);
	}
	@Override
	public String getAssociatedKey() {
		return null;
	}
}
