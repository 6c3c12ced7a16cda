package com.mivorio.dev676892.app969445;

import android.view.View;

/**
 * Told of a tap on a list tile.
 */
public interface ItemClickHandler {
	void onItemClick(View view, ItemViewHolder holder);
}
