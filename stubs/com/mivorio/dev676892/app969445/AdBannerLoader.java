/*
 * Stand-in for the ad service's banner loader: the ad service is not part of this app, so no
 * banner is loaded and the banner spot stays empty.
 */
package com.mivorio.dev676892.app969445;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBannerLoader {
    private AdBannerLoader() {
    }

    public static void loadBanner(Activity activity, LinearLayout adLayout) {
    }

    public static void loadPlacementBanner(Activity activity, LinearLayout adLayout, AdSettings.AdPlacement placement, boolean suppressAdMob) {
    }
}
