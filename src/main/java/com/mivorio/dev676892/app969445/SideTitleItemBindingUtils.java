package com.mivorio.dev676892.app969445;

/**
 * Side-title tiles (grid_square_side_title_01): the title beside the image, in the accent colour.
 */
public class SideTitleItemBindingUtils extends ItemBindingUtils {
	@Override
	protected void applyAccentColor(ItemViewHolder holder, int color) {
		holder.title.setTextColor(color);
	}
}
