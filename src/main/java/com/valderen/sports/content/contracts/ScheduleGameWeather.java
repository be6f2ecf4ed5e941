/*
 * Declares the column names and content URIs for game weather rows under the sport data authority
 * inherited from SportDataFeedInfo. A lazily created shared instance supplies the item and
 * directory MIME types and the base URI. The static getGameWeatherUri(String) appends id and a
 * game id to that base for single-game lookups.
 */
package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

public class ScheduleGameWeather extends SportDataFeedInfo
{
	public static final String GAMECODE_GLOBAL_ID = "weather_gamecode_global_id"; //string
	public static final String GAMECODE_ID = "weather_gamecode_id";//teamiddate

	public static final String HIGH = "weather_high";//float
	public static final String LOW = "weather_low";//float
	public static final String FORECASTDATE= "weather_forecastdate";//datetime
	public static final String PRECIP= "weather_precip";//float
	public static final String PRECIPPROBABLE= "weather_precipprob";//bool
	public static final String THUNDERPROBABLE= "weather_thunderprob";//bool
	public static final String SUNRISE= "weather_sunrise";//datetime ISO
	public static final String SUNSET= "weather_sunset";//datetime
	public static final String WEATHERTEXT= "weather_weathertext";//string
	public static final String WINDSPEED= "weather_windspeed";//int
	public static final String WINDDIRECTION= "weather_winddirection";//string E/S/ etc
	public static final String CLOUDCOVER= "weather_cloudcover";//int
	public static final String LAST_UPDATED = "weather_last_updated";
	public static final String ISCURRENT= "weather_iscurrent";//bool
	public static final String SUMMARYVALUE= "weather_summaryvalue";//string 
	public static final String TEMPERATURE= "weather_temperature";//float
	public static final String TZOFFSET= "weather_tzoffset";//int
	public static final String GAME_WEATHER = "weather_game";

	/**
	 * Built on the first getInstance call; the synchronized getter keeps two threads making their
	 * first call at once from creating two instances.
	 */
	private static ScheduleGameWeather instance = null;

	public static synchronized ScheduleGameWeather getInstance() 
	{
		if (instance == null) 
		{
			instance = new ScheduleGameWeather();
		}
		return instance;
	}

	private ScheduleGameWeather(){
	}

	@Override
	public String getMimetype() 
	{
		// Lowercasing the authority with Locale.US keeps the type string the same whatever the
		// device locale.
		return "vnd.android.cursor.item/vnd." +
				getAuthority().toLowerCase(Locale.US) + ".gameweather";
	}
	@Override
	public String getDirMimetype() 
	{
		return "vnd.android.cursor.dir/vnd." +
				getAuthority().toLowerCase(Locale.US) + ".gameweather";
	}
	public Uri getGameWeatherUri()
	{
		return Uri.parse("content://" + getAuthority() + "/" + GAME_WEATHER);
	}
	@Override
	public Uri getUri() 
	{
		return getGameWeatherUri();
	}
	/**
	 * Replaces the SportData key inherited from SportDataFeedInfo with this class's own key.
	 */
	@Override
	public String getAssociatedKey()
	{
		return "ScheduleGameWeather";
	}
	public static Uri getGameWeatherUri(String game_id){
		return getInstance().getGameWeatherUri()
				.buildUpon()
				.appendPath("id")
				.appendPath(game_id)
				.build();
	}
}
