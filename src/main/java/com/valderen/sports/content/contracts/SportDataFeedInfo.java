/*
 * Shared base for the sport data contracts, fixing their provider authority and the default
 * associated key; subclasses may override the key.
 */
package com.valderen.sports.content.contracts;

public abstract class SportDataFeedInfo implements ProviderInfo
{
	public static final String AUTHORITY = "com.jacobsmedia.huskers.SportData";
	public static final String ASSOCIATED_KEY = "SportData";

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
