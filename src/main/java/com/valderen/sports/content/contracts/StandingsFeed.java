/*
 * Declares standings feed columns and URIs under the sport data authority. The lazily created
 * singleton provides the MIME types and the base feed URI. getStandingsURI nests the standings
 * team segment beneath a specific school id.
 */
package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

public class StandingsFeed extends SportDataFeedInfo
{
	public static final String FEED = "standings_feed";
	public static final String CONFERENCE_NAME = "conference_name";
	public static final String BOWL_DIVISION = "bowl_division";
	public static final String BOWL_WEEK = "bowl_week";
	public static final String LAST_UPDATED = "last_updated";
	public static final String BOWL_SEASON = "bowl_season";
	private static StandingsFeed instance = null;

	public static synchronized StandingsFeed getInstance() 
	{
		if (instance == null) 
		{
			instance = new StandingsFeed();
		}
		return instance;
	}

	private StandingsFeed(){
	}

	@Override
	public String getMimetype() 
	{
		return "vnd.android.cursor.item/vnd." +
				getAuthority().toLowerCase(Locale.US) + ".standingsfeed";
	}
	@Override
	public String getDirMimetype() 
	{
		return "vnd.android.cursor.dir/vnd." +
				getAuthority().toLowerCase(Locale.US) + ".standingsfeed";
	}

	@Override
	public Uri getUri() 
	{
		return Uri.parse("content://" + getAuthority() + "/" + FEED);
	}
	/**
	 * Overrides the inherited SportData key with this class's own key.
	 */
	@Override
	public String getAssociatedKey()
	{
		return "StandingsFeed";
	}
	public static Uri getStandingsURI(String schoolid){
		return StandingsFeed.getInstance().getUri()
			.buildUpon()
			.appendPath("id")
			.appendPath(schoolid)
			.appendPath(StandingsTeam.TEAM)
			.build();
	}
}
