/*
 * Turns a cursor into pages. getItem moves the cursor to a row and createFragment builds that page
 * from it. swapCursor replaces the data and makes every page be rebuilt.
 */
package com.mivorio.dev676892.app969445;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * A pager adapter with one fragment a row of its cursor, made by createFragment.
 */
public abstract class CursorFragmentPagerAdapter extends FragmentStatePagerAdapter {
    protected final Context context;
    private Cursor cursor;

    public CursorFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    public abstract Fragment createFragment(Cursor cursor);

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * The old cursor is not closed here; closing it stays with the caller.
     */
    public void swapCursor(Cursor newCursor) {
        cursor = newCursor;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // createFragment must read its row at once, because the next getItem moves this same
        // cursor.
        cursor.moveToPosition(position);
        return createFragment(cursor);
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are made anew from the swapped cursor.
        return POSITION_NONE;
    }
}
