/*
 * Builds one page of the classic entry detail screen from the arguments that newInstance packs:
 * the title, the relative date text, and the HTML content shown in a WebView. Tapping the title
 * either loads the entry's link into that same WebView or passes it to UrlOpener, with a toast
 * when no activity can open it. The fragment asks for options-menu callbacks only when links open
 * in the app. onOptionsItemSelected reloads the webView field that onCreateView set.
 */
package com.mivorio.dev676892.app969445;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

/**
 * One entry of the classic detail screen: its title, relative date and content. A tap on the
 * title opens the entry's link inside the page when links open in the app, else in the browser.
 */
public class RSSContentFragment extends Fragment {
    /**
     * Set only in onCreateView; both the title tap and the refresh item act on this view.
     */
    private WebView webView;

    /**
     * The keys put here are the ones onCreateView reads back. Passing the values as arguments lets
     * the framework restore them when it recreates the fragment.
     */
    public static RSSContentFragment newInstance(String title, String link, String content, String relativeDate, boolean openLinkInApp) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("link", link);
        args.putString("content", content);
        args.putString("relativeDate", relativeDate);
        args.putBoolean("openLinkInApp", openLinkInApp);
        RSSContentFragment fragment = new RSSContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Final so that the click listener below can read the link and the flag at tap time.
        final Bundle args = getArguments();
        View view = inflater.inflate(R.layout.rss_content_fragment, container, false);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.date)).setText(args.getString("relativeDate"));
        webView = (WebView) view.findViewById(R.id.content);
        // Giving the view a plain WebViewClient keeps navigation inside this WebView, including
        // the title tap's loadUrl, instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient());
        // The entry link serves as the base URL, so relative links and images in the content
        // resolve against the entry's page.
        webView.loadDataWithBaseURL(args.getString("link"), args.getString("content"), "text/html", "utf-8", null);
        setHasOptionsMenu(args.getBoolean("openLinkInApp"));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = args.getString("link");
                // A missing or empty link makes the tap do nothing.
                if (link == null || link.equals(""))
                    return;
                if (args.getBoolean("openLinkInApp")) {
                    webView.loadUrl(link);
                    return;
                }
                try {
                    // UrlOpener lets ActivityNotFoundException through, so the failure is caught
                    // here.
                    UrlOpener.openInBrowser(getActivity(), link);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), R.string.error_loading_url, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before onCreateView has run, webView is null and the item goes to the superclass.
        if (item.getItemId() == R.id.refresh && webView != null) {
            webView.reload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
