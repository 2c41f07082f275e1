package com.talvavik.puzzle.anime;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;

/**
 * Shared helpers: the activity context set by StartActivity, the grid's thumbnail size, dp to pixel
 * conversion and the list of bundled pictures.
 */
class util {
	/**
	 * This is null until StartActivity sets it, and both helpers need it.
	 */
	static Context c;
	/**
	 * It is 0 until the grid's width is known, and ImageDownloader then decodes at full size.
	 */
	static int SAMPLE_SIZE;

	static float convertDpToPixel(float dp)
	{
		return dp * c.getResources().getDisplayMetrics().density;
	}

	/**
	 * Fills StartActivity.pzNames with the picture names under assets img/. The list is static,
	 * so it is emptied first and a new activity does not double it.
	 */
	static void makeList()
	{
		StartActivity.pzNames.clear();
		try {
			// The list holds bare file names, and callers prepend "img/".
			StartActivity.pzNames.addAll(Arrays.asList(c.getAssets().list("img")));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
