/*
 * Shared base for the video contracts, fixing their provider authority and the VideoFeed
 * associated key returned by getAssociatedKey.
 */
package com.valderen.sports.content.contracts;

public abstract class VideoFeedInfo implements ProviderInfo
{
	public static final String AUTHORITY = "com.jacobsmedia.huskers.VideoFeed";
	public static final String ASSOCIATED_KEY = "VideoFeed";

	@Override
	public String getAuthority() {
		return AUTHORITY;
	}
	@Override
	public String getAssociatedKey()
	{
		return ASSOCIATED_KEY;
	}
}
