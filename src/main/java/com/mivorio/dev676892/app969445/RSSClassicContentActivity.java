/*
 * Shows one feed entry per page. A cursor-backed pager adapter builds a content fragment from each
 * row's title, link, best available body text and a relative publish date. The activity picks
 * which options menu to inflate from the current page's link. Reading the launch extras, running
 * the loader and sharing come from RSSContentActivity, which calls the create hooks here during
 * its onCreate.
 */
package com.mivorio.dev676892.app969445;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.Date;

public class RSSClassicContentActivity extends RSSContentActivity {
    public final class FeedPagerAdapter extends CursorFragmentPagerAdapter {
        public FeedPagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }

        @Override
        public final Fragment createFragment(Cursor cursor) {
            String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            String content = RSSClassicContentActivity.getItemContent(cursor);
            String relativeDate = "";
            String pubdate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
            if (pubdate != null && !pubdate.equals("")) {
                Date parsedDate = RssDates.parseDate(pubdate);
                Date currentDate = new Date();
                relativeDate = parsedDate != null ? RssDates.formatRelative(parsedDate, currentDate) : "";
            }
            return RSSContentFragment.newInstance(title, link, content, relativeDate, openLinkInApp);
        }
    }

    @Override
    protected final CursorFragmentPagerAdapter createPagerAdapter() {
        return new FeedPagerAdapter(this, getSupportFragmentManager());
    }

    @Override
    protected final void readExtras(Bundle extras) {
    }

    @Override
    public void onPageSelected(int position) {
        // The menu follows the current page's link.
        invalidateOptionsMenu();
    }

    @Override
    protected final ViewPager createViewPager() {
        // The layout must hold a WebViewPager under this id, or the cast fails.
        return (WebViewPager) findViewById(R.id.pager);
    }

    @Override
    protected final int getMenuResId() {
        // link stays empty when the cursor or pager is not ready yet, or the cursor has no entry
        // at the current page, which selects the menu without refresh.
        String link = "";
        Cursor cursor = this.pagerAdapter.getCursor();
        if (cursor != null && this.viewPager != null && cursor.moveToPosition(this.viewPager.getCurrentItem())) {
            link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
        }
        // The full menu is used only when links open in the app and the current entry has a link;
        // with openLinkInApp false, every entry gets rss_content_options_menu_no_refresh.
        if (!this.openLinkInApp || link.equals("")) {
            return R.menu.rss_content_options_menu_no_refresh;
        }
        return R.menu.rss_content_options_menu;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "RSS Content";
    }
}
