/*
 * Describes the app configuration provider: its authority, its associated key, and MIME types and
 * a content URI built from the authority. The MIME types use the lowercased authority with no
 * suffix, and the URI has no path segment.
 */
package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

public class AppConfigFeed implements ProviderInfo {
	public static final String AUTHORITY = "com.jacobsmedia.huskers.AppConfig";
	public static final String ASSOCIATED_KEY = "AppConfig";
	
	private static AppConfigFeed instance = null;
	
	public static synchronized AppConfigFeed getInstance(){
		if (instance == null) instance = new AppConfigFeed();
		return instance;
	}

	@Override
	public String getAuthority() {
		return AUTHORITY;
	}
	
	@Override
	public String getMimetype(){
		// Locale.US keeps the lowercasing from changing under locales with special case rules,
		// such as Turkish dotted and dotless i.
		return "vnd.android.cursor.item/vnd." + getAuthority().toLowerCase(Locale.US);
	}

	@Override
	public String getDirMimetype(){
		return "vnd.android.cursor.dir/vnd." + getAuthority().toLowerCase(Locale.US);
	}

	@Override
	public Uri getUri() {
		return Uri.parse("content://" + getAuthority());
	}

	@Override
	public String getAssociatedKey() {
		return ASSOCIATED_KEY;
	}
}
