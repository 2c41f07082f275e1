/*
 * Checks the path parser on short path strings by their bounding boxes. Also checks every bundled
 * mask: it must give as many pieces as its type's two numbers multiply to, and their boxes must
 * cover their union exactly.
 */
package com.talvavik.puzzle.anime;

import static org.junit.Assert.assertEquals;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SVGParserTest {

	static RectF bounds(Path path)
	{
		RectF r = new RectF();
		path.computeBounds(r, true);
		return r;
	}

	static RectF bounds(String d)
	{
		Path path = new Path();
		SVGParser.parsePath(d, path);
		return bounds(path);
	}

	@Test
	public void pathDataIsReadAbsoluteAndRelative()
	{
		// An absolute move, relative h and v, absolute H back and a close draw a 30 by 40
		// rectangle from 10,20.
		assertEquals(new RectF(10, 20, 40, 60), bounds("M10 20h30v40H10z"));
		// after z the pen is back at the start; numbers after a moveto are linetos
		assertEquals(new RectF(10, 20, 20, 31), bounds("M10 20L20 20zm0 10 1 1"));
		// From 0,0 the relative curve ends at 0,20 with control points at x 10. V goes to 0,5 and
		// l 0 20 reaches 0,25, giving the box 0,0 to 10,25.
		assertEquals(new RectF(0, 0, 10, 25), bounds("M0 0c10 0 10 20 0 20V5l0 20"));
		// A sign can start a number with no space before it, as in 1.5-2, and 1e1 is read as 10.
		assertEquals(new RectF(1.5f, -2, 3, 10), bounds("M1.5-2L3 1e1"));
	}

	@Test
	public void everyMaskCutsItsWholeGridIntoItsPieces() throws Exception
	{
		String[] types = {"2x3", "3x4", "4x5", "5x6", "7x6", "8x6", "9x6", "10x10"};
		for (int t = 0; t < types.length; t++) {
			String[] ab = types[t].split("x");
			// The first four types have four mask variants and the rest have two.
			for (int n = 1; n <= (t < 4 ? 4 : 2); n++) {
				ArrayList<drawElement> pieces = new ArrayList<drawElement>();
				String name = "mask/msk_" + types[t] + "_" + n + ".svg";
				new SVGParser(RuntimeEnvironment.getApplication().getAssets(), name, pieces);
				assertEquals(name, Integer.parseInt(ab[0]) * Integer.parseInt(ab[1]), pieces.size());
				RectF all = new RectF();
				float area = 0;
				for (drawElement piece : pieces) {
					RectF r = bounds(piece.path);
					area += r.width() * r.height();
					all.union(r);
				}
				// Boxes that tile their union without overlap have areas summing to the union's
				// area, here within one square unit.
				assertEquals(name, all.width() * all.height(), area, 1);
			}
		}
	}
}
