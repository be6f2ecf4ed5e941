/*
 * Singleton that describes the nugget image table in the compound feed provider, with a
 * ".compoundnuggetimage" MIME suffix and the "nuggetimage" path. NUGGET_ID links each image row to
 * its nugget, and the other constants are its columns.
 */
package com.valderen.sports.content.contracts;

import android.net.Uri;

import java.util.Locale;

public class CompoundNuggetImage extends CompoundFeedInfo {
	public static CompoundNuggetImage instance = null;

	public static synchronized CompoundNuggetImage getInstance() {
		if (instance == null) instance = new CompoundNuggetImage();
		return instance;
	}
	
	private CompoundNuggetImage(){}

	@Override
	public String getDirMimetype() {
		return "vnd.android.cursor.dir/vnd." + getAuthority().toLowerCase(Locale.US) + ".compoundnuggetimage";
	}
	
	@Override
	public String getMimetype() {
		return "vnd.android.cursor.item/vnd." + getAuthority().toLowerCase(Locale.US) + ".compoundnuggetimage";
	}
	
	@Override
	public Uri getUri() {
		return Uri.parse("content://" + getAuthority() + "/" + NUGGETIMAGE);
	}

	public static final String NUGGETIMAGE  = "nuggetimage";
	
	/**
	 * Holds the same kind of value as CompoundNugget.NUGGET_ID, and is used to select the images
	 * for one nugget.
	 */
	public static final String NUGGET_ID = "nugget_id";
	public static final String URL        = "url";
	public static final String TYPE       = "type";
	public static final String CAPTION    = "caption";
	public static final String BYLINE     = "byline";
}
