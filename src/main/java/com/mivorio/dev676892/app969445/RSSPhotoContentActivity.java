/*
 * Pages through a channel's photos using PhotoFragment pages that PhotoPagerAdapter builds from
 * the shared cursor. readExtras sets three flags from intent extras. photoText decides whether a
 * page shows the entry title, while the other two show or hide the wallpaper and download menu
 * items. A page's photo is the entry's media_link, or its thumb when media_link is null or empty.
 * Menu actions use the photo of the page currently shown, read from the cursor at the pager's
 * position. Setting the wallpaper streams the URL on a background thread and shows a toast on an
 * IOException. Downloading hands the URL to DownloadManager.
 */
package com.mivorio.dev676892.app969445;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The detail screen of the photo feeds: pages through the channel's photos. PHOTO_TEXT shows the
 * entry's title under its photo; PHOTO_WALLPAPER and PHOTO_DOWNLOAD offer those actions for the
 * current photo.
 */
public class RSSPhotoContentActivity extends RSSContentActivity {
    /**
     * All three flags stay false unless the intent sets them.
     */
    private boolean photoWallpaper;
    private boolean photoDownload;
    private boolean photoText;

    /** One photo page. */
    public static class PhotoFragment extends Fragment {
        static PhotoFragment newInstance(String photo, String title) {
            Bundle args = new Bundle();
            args.putString("photo", photo);
            args.putString("title", title);
            PhotoFragment fragment = new PhotoFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.rss_photo_page, container, false);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            // Glide shows the placeholder until the photo loads; dontAnimate swaps the image in
            // without a transition.
            Glide.with(this).load(getArguments().getString("photo")).placeholder(R.drawable.photo_default_padded_01).dontAnimate().into(image);
            TextView title = (TextView) view.findViewById(R.id.title);
            String text = getArguments().getString("title");
            title.setText(text);
            // A null title, as when photoText is off, hides the TextView entirely; an empty string
            // would still be visible.
            title.setVisibility(text != null ? View.VISIBLE : View.GONE);
            return view;
        }
    }

    public final class PhotoPagerAdapter extends CursorFragmentPagerAdapter {
        public PhotoPagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }

        @Override
        public final Fragment createFragment(Cursor cursor) {
            // With photoText off, the title column is not read, and PhotoFragment hides its title.
            String title = photoText ? cursor.getString(cursor.getColumnIndexOrThrow("title")) : null;
            return PhotoFragment.newInstance(getPhoto(cursor), title);
        }
    }

    private static String getPhoto(Cursor cursor) {
        String photo = cursor.getString(cursor.getColumnIndexOrThrow("media_link"));
        // Example: media_link "" with thumb ".../thumb.png" gives the thumb; a non-empty
        // media_link always wins.
        return photo == null || photo.equals("") ? cursor.getString(cursor.getColumnIndexOrThrow("thumb")) : photo;
    }

    private String getCurrentPhoto() {
        Cursor cursor = pagerAdapter.getCursor();
        // Returns null when there is no cursor yet or the position has no row, so neither photo
        // action runs.
        if (cursor == null || !cursor.moveToPosition(viewPager.getCurrentItem()))
            return null;
        return getPhoto(cursor);
    }

    @Override
    protected final void readExtras(Bundle extras) {
        photoWallpaper = extras.getBoolean("PHOTO_WALLPAPER", false);
        photoDownload = extras.getBoolean("PHOTO_DOWNLOAD", false);
        photoText = extras.getBoolean("PHOTO_TEXT", false);
    }

    @Override
    protected final CursorFragmentPagerAdapter createPagerAdapter() {
        return new PhotoPagerAdapter(this, getSupportFragmentManager());
    }

    @Override
    protected final ViewPager createViewPager() {
        // The pager in the layout must be a WebViewPager, or this cast throws a
        // ClassCastException.
        return (WebViewPager) findViewById(R.id.pager);
    }

    @Override
    protected final int getMenuResId() {
        return R.menu.rss_photo_options_menu;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The items are shown or hidden after the superclass call, which builds the menu they live
        // in.
        boolean result = super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.set_wallpaper).setVisible(photoWallpaper);
        menu.findItem(R.id.download).setVisible(photoDownload);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Read before the id checks. When it is null, both actions are skipped and the item goes
        // to the superclass.
        final String photo = getCurrentPhoto();
        if (item.getItemId() == R.id.set_wallpaper && photo != null) {
            // Opening the network stream on the UI thread is not allowed on Android, so the
            // download and setStream run on a new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // try-with-resources closes the stream whether setStream succeeds or throws.
                    try (InputStream in = new URL(photo).openStream()) {
                        WallpaperManager.getInstance(getApplicationContext()).setStream(in);
                    } catch (IOException e) {
                        // A toast must be shown from the UI thread, so the error is posted back to
                        // it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RSSPhotoContentActivity.this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
            // Returns at once; the wallpaper is set later, on the worker thread.
            return true;
        }
        if (item.getItemId() == R.id.download && photo != null) {
            Uri uri = Uri.parse(photo);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // The file is named after the URL's last path segment; for example, ".../red.png" is
            // saved as Pictures/red.png.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, uri.getLastPathSegment());
            // The system notification stays visible after the download finishes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "RSS Photo";
    }
}
