/*
 * Maps content URIs under a fixed authority to integer codes for video feeds, items, images and
 * files. A provider can switch on the result, and a URI that fits no pattern returns the code
 * given to the constructor.
 */
package com.valderen.sports.content;

import android.content.UriMatcher;

public class VideoMatcher extends UriMatcher {
	public static final int FEED_ID            = 1;
	public static final int VIDEO_ID           = 2;
	public static final int VIDEOS             = 3;
	public static final int VIDEOIMAGE_ID      = 4;
	public static final int VIDEOIMAGES        = 5;
	public static final int VIDEOFILE_ID       = 6;
	public static final int VIDEOFILES         = 8;
	public static final int FEED_VIDEO_ITEMS   = 9;

	public VideoMatcher() {
		this(UriMatcher.NO_MATCH);
	}

	/**
	 * A "*" segment matches any text and "#" matches digits only, so "image/12" gives
	 * VIDEOIMAGE_ID while "image/abc" falls through to the no-match code.
	 */
	public VideoMatcher(int code) {
		super(code);

		this.addURI("com.jacobsmedia.huskers.VideoFeed", "video_feed/id/*", FEED_ID);
		this.addURI("com.jacobsmedia.huskers.VideoFeed", "video_item/id/*", VIDEO_ID);
		this.addURI("com.jacobsmedia.huskers.VideoFeed", "video_item", VIDEOS);
		this.addURI("com.jacobsmedia.huskers.VideoFeed", "image/#", VIDEOIMAGE_ID);
		this.addURI("com.jacobsmedia.huskers.VideoFeed", "image", VIDEOIMAGES);
		this.addURI("com.jacobsmedia.huskers.VideoFeed", "file/#", VIDEOFILE_ID);
		this.addURI("com.jacobsmedia.huskers.VideoFeed", "file", VIDEOFILES);
		this.addURI("com.jacobsmedia.huskers.VideoFeed", "video_feed/id/*/video_item", FEED_VIDEO_ITEMS);
	}
}
