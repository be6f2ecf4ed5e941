/*
 * Names the columns of video image rows, linked to a video item through VIDEOITEM_ID. It builds
 * their MIME types and the image URI under the video feed authority through a lazily created
 * singleton.
 */
package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

public class VideoItemImage extends VideoFeedInfo {
	public static final String VIDEOIMAGE = "image";

	// keys -- names of elements, attributes
	public static final String VIDEOITEM_ID = "videoitem_id";

	// element values 
	public static final String HEIGHT = "height";
	public static final String WIDTH  = "width";
	public static final String URL = "url";
	/**
	 * SMALL, MEDIUM and LARGE map to the short values sm, md and lg.
	 */
	public static final String SMALL = "sm"; 
	public static final String MEDIUM = "md";
	public static final String LARGE = "lg";
	public static final String IMAGENAME = "imagename";

	private static VideoItemImage instance = null;

	/**
	 * Synchronized so that two threads making their first call at once still share one instance.
	 */
	public static synchronized VideoItemImage getInstance()
	{
		if (instance == null)
		{
			instance = new VideoItemImage();
		}
		return instance;
	}
	@Override
	public String getDirMimetype()
	{
		return "vnd.android.cursor.dir/vnd." +
				getAuthority().toLowerCase(Locale.US) + ".videoitemimage";
	}

	@Override
	public String getMimetype()
	{
		return "vnd.android.cursor.item/vnd." +
				getAuthority().toLowerCase(Locale.US) + ".videoitemimage";
	}

	@Override
	public Uri getUri()
	{
		return Uri.parse("content://" + getAuthority() + "/" + VIDEOIMAGE);
	}
}
