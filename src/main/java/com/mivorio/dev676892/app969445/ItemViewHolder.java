/*
 * Holds one tile's views and keeps the image's height equal to its width times the list's aspect
 * ratio, recomputed on each layout. bind, called from BaseCursorAdapter.onBindViewHolder, points
 * tap and long press at the item's handlers.
 */
package com.mivorio.dev676892.app969445;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one list tile. The image keeps the list's aspect ratio (height over width).
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
	public final ImageView image;
	public final View caption;
	public final TextView title;
	public final TextView summary;
	public final TextView date;

	public ItemViewHolder(View itemView, final float aspectRatio) {
		super(itemView);
		image = (ImageView) itemView.findViewById(R.id.image);
		caption = itemView.findViewById(R.id.caption);
		title = (TextView) itemView.findViewById(R.id.title);
		summary = (TextView) itemView.findViewById(R.id.summary);
		date = (TextView) itemView.findViewById(R.id.date);
		image.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// For example, a 320 px wide image with a ratio of 0.5625 (16:9) gets a height of
				// 180 px.
				int height = Math.round((right - left) * aspectRatio);
				if (height != v.getLayoutParams().height) {
					v.getLayoutParams().height = height;
					// The new height takes effect through a posted requestLayout, outside the
					// current layout pass. The check above stops this from repeating once the
					// height matches.
					v.post(new Runnable() {
						@Override
						public void run() {
							image.requestLayout();
						}
					});
				}
			}
		});
	}

	public void bind(final ListItem item) {
		// Listeners are replaced on every bind because a holder is reused for other rows.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.clickHandler.onItemClick(v, ItemViewHolder.this);
			}
		});
		itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return item.longClickHandler.onItemLongClick(ItemViewHolder.this);
			}
		});
	}
}
