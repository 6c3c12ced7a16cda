package com.mivorio.dev676892.app969445;

import android.content.Context;

import com.bumptech.glide.load.Key;

import java.util.Date;

/**
 * What one list tile shows, and whom it tells of taps.
 */
public class ListItem {
	public static final int IMAGE_THUMBNAIL = 0;
	public static final int IMAGE_FULL = 1;

	public CharSequence title;
	public String description;
	public Date date;
	public String thumbnailUrl;
	public Key thumbnailKey;
	public int thumbnailResId;
	public String imageUrl;
	public Key imageKey;
	public int imageResId;
	public int displayMode;
	/** Which image the tile shows: IMAGE_THUMBNAIL or IMAGE_FULL. */
	public int imageMode;
	public int layoutStyle;
	public Context context;
	public int position;
	public ItemClickHandler clickHandler;
	public ItemLongClickHandler longClickHandler;
	public int accentColor;
}
