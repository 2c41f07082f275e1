package com.talvavik.puzzle.anime;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the grid's thumbnails from the bundled pictures under assets img/.
 */
class ImageDownloader {
	Context mContext;

	ImageDownloader(Context context)
	{
		mContext = context;
	}

	/**
	 * Shows img/name in the view, decoded down to about util.SAMPLE_SIZE pixels wide. A recycled
	 * view gets its new picture at once.
	 */
	public void download(String name, ImageView imageView)
	{
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// The first pass decodes only the bounds, so outWidth is known before any pixels are
			// allocated.
			opt.inJustDecodeBounds = true;
			InputStream is = mContext.getAssets().open("img/" + name);
			BitmapFactory.decodeStream(is, null, opt);
			is.close();
			// SAMPLE_SIZE is not positive before the grid has its width.
			opt.inSampleSize = util.SAMPLE_SIZE > 0 ? Math.max(1, opt.outWidth / util.SAMPLE_SIZE) : 1;
			// Cleared, or the second decode would again give no bitmap. With outWidth 800 and
			// SAMPLE_SIZE 200 it decodes with inSampleSize 4.
			opt.inJustDecodeBounds = false;
			is = mContext.getAssets().open("img/" + name);
			imageView.setImageBitmap(BitmapFactory.decodeStream(is, null, opt));
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
