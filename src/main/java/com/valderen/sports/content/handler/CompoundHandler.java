/*
 * Turns a JSON array of news_nugget entries fetched for a compound feed into content-provider
 * inserts and applies them as one batch. handleResponse parses the body and uses the matcher to
 * decide whether the request URI is a feed request. If it is, it hands the array to
 * parseCompoundJSONEntity, which builds one feed row, one row per entry that has an id, and one
 * image row per such entry that has an image URL. The feed id comes from the third path segment of
 * the request URI and is copied into the feed and item rows. The feed insert is queued first, then
 * items, then images, and the resolver applies them in that order.
 */
package com.valderen.sports.content.handler;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.graphics.Color;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.valderen.sports.AppConfig;
import com.valderen.sports.content.CompoundMatcher;
import com.valderen.sports.content.contracts.CompoundFeed;
import com.valderen.sports.content.contracts.CompoundFeedInfo;
import com.valderen.sports.content.contracts.CompoundNugget;
import com.valderen.sports.content.contracts.CompoundNuggetImage;
import com.valderen.sports.service.TNService;
import com.valderen.sports.util.LogUtils;
import com.valderen.sports.util.Utils;
import com.crashlytics.android.Crashlytics;
import com.jacobsmedia.huskers.R;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.htmlparser.jericho.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompoundHandler implements ODCHandler<Response> {

	public static final String	TAG	= LogUtils.makeLogTag(CompoundHandler.class);

	/**
	 * Used for resource lookups, app configuration and the content resolver that applies the
	 * batch.
	 */
	private Context				mContext;
	/**
	 * Maps a request URI to a code; only the feed-id code produces operations.
	 */
	private CompoundMatcher		mMatcher;

	public CompoundHandler(Context context) {
		mContext = context;
		mMatcher = new CompoundMatcher();
	}

	/**
	 * Reads the whole body as a string and parses it as a JSON array; a body that is not an array
	 * raises HandlerException carrying the URI. URIs that do not match the feed-id code build no
	 * operations and return 0. The result counts operations, not rows: a feed with 10 entries that
	 * have ids, 4 of them with images, yields 1 + 10 + 4 = 15.
	 */
	@Override
	public int handleResponse(Uri requestUri, Response response) throws HandlerException, IOException {
		JSONArray json;
		try {
			json = new JSONArray(response.body().string());
		} catch (JSONException e) {
			throw new HandlerException(requestUri, e);
		}
		ArrayList<ContentProviderOperation> operations = null;
		final int match = mMatcher.match(requestUri);

		if (json != null) {
			switch (match) {
				case CompoundMatcher.FEED_ID:
					operations = parseCompoundJSONEntity(requestUri, json);
					break;
			}
		}

		// Apply the operations only if there are some available
		int inserted = 0;
		if (operations != null) {
			try {

				final ContentResolver resolver = mContext.getContentResolver();
				// Remote and operation failures are rethrown as HandlerException naming the URI.
				resolver.applyBatch("com.jacobsmedia.huskers.CompoundFeed", operations);
				inserted = operations.size();

			} catch (RemoteException e) {
				throw new HandlerException(requestUri, "Problem applying batch operation", e);
			} catch (OperationApplicationException e) {
				throw new HandlerException(requestUri, "Problem applying batch operation", e);
			}
		}
		return inserted;
	}

	private ArrayList<ContentProviderOperation> parseCompoundJSONEntity(Uri requestUri, JSONArray json) {

		final ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		// Read before the try block, so a URI with fewer than three path segments throws
		// IndexOutOfBoundsException to the caller before any parsing.
		final String feedId = requestUri.getPathSegments().get(2);

		ContentValues cv = new ContentValues();
		ArrayList<ContentValues> nuggets = new ArrayList<ContentValues>();
		ArrayList<ContentValues> images = new ArrayList<ContentValues>();
		final TimeZone utc = TimeZone.getTimeZone("GMT");
		// Dates without a UTC field are read in the configured news time zone; cal is switched to
		// it before each such parse.
		final TimeZone tz = TimeZone.getTimeZone(AppConfig.getInstance(mContext).getNewsTZ());
		final Calendar cal = Calendar.getInstance(utc, Locale.US);
		// Cloned because setCalendar below changes the format, so the shared JSON_FORMAT instance
		// keeps its own calendar.
		DateFormat df = (DateFormat)CompoundFeedInfo.JSON_FORMAT.clone();

		try {

			cv.put("feed_id", feedId);
			// The feed row records the feed id and the time of this parse.
			cv.put("last_updated", Utils.DATEFORMAT_DB.format(new Date()));

			final AppConfig config = AppConfig.getInstance(mContext);

			for (int i = 0; i < json.length(); i++) {
				// A JSONException inside one entry is logged and skips only that entry, so an
				// element without a news_nugget object is dropped while the loop goes on.
				try {
					ContentValues nContentValues = new ContentValues();
					nContentValues.put("feed_id", feedId);

					final JSONObject nugget = json.getJSONObject(i).getJSONObject("news_nugget");
					final String nuggetId = Utils.jsonOptString(nugget, "id");

					// Entries without an id produce no item or image row.
					if (!TextUtils.isEmpty(nuggetId)) {

						nContentValues.put("nugget_id", nuggetId);

						final String summary = Utils.jsonOptString(nugget, "summary");
						final String content = Utils.jsonOptString(nugget, "content");
						
						String summaryHtml = "";
						// The summary falls back to the trimmed content when the summary is empty
						// and the content is not; if both are empty the rendered summary is an
						// empty string.
						if (TextUtils.isEmpty(summary) && !TextUtils.isEmpty(content)){
							summaryHtml = content.trim();
						}else{
							summaryHtml = summary;
						}
						if (TextUtils.isEmpty(summaryHtml)) summaryHtml = "";

						// Renders the HTML to plain text with hyperlink URLs left out, then trims
						// it.
						String summaryToSave = new Source(summaryHtml).getRenderer()
																		.setMaxLineLength(0)
																		.setHRLineLength(0)
																		.setIncludeHyperlinkURLs(false)
																		.toString().trim();

						final int maxLength = mContext.getResources().getInteger(R.integer.newslist_chars_max);

						// Cuts to the resource-defined limit; with a limit of 200 and a rendered
						// text of 250 characters, the first 200 are kept.
						if (summaryToSave.length() > maxLength) {

							summaryToSave = summaryToSave.substring(0, maxLength);

						}

						nContentValues.put("summary", summaryToSave);
						final String title = Utils.jsonOptString(nugget, "title", "");

						// The title is rendered the same way but is neither trimmed nor shortened.
						nContentValues.put("title", new Source(title).getRenderer()
																									.setMaxLineLength(0)
																									.setHRLineLength(0)
																									.setIncludeHyperlinkURLs(false).toString());

						final String iPubUtc = Utils.jsonOptString(nugget, "published_utc");
						final String iUpUtc = Utils.jsonOptString(nugget, "updated_utc");
						final String iPub = Utils.jsonOptString(nugget, "published");
						final String iUp = Utils.jsonOptString(nugget, "updated");

						Date pubDate = null;
						Date upDate = null;

						try {

							// A UTC field, when present, wins and is parsed with the database
							// format; otherwise the local field is parsed with the cloned format
							// in the news time zone. A ParseException is logged and leaves the
							// date null.
							if (!TextUtils.isEmpty(iPubUtc)) {

								pubDate = Utils.DATEFORMAT_DB.parse(iPubUtc);

							} else {

								cal.setTimeZone(tz);
								df.setCalendar(cal);
								pubDate = df.parse(iPub);

							}

						} catch (ParseException e) {
							Crashlytics.logException(e);
						}

						try {

							if (!TextUtils.isEmpty(iUpUtc)) {

								upDate = Utils.DATEFORMAT_DB.parse(iUpUtc);

							} else {

								cal.setTimeZone(tz);
								df.setCalendar(cal);
								upDate = df.parse(iUp);

							}

						} catch (ParseException e) {
							Crashlytics.logException(e);
						}

						// Missing dates borrow from each other: with only the updated date parsed,
						// both columns get it; with neither parsed, both get the current time.
						if (pubDate != null) {

							if (upDate == null) {
								upDate = pubDate;
							}

						} else {

							if (upDate != null) {
								pubDate = upDate;
							} else {
								pubDate = Calendar.getInstance().getTime();
							}

							if (pubDate != null && upDate == null) {
								upDate = pubDate;
							}

						}

						nContentValues.put("published", Utils.DATEFORMAT_DB.format(pubDate));
						nContentValues.put("content", content);
						nContentValues.put("link", Utils.jsonOptString(nugget, "link"));
						nContentValues.put("updated", Utils.DATEFORMAT_DB.format(upDate));
						nContentValues.put("is_full_html", nugget.optBoolean("full_html", false));
						// metered is decided from the entry's link and the app configuration.
						nContentValues.put("metered", Boolean.valueOf(TNService.isMeteredSection(config, Utils.jsonOptString(nugget, "link"))));

						int rgb = 0;
						int titleColor = 0;
						int bodyColor = 0;

						// Only swatch entries whose id is Muted are read. Each of the three colors
						// is parsed separately and stays 0 when it is missing, the literal string
						// null, or rejected by Color.parseColor. Later Muted entries overwrite
						// earlier colors; for example rgb #FF0000 is stored as 0xFFFF0000.
						JSONArray swatches = nugget.optJSONArray("swatch");

						if (swatches != null) {
							for (int s = 0; s < swatches.length(); s++) {
								JSONObject swatch = swatches.getJSONObject(s);

								if (swatch != null && "Muted".equals(Utils.jsonOptString(swatch, "id"))) {
									String nRgb = Utils.jsonOptString(swatch, "rgb");
									String nTitle = Utils.jsonOptString(swatch, "title");
									String nBody = Utils.jsonOptString(swatch, "body");

									if (!TextUtils.isEmpty(nRgb) && !"null".equals(nRgb)) {
										try {

											rgb = Color.parseColor(nRgb);

										} catch (IllegalArgumentException e) {
											LogUtils.LOGE(TAG, "Caught exception while parsing color: " + nRgb,
															e);
										}
									}
									if (!TextUtils.isEmpty(nTitle) && !"null".equals(nTitle)) {
										try {

											titleColor = Color.parseColor(nTitle);

										} catch (IllegalArgumentException e) {
											LogUtils.LOGE(TAG, "Caught exception while parsing color: " + nTitle,
															e);
										}
									}
									if (!TextUtils.isEmpty(nBody) && !"null".equals(nBody)) {
										try {

											bodyColor = Color.parseColor(nBody);

										} catch (IllegalArgumentException e) {
											LogUtils.LOGE(TAG, "Caught exception while parsing color: " + nBody,
															e);
										}
									}

								}
							}
						}

						nContentValues.put("swatch_rgb", rgb);
						nContentValues.put("swatch_title", titleColor);
						nContentValues.put("swatch_body", bodyColor);

						JSONObject nuggetFeed = nugget.optJSONObject("feed");
						JSONObject nuggetAuthor = nugget.optJSONObject("author");

						if (nuggetFeed != null) {
							nContentValues.put("nfeed_id",
												Utils.jsonOptString(nuggetFeed, "id"));
							nContentValues.put("nfeed_title",
												Utils.jsonOptString(nuggetFeed, "title"));

							final String icon = Utils.jsonOptString(nuggetFeed, "icon");

							// The literal string null is not stored as an icon.
							if (!"null".equals(icon)) {
								nContentValues.put("nfeed_icon", icon);
							}

							nContentValues.put("nfeed_link",
												Utils.jsonOptString(nuggetFeed, "link"));
						}

						if (nuggetAuthor != null) {
							nContentValues.put("author_name",
												Utils.jsonOptString(nuggetAuthor, "name"));
							nContentValues.put("author_photo",
												Utils.jsonOptString(nuggetAuthor, "photo"));
						}

						// Each entry carries at most one image, linked to it by nugget_id.
						String img = Utils.jsonOptString(nugget, "image_url");

						if (!TextUtils.isEmpty(img)) {

							ContentValues cvImg = new ContentValues();

							cvImg.put("nugget_id", nuggetId);
							cvImg.put("url", img);
							images.add(cvImg);

						}

						nuggets.add(nContentValues);

					}

				} catch (JSONException e) {
					Crashlytics.logException(e);
				}
			}

			// Build an insert operation for the feed
			operationList.add(ContentProviderOperation.newInsert(CompoundFeed.getInstance()
																				.getUri()
																				.buildUpon()
																				.appendPath("id")
																				.appendPath(feedId)
																				.build())
														.withValues(cv)
														.build());

			// Each item insert targets a URI ending in its own id and is queued after the feed
			// insert, keeping the feed, item, image order.
			for (ContentValues v : nuggets) {

				Uri uri = CompoundNugget.getInstance()
										.getUri()
										.buildUpon()
										.appendPath("id")
										.appendPath(v.getAsString("nugget_id"))
										.build();

				operationList.add(ContentProviderOperation.newInsert(uri).withValues(v).build());

			}

			// Image rows go to the image table's base URI; their link to an item is the nugget_id
			// column only.
			for (ContentValues v : images) {

				Uri uri = CompoundNuggetImage.getInstance().getUri();

				operationList.add(ContentProviderOperation.newInsert(uri).withValues(v).build());

			}

		} catch (Exception e) {
			// Any other exception is logged and the operations built so far are returned; because
			// the feed insert is queued only after the loop, a failure inside the loop but outside
			// the per-entry catch returns an empty list and nothing is written.
			Crashlytics.logException(e);
		}

		return operationList;
	}

}
