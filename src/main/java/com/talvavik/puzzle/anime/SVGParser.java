package com.talvavik.puzzle.anime;

import android.content.res.AssetManager;
import android.graphics.Path;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an SVG mask from the assets and adds one drawElement per path element to elements.
 */
class SVGParser {
	/**
	 * A token is one command letter or one number. A sign always starts a new number, so "1.5-2"
	 * gives 1.5 and -2. Commas and spaces match nothing and are skipped.
	 */
	static final Pattern TOKEN = Pattern.compile("[MmLlHhVvCcZz]|[-+]?(\\d*\\.\\d+|\\d+\\.?)([eE][-+]?\\d+)?");

	/**
	 * Paths are added in document order. Their fill and stroke colours are left at 0.
	 */
	SVGParser(AssetManager assets, String name, ArrayList<drawElement> elements) throws IOException, XmlPullParserException
	{
		InputStream is = assets.open(name);
		XmlPullParser xml = Xml.newPullParser();
		xml.setInput(is, null);
		for (int ev = xml.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xml.next())
		{
			if (ev == XmlPullParser.START_TAG && xml.getName().equals("path"))
			{
				drawElement el = new drawElement();
				parsePath(xml.getAttributeValue(null, "d"), el.path);
				elements.add(el);
			}
		}
		is.close();
	}

	/**
	 * Path data: moveto, lineto, horizontal and vertical lineto, cubic curveto and closepath, in
	 * capitals absolute, in small letters relative to the current point. Numbers after a command
	 * repeat it, and those after a moveto are linetos.
	 */
	static void parsePath(String d, Path path)
	{
		ArrayList<String> t = new ArrayList<String>();
		Matcher m = TOKEN.matcher(d);
		while (m.find()) t.add(m.group());

		// Starting as M reads numbers that come before any command as a moveto.
		char cmd = 'M';
		float x = 0, y = 0, startX = 0, startY = 0;
		int i = 0;
		while (i < t.size())
		{
			char c = t.get(i).charAt(0);
			if (Character.isLetter(c))
			{
				cmd = c;
				i++;
				// Closepath puts the current point back at the subpath's start, so a relative
				// command after it counts from there.
				if (cmd == 'Z' || cmd == 'z')
				{
					path.close();
					x = startX;
					y = startY;
				}
				continue;
			}
			// Relative commands add the current point to each number, and absolute ones add 0.
			float ox = Character.isLowerCase(cmd) ? x : 0;
			float oy = Character.isLowerCase(cmd) ? y : 0;
			switch (Character.toUpperCase(cmd))
			{
				case 'M':
					x = ox + num(t, i++);
					y = oy + num(t, i++);
					path.moveTo(x, y);
					startX = x;
					startY = y;
					// Later pairs after a moveto are linetos of the same case. For example, "m0 10
					// 1 1" moves and then draws a line of (1, 1).
					cmd = Character.isLowerCase(cmd) ? 'l' : 'L';
					break;
				case 'L':
					x = ox + num(t, i++);
					y = oy + num(t, i++);
					path.lineTo(x, y);
					break;
				case 'H':
					x = ox + num(t, i++);
					path.lineTo(x, y);
					break;
				case 'V':
					y = oy + num(t, i++);
					path.lineTo(x, y);
					break;
				case 'C':
					// Both control points and the end point are offsets from the point before the
					// curve, not from each other.
					float x1 = ox + num(t, i), y1 = oy + num(t, i + 1);
					float x2 = ox + num(t, i + 2), y2 = oy + num(t, i + 3);
					x = ox + num(t, i + 4);
					y = oy + num(t, i + 5);
					i += 6;
					path.cubicTo(x1, y1, x2, y2, x, y);
					break;
				// Numbers after a closepath fall here and are skipped one at a time.
				default:
					i++;
			}
		}
	}

	/**
	 * A command cut short at the end of the data throws IndexOutOfBoundsException.
	 */
	static float num(ArrayList<String> t, int i)
	{
		return Float.parseFloat(t.get(i));
	}
}
