/*
 * Turns each row of an article cursor into a FeedItem for a list, and passes taps and long presses
 * on a row to caller-supplied listeners along with the cursor at that row's adapter position.
 * createItem reads the media_link, thumb, title, summary and pubdate columns, picks the image
 * URLs, drops a summary that repeats the title and parses the date. The raw pubdate string also
 * serves as the Glide signature for both images, so a changed pubdate makes Glide load them again.
 * Diffing between old and new cursors is handed to CursorDiffCallback.
 */
package com.mivorio.dev676892.app969445;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.util.DiffUtil;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.signature.StringSignature;

import java.util.Date;

public final class ArticleAdapter extends BaseCursorAdapter implements ItemClickHandler, ItemLongClickHandler {
	protected boolean showMedia;
	protected boolean useMediaLink;
	protected boolean useThumbnail;
	private OnItemClickListener clickListener;
	private OnItemLongClickListener longClickListener;
	private int accentColor;
	private int placeholderResId;

	public ArticleAdapter(Context ctx, OnItemClickListener clickListener, OnItemLongClickListener longClickListener,
						  int layoutResId, String aspectRatio) {
		super(new ItemConfig(layoutResId), aspectRatio);
		diffEnabled = true;
		itemStyle.setColor(ThemeSettings.color);
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
		// By default media is shown and thumbnails are off; the colorPrimary resolved next is only
		// a fallback accent.
		showMedia = true;
		useThumbnail = false;
		accentColor = ThemeUtils.resolveColor(ctx, R.attr.colorPrimary);
		placeholderResId = R.drawable.photo_default_padded_01;
	}

	@Override
	protected DiffUtil.DiffResult computeDiff(Cursor oldCursor, Cursor newCursor, int guid, int date) {
		return DiffUtil.calculateDiff(new CursorDiffCallback(oldCursor, newCursor, guid, date), false);
	}

	@Override
	public ListItem createItem(Context ctx, Cursor c, int position) {
		if (c == null)
			return null;
		String image = null;
		String thumbImageUrl = null;
		if (showMedia) {
			image = c.getString(c.getColumnIndexOrThrow("media_link"));
			// With useMediaLink set and a non-empty media_link, that link doubles as the
			// thumbnail; otherwise the thumb column is used. If showMedia is off, both URLs stay
			// null.
			if (!useMediaLink || image == null || image.equals(""))
				thumbImageUrl = c.getString(c.getColumnIndexOrThrow("thumb"));
			else
				thumbImageUrl = image;
		}
		int imageResId = placeholderResId;
		int thumbResId = placeholderResId;
		Spanned title = Html.fromHtml(c.getString(c.getColumnIndexOrThrow("title")), ArticleAdapter.imageGetter, null);
		String summary = c.getString(c.getColumnIndexOrThrow("summary"));
		if (summary != null) {
			// A summary that equals the title's plain text, or is empty, is dropped so the item
			// shows no duplicate text; otherwise only leading whitespace is removed, so "
			// Breaking" becomes "Breaking".
			if (summary.equals(title.toString()) || summary.equals(""))
				summary = null;
			else
				summary = summary.replaceAll("^\\s+", "");
		}
		String rssdate = c.getString(c.getColumnIndexOrThrow("pubdate"));
		// Missing or empty pubdate gives a null date, so RssDates.parseDate never sees an empty
		// string.
		Date date = rssdate == null || rssdate.equals("") ? null : RssDates.parseDate(rssdate);
		return new FeedItem.Builder()
				.setTitle(title)
				.setDescription(summary)
				.setDate(date)
				.setThumbnail(thumbImageUrl, toGlideKey(rssdate), thumbResId)
				.setImage(image, toGlideKey(rssdate), imageResId)
				.setDisplayMode(displayMode)
				.setImageMode(imageMode)
				.setLayoutStyle(layoutOptions.style)
				.setContext(ctx)
				.setPosition(position)
				.setClickHandler(this)
				.setLongClickHandler(this)
				.setAccentColor(ThemeSettings.color != 0 ? ThemeSettings.color : accentColor)
				.build();
	}

	@Override
	public boolean onItemLongClick(ItemViewHolder holder) {
		int position = holder.getAdapterPosition();
		Cursor c = getCursorAt(position);
		if (longClickListener != null) {
			longClickListener.onItemLongClick(c, position);
			// Returns true only when a listener exists, which marks the long press as consumed.
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(View view, ItemViewHolder holder) {
		int position = holder.getAdapterPosition();
		Cursor c = getCursorAt(position);
		if (clickListener != null)
			clickListener.onItemClick(c, position);
	}

	public interface OnItemClickListener {
		void onItemClick(Cursor c, int position);
	}

	public interface OnItemLongClickListener {
		void onItemLongClick(Cursor c, int position);
	}

	/**
	 * One transparent drawable is returned for every inline title image.
	 */
	protected static ColorDrawable placeholderDrawable = new ColorDrawable(Color.TRANSPARENT);

	// Inline images in titles are replaced by an empty drawable.
	static Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			return placeholderDrawable;
		}
	};

	/**
	 * A null or empty date gives Glide's empty signature; any other string becomes part of the
	 * cache key, so the same pubdate reuses cached images.
	 */
	private static Key toGlideKey(String str) {
		if (str == null || str.equals(""))
			return EmptySignature.obtain();
		return new StringSignature(str);
	}
}
