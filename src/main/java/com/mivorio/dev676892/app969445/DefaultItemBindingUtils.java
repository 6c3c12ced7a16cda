package com.mivorio.dev676892.app969445;

import android.graphics.Color;

/**
 * Square tiles (grid_square_01): the caption lies on the image in a band of the accent colour.
 */
public class DefaultItemBindingUtils extends ItemBindingUtils {
	@Override
	protected void applyAccentColor(ItemViewHolder holder, int color) {
		holder.caption.setBackgroundColor(Color.argb(204, Color.red(color), Color.green(color), Color.blue(color)));
	}
}
