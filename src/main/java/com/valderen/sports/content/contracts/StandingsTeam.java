package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

/**
 * Contract for one team's line in a standings feed. FEED_ID links back to the feed row. It keeps
 * the inherited "SportData" associated key.
 */
public class StandingsTeam extends SportDataFeedInfo
{

	// foreign key - PK of Standings Feed
	public static final String FEED_ID = "feed_id"; // int
	public static final String TEAM_ID = "team_id"; // int, PK of College table 
															//we might not have stats for this so the primary key might be 0
	public static final String TEAM_NAME = "team_name"; // string
	public static final String TEAM_ALIAS = "team_alias"; // string 
	public static final String TEAM_GLOBAL_ID = "team_global_id"; // string
	public static final String PLACE = "place"; // string
	/**
	 * Wins, losses, place and sequence are declared as strings. Compared as text, "10" sorts
	 * before "9", so numeric ordering needs a cast.
	 */
	public static final String WINS = "wins"; // string
	public static final String LOSSES = "losses"; // string
	public static final String DIVISION = "division"; // string
	public static final String SEQUENCE = "sequence"; // string
	public static final String COLLEGE_CODE_ID = "college_code_id"; // string
	public static final String COLLEGE_NAME = "college_name"; // string
	public static final String LAST_UPDATED = "last_updated"; // datetime
															
	/**
	 * Path segment for this contract's URI. StandingsFeed.getStandingsURI also appends it.
	 */
	public static final String TEAM = "standings_team";
	private static StandingsTeam instance = null;

	/**
	 * Lazily created shared instance, synchronized so that concurrent first calls can't create
	 * two.
	 */
	public static synchronized StandingsTeam getInstance() 
	{
		if (instance == null) 
		{
			instance = new StandingsTeam();
		}
		return instance;
	}

	private StandingsTeam(){
	}

	@Override
	public String getMimetype() 
	{
		return "vnd.android.cursor.item/vnd." +
				getAuthority().toLowerCase(Locale.US) + ".standingsteam";
	}
	@Override
	public String getDirMimetype() 
	{
		return "vnd.android.cursor.dir/vnd." +
				getAuthority().toLowerCase(Locale.US) + ".standingsteam";
	}

	@Override
	public Uri getUri() 
	{
		return Uri.parse("content://" + getAuthority() + "/" + TEAM);
	}
}
