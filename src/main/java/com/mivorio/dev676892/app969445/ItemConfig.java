package com.mivorio.dev676892.app969445;

/**
 * The tile layout of a list and the colour that the list's theme settings give it.
 */
public class ItemConfig {
	public final int layoutResId;
	public int color;

	public ItemConfig(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
