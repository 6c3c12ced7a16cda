package com.mivorio.dev676892.app969445;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a link in the browser; ActivityNotFoundException reaches the caller.
 */
public final class UrlOpener {
    private UrlOpener() {
    }

    public static void openInBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
