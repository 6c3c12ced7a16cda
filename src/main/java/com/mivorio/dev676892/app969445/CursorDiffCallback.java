/*
 * Tells DiffUtil which rows of a swapped cursor match the old ones. Both cursors are moved to the
 * positions DiffUtil asks about, and one column's strings are compared: guid decides whether two
 * rows are the same item, and date decides whether their contents are unchanged. Each comparison
 * repositions both cursors.
 */
package com.mivorio.dev676892.app969445;

import android.database.Cursor;
import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

/**
 * Compares two cursors of one list: rows are the same item when their guid columns agree, and
 * unchanged when their date columns agree too.
 */
public class CursorDiffCallback extends DiffUtil.Callback {
	private final Cursor oldCursor;
	private final Cursor newCursor;
	private final int guid;
	private final int date;

	public CursorDiffCallback(Cursor oldCursor, Cursor newCursor, int guid, int date) {
		this.oldCursor = oldCursor;
		this.newCursor = newCursor;
		this.guid = guid;
		this.date = date;
	}

	@Override
	public int getOldListSize() {
		return oldCursor.getCount();
	}

	@Override
	public int getNewListSize() {
		return newCursor.getCount();
	}

	/**
	 * TextUtils.equals counts two nulls as equal, so two rows that both lack the column match.
	 */
	private boolean sameColumn(int oldPosition, int newPosition, int column) {
		oldCursor.moveToPosition(oldPosition);
		newCursor.moveToPosition(newPosition);
		return TextUtils.equals(oldCursor.getString(column), newCursor.getString(column));
	}

	@Override
	public boolean areItemsTheSame(int oldPosition, int newPosition) {
		return sameColumn(oldPosition, newPosition, guid);
	}

	@Override
	public boolean areContentsTheSame(int oldPosition, int newPosition) {
		return sameColumn(oldPosition, newPosition, date);
	}
}
