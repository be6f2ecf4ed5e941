/*
 * Names the columns of video file rows, each linked to a video item through VIDEOITEM_ID, and
 * builds their MIME types and file URI under the video feed authority. A lazily created singleton
 * answers these lookups.
 */
package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

public class VideoItemFile extends VideoFeedInfo
{
	public static final String VIDEOFILE = "file";

	// keys -- names of elements, attributes
	public static final String VIDEOITEM_ID = "videoitem_id";
	public static final String VIDEOKEY = "videokey";
	
	// element values 
	public static final String DURATION = "duration";
	public static final String URL = "url";
	/**
	 * LQ, HQ and STREAM are element value names kept beside the column keys.
	 */
	public static final String LQ = "lq"; 
	public static final String HQ = "hq";
	public static final String STREAM = "stream";
	private static VideoItemFile instance = null;
	
	public static synchronized VideoItemFile getInstance() 
	{
		if (instance == null) 
		{
			instance = new VideoItemFile();
		}
		return instance;
	}
	@Override
	public String getDirMimetype() 
	{
		return "vnd.android.cursor.dir/vnd." +
				getAuthority().toLowerCase(Locale.US) + ".videoitemfile";
	}

	@Override
	public String getMimetype() 
	{
		return "vnd.android.cursor.item/vnd." +
				getAuthority().toLowerCase(Locale.US) + ".videoitemfile";
	}

	@Override
	public Uri getUri() 
	{
		return Uri.parse("content://" + getAuthority() + "/" + VIDEOFILE);
	}
}
