/*
 * Names the video feed table columns and builds its URIs from the video feed authority inherited
 * from VideoFeedInfo, through a lazily created shared instance.
 */
package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

public class VideoFeed extends VideoFeedInfo
{
	public static final String FEED = "video_feed";

	public static final String FEED_ID = "video_feed_id";
	public static final String LAST_UPDATED = "last_updated";

	private static VideoFeed instance = null;

	public static synchronized VideoFeed getInstance() 
	{
		if (instance == null) 
		{
			instance = new VideoFeed();
		}
		return instance;
	}
	@Override
	public String getDirMimetype() 
	{
		// Uses the plain .feed suffix, so the item and directory types differ only in the cursor
		// prefix.
		return "vnd.android.cursor.dir/vnd." +
				getAuthority().toLowerCase(Locale.US) + ".feed";
	}

	@Override
	public String getMimetype() 
	{
		return "vnd.android.cursor.item/vnd." +
				getAuthority().toLowerCase(Locale.US) + ".feed";
	}

	@Override
	public Uri getUri() 
	{
		return Uri.parse("content://" + getAuthority() + "/" + FEED);
	}
}
