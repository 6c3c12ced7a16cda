package com.mivorio.dev676892.app969445;

import android.content.Context;
import android.content.Intent;

/**
 * The titles of the screens of activity_000_classes, and the intents that open them.
 */
public final class ActivityLabels {
    private ActivityLabels() {
    }

    /** The title of the screen at that index of activity_000_classes; empty when there is none. */
    public static String getLabel(Context context, int index) {
        String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
        return index >= 0 && index < titles.length ? titles[index] : "";
    }

    public static Intent createIntent(Context context, Class<?> activityClass) {
        return new Intent(context, activityClass);
    }
}
