package com.mivorio.dev676892.app969445;

/**
 * The colour that overrides the theme's accent colour in the lists; 0 keeps the theme's.
 */
public final class ThemeSettings {
	public static int color = 0;

	private ThemeSettings() {
	}
}
