package com.mivorio.dev676892.app969445;

/**
 * Told of a long press on a list tile; returns whether it handled it.
 */
public interface ItemLongClickHandler {
	boolean onItemLongClick(ItemViewHolder holder);
}
