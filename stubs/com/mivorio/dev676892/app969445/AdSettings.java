/*
 * Stand-in for the ad service's settings: the placements that the screens name.
 */
package com.mivorio.dev676892.app969445;

public final class AdSettings {
    private AdSettings() {
    }

    public enum AdPlacement {
        CONTENT
    }
}
