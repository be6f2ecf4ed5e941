package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

/**
 * Contract for one video item read from the feed. The comments above each column name the RSS
 * element it holds.
 */
public class VideoItem extends VideoFeedInfo
{
	
	public static final String VIDEO = "video_item";
	/**
	 * VideoItemFile and VideoItemImage spell their link column "videoitem_id", without this
	 * underscore. The two spellings are not interchangeable in queries.
	 */
	public static final String VIDEOITEM_ID = "video_item_id";
	/**
	 * FEED_SRC is a separate column from FEED_ID, which holds the parent feed's key.
	 */
	public static final String FEED_SRC = "feed_src";
	public static final String FEED_ID = "feed_id"; // FK - PK of VideoFeed table
	
	// RSS Element: title
	public static final String TITLE = "title";
	
	// RSS Element: description
	public static final String DESCRIPTION = "description";
	
	// RSS Element: pubDate
	public static final String PUBDATE = "pubdate";
	
	// RSS Element: pid
	public static final String PID = "pid";
	
	// RSS Element: link
	public static final String LINK = "link";
	
	// RSS Element: A2_CMS_CreatedDate
	// Element is saved as a string and needs to be converted upon retrieval from cursor
	public static final String CREATEDDATE = "createddate";
	
	// RSS Element: A2_CMS_UpdatedDate
	// Element is saved as a string and needs to be converted upon retrieval from cursor
	public static final String UPDATEDDATE = "updateddate";
	
	// RSS Element: A2_CMS_Swatch/title
	public static final String SWATCH_TITLE = "swatch_title";
	
	// RSS Element: A2_CMS_Swatch/description
	public static final String SWATCH_BODY = "swatch_body";
	
	// RSS Element: A2_CMS_Swatch/rgb
	public static final String SWATCH_RGB = "swatch_rgb";
	
	// RSS Element: media:keywords
	public static final String MEDIA_KEYWORDS = "media_keywords";
	
	// RSS Element: media:title
	public static final String MEDIA_TITLE = "media_title";
	
	// RSS Element: media:credit
	public static final String MEDIA_CREDIT = "media_credit";
	
	// RSS Element: media:category
	public static final String MEDIA_CATEGORY = "media_category";
	
	// RSS Element: media:description
	public static final String MEDIA_DESCRIPTION = "media_description";
	
	// Android only fields
	public static final String VERSION = "";
		
	private static VideoItem instance = null;
	
	/**
	 * Lazily created shared instance, synchronized against a race on the first call.
	 */
	public static synchronized VideoItem getInstance() 
	{
		if (instance == null) 
		{
			instance = new VideoItem();
		}
		return instance;
	}
	@Override
	public String getDirMimetype() 
	{
		return "vnd.android.cursor.dir/vnd." +
				getAuthority().toLowerCase(Locale.US) + ".videoitem";
	}

	@Override
	public String getMimetype() 
	{
		return "vnd.android.cursor.item/vnd." +
				getAuthority().toLowerCase(Locale.US) + ".videoitem";
	}

	@Override
	public Uri getUri() 
	{
		return Uri.parse("content://" + getAuthority() + "/" + VIDEO);
	}
}
