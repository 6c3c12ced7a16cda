package com.mivorio.dev676892.app969445;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list of tiles over a cursor: createItem makes each row's item, and the screen's
 * ItemBindingUtils shows it in the tile layout of itemStyle.
 */
public abstract class BaseCursorAdapter extends RecyclerView.Adapter<ItemViewHolder> {
	/** The list's layout style, as the screen's getLayoutStyle gives it. */
	public static class LayoutOptions {
		public int style;
	}

	protected boolean diffEnabled;
	protected final ItemConfig itemStyle;
	protected int displayMode;
	protected int imageMode = ListItem.IMAGE_THUMBNAIL;
	protected final LayoutOptions layoutOptions = new LayoutOptions();
	ItemBindingUtils bindingUtils;
	/** The image's height over its width, from a ratio such as "16:9". */
	private final float aspectRatio;
	private Cursor cursor;

	protected BaseCursorAdapter(ItemConfig itemStyle, String aspectRatio) {
		this.itemStyle = itemStyle;
		String[] sides = aspectRatio.split(":");
		this.aspectRatio = Float.parseFloat(sides[1]) / Float.parseFloat(sides[0]);
	}

	protected abstract DiffUtil.DiffResult computeDiff(Cursor oldCursor, Cursor newCursor, int guid, int date);

	public abstract ListItem createItem(Context ctx, Cursor c, int position);

	/** The cursor moved to that row, or null when there is none. */
	public Cursor getCursorAt(int position) {
		return cursor != null && cursor.moveToPosition(position) ? cursor : null;
	}

	public void swapCursor(Cursor newCursor) {
		Cursor oldCursor = cursor;
		cursor = newCursor;
		if (diffEnabled && oldCursor != null && newCursor != null && !oldCursor.isClosed())
			computeDiff(oldCursor, newCursor, newCursor.getColumnIndexOrThrow("_id"), newCursor.getColumnIndexOrThrow("pubdate")).dispatchUpdatesTo(this);
		else
			notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return cursor == null ? 0 : cursor.getCount();
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(itemStyle.layoutResId, parent, false);
		return new ItemViewHolder(view, aspectRatio);
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		Context context = holder.itemView.getContext();
		ListItem item = createItem(context, getCursorAt(position), position);
		holder.bind(item);
		bindingUtils.bind(holder, item);
	}
}
