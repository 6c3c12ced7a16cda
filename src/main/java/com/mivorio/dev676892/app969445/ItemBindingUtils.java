package com.mivorio.dev676892.app969445;

import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;

import java.util.Date;

/**
 * Shows a list item in its tile: the image through Glide, keyed by the item's signature, with its
 * placeholder; the title, summary and date; and the accent colour, as the tile style places it.
 */
public abstract class ItemBindingUtils {

	protected abstract void applyAccentColor(ItemViewHolder holder, int color);

	public void bind(ItemViewHolder holder, ListItem item) {
		boolean full = item.imageMode == ListItem.IMAGE_FULL || item.thumbnailUrl == null || item.thumbnailUrl.equals("");
		String url = full ? item.imageUrl : item.thumbnailUrl;
		Key key = full ? item.imageKey : item.thumbnailKey;
		int placeholder = full ? item.imageResId : item.thumbnailResId;
		if (url == null || url.equals("")) {
			Glide.clear(holder.image);
			holder.image.setImageResource(placeholder);
		} else {
			Glide.with(holder.itemView.getContext()).load(url).signature(key).placeholder(placeholder).centerCrop().dontAnimate().into(holder.image);
		}
		setText(holder.title, item.title);
		setText(holder.summary, item.description);
		setText(holder.date, item.date != null ? RssDates.formatRelative(item.date, new Date()) : null);
		applyAccentColor(holder, item.accentColor);
	}

	private static void setText(TextView view, CharSequence text) {
		view.setText(text);
		view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
