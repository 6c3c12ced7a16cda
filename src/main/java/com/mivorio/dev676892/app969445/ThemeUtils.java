package com.mivorio.dev676892.app969445;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeUtils {
	private ThemeUtils() {
	}

	/** The colour that the context's theme gives the attribute; 0 when it gives none. */
	public static int resolveColor(Context context, int attr) {
		TypedValue value = new TypedValue();
		return context.getTheme().resolveAttribute(attr, value, true) ? value.data : 0;
	}
}
