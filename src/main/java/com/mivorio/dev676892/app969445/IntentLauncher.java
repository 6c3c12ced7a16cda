package com.mivorio.dev676892.app969445;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the activity of an intent; ActivityNotFoundException reaches the caller.
 */
public final class IntentLauncher {
    private IntentLauncher() {
    }

    public static void launch(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
