/*
 * Plain data holder for one puzzle piece: position, size, colour, bitmap and pID, which starts at
 * -1.
 */
package com.talvavik.puzzle.anime;

import android.graphics.Bitmap;

class Shape {
	Shape(int x2, int y2, int w2, int h2, int color2) {
		x=x2;
		y=y2;
		width=w2;
		height=h2;
		color=color2;
		pID=-1;
	}
	int width,height,color,pID,type=0;
	float x,y,stopX,stopY,dx,dy;
	Bitmap  mainBMP;
}
