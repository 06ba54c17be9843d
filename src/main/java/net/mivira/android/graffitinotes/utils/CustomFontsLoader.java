/*
 * Maps a font index from 0 to 6 onto a TrueType file under assets and keeps each Typeface in a
 * static array, so repeated calls return the same object.
 */
package net.mivira.android.graffitinotes.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The seven note fonts from assets/fonts, each loaded on first use and then kept.
 */
public class CustomFontsLoader {

	private static final String[] FONT_PATHS = {
			"fonts/DejaVuSans.ttf", "fonts/DejaVuSerif.ttf", "fonts/DejaVuSansMono.ttf",
			"fonts/DejaVuSansCondensed.ttf", "fonts/DejaVuSerifCondensed.ttf",
			"fonts/DejaVuSans-ExtraLight.ttf", "fonts/DejaVuMathTeXGyre.ttf"
	};

	private static final Typeface[] fonts = new Typeface[FONT_PATHS.length];

	/**
	 * The cache lives for the process and is shared by every caller; an index outside 0 to 6
	 * throws ArrayIndexOutOfBoundsException before any asset is read.
	 */
	public static Typeface getTypeface(Context context, int fontIndex) {
		if (fonts[fontIndex] == null) {
			fonts[fontIndex] = Typeface.createFromAsset(context.getAssets(), FONT_PATHS[fontIndex]);
		}
		return fonts[fontIndex];
	}
}
