/*
 * Builds a FeedItem with chained setters that write straight into one instance. They fill the
 * ListItem fields that ItemBindingUtils and ItemViewHolder read when a tile is shown.
 */
package com.mivorio.dev676892.app969445;

import android.content.Context;

import com.bumptech.glide.load.Key;

import java.util.Date;

/**
 * A list tile for one feed entry.
 */
public class FeedItem extends ListItem {

	public static class Builder {
		/**
		 * build returns this same object, so every build of one builder gives the same instance.
		 * Setters called after build still change the item already handed out.
		 */
		private final FeedItem item = new FeedItem();

		public Builder setTitle(CharSequence title) {
			item.title = title;
			return this;
		}

		public Builder setDescription(String description) {
			item.description = description;
			return this;
		}

		public Builder setDate(Date date) {
			item.date = date;
			return this;
		}

		/**
		 * Each image pairs its url with a Glide Key, used as the load signature, and a placeholder
		 * resource. ItemBindingUtils shows the thumbnail unless imageMode is IMAGE_FULL or the
		 * thumbnail url is null or empty.
		 */
		public Builder setThumbnail(String url, Key key, int placeholderResId) {
			item.thumbnailUrl = url;
			item.thumbnailKey = key;
			item.thumbnailResId = placeholderResId;
			return this;
		}

		public Builder setImage(String url, Key key, int placeholderResId) {
			item.imageUrl = url;
			item.imageKey = key;
			item.imageResId = placeholderResId;
			return this;
		}

		public Builder setDisplayMode(int displayMode) {
			item.displayMode = displayMode;
			return this;
		}

		public Builder setImageMode(int imageMode) {
			item.imageMode = imageMode;
			return this;
		}

		public Builder setLayoutStyle(int layoutStyle) {
			item.layoutStyle = layoutStyle;
			return this;
		}

		public Builder setContext(Context context) {
			item.context = context;
			return this;
		}

		public Builder setPosition(int position) {
			item.position = position;
			return this;
		}

		public Builder setClickHandler(ItemClickHandler clickHandler) {
			item.clickHandler = clickHandler;
			return this;
		}

		public Builder setLongClickHandler(ItemLongClickHandler longClickHandler) {
			item.longClickHandler = longClickHandler;
			return this;
		}

		public Builder setAccentColor(int accentColor) {
			item.accentColor = accentColor;
			return this;
		}

		public FeedItem build() {
			return item;
		}
	}
}
