/*
 * A ViewPager with the two constructors it needs to be created in code or inflated from layout
 * XML.
 */
package com.mivorio.dev676892.app969445;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the entry detail screens.
 */
public class WebViewPager extends ViewPager {
    public WebViewPager(Context context) {
        super(context);
    }

    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
