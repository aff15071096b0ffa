package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {

	private ColorUtils() {
	}

	/**
	 * Returns the colour that reads best on the given one: white on a dark colour, black on a light
	 * one, judged by its perceived brightness.
	 */
	public static int getContrastColor(final int color) {
		// For example, #3F51B5 weighs 0.299·63 + 0.587·81 + 0.114·181 ≈ 87, so it gets white.
		double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
		// 127.5 is the middle of 0 to 255.
		return brightness > 127.5 ? Color.BLACK : Color.WHITE;
	}
}
