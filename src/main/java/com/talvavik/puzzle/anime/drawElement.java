package com.talvavik.puzzle.anime;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * One piece of an SVG mask: its path is filled in color, then outlined in stroke_color at the
 * paint's stroke width.
 */
class drawElement {
	Path path = new Path();
	int color;
	int stroke_color;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	void draw(Canvas canvas)
	{
		// The paint is shared by both passes, so its style and colour are set every call. The fill
		// goes first so the outline lies over its edge.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(stroke_color);
		canvas.drawPath(path, paint);
	}
}
