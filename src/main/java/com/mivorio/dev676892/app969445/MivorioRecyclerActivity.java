package com.mivorio.dev676892.app969445;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * A screen whose layout holds a RecyclerView of tiles: a grid whose spans follow the screen's
 * getLayout* values, with gaps of getDecorationType() and getDecorationSize() dp, filled by the
 * adapter of createAdapter().
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {
    private static final int DECORATION_GRID = 1;
    private BaseCursorAdapter adapter;

    protected abstract RecyclerView.Adapter createAdapter();

    public abstract ItemBindingUtils getItemBindingUtils();

    protected abstract int getLayoutColumns();

    protected abstract boolean getLayoutMatchNaturalSpanSize();

    protected abstract float getLayoutMaxSpanSize();

    protected abstract int getLayoutMaxSpansLandscape();

    protected abstract int getLayoutMaxSpansPortrait();

    protected abstract float getLayoutMinSpanSize();

    protected abstract int getLayoutMinSpans();

    protected abstract int getLayoutStyle();

    protected abstract int getDecorationType();

    protected abstract float getDecorationSize();

    protected abstract boolean getHandleCustomWindowColor();

    /**
     * As many spans as tiles of the minimum size (dp) fit across the screen, and at least enough
     * that none is wider than the maximum size (0: no maximum), kept between the minimum span
     * count and the orientation's maximum.
     */
    int getSpanCount() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float widthDp = metrics.widthPixels / metrics.density;
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int spans = (int) (widthDp / getLayoutMinSpanSize());
        if (getLayoutMaxSpanSize() > 0)
            spans = Math.max(spans, (int) Math.ceil(widthDp / getLayoutMaxSpanSize()));
        int maxSpans = landscape ? getLayoutMaxSpansLandscape() : getLayoutMaxSpansPortrait();
        return Math.max(getLayoutMinSpans(), Math.min(maxSpans, spans));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getHandleCustomWindowColor() && ThemeSettings.color != 0)
            getWindow().setBackgroundDrawable(new ColorDrawable(ThemeSettings.color));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        int spanCount = getSpanCount();
        // With natural span sizes each tile takes its share of the spans for getLayoutColumns()
        // columns; otherwise one span.
        final int tileSpans = getLayoutMatchNaturalSpanSize() ? Math.max(1, spanCount / getLayoutColumns()) : 1;
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return tileSpans;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        final int gap = Math.round(getDecorationSize() * getResources().getDisplayMetrics().density);
        final boolean grid = getDecorationType() == DECORATION_GRID;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // A grid gap on every side, or else a line of space under each tile.
                if (grid)
                    outRect.set(gap, gap, gap, gap);
                else
                    outRect.set(0, 0, 0, gap);
            }
        });
        adapter = (BaseCursorAdapter) createAdapter();
        adapter.bindingUtils = getItemBindingUtils();
        adapter.layoutOptions.style = getLayoutStyle();
        recyclerView.setAdapter(adapter);
    }

    public void swapCursor(Cursor cursor) {
        adapter.swapCursor(cursor);
    }
}
