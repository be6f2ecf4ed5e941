/*
 * Holds the views of one grid cell. For the advert type that is just the root view, which
 * onBindViewHolder hands to the ad loader. For other types it holds the title, date, photo count
 * and thumbnail views found in the inflated layout.
 */
package com.valderen.sports;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jacobsmedia.huskers.R;

class SlideViewHolder extends RecyclerView.ViewHolder {
	public TextView name;
	public TextView pubDate;
	public TextView numPhotos;
	public ImageView thumb;
	public View adView;

	public SlideViewHolder(View v, int viewtype) {
		super(v);
		// Ad holders set only adView, which leaves the text and image
		// fields null.
		if (viewtype == FragmentSlideshows.VIEW_TYPE_ADVERT) {
			this.adView = v;
		} else {
			name = (TextView) v.findViewById(R.id.local_title);
			pubDate = (TextView) v.findViewById(R.id.pub_date);
			numPhotos = (TextView) v.findViewById(R.id.numphotos);
			thumb = (ImageView) v.findViewById(R.id.thumb);
		}
	}
}
