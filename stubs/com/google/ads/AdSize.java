// Stand-in for the legacy ad SDK's banner size, which no registry serves.
package com.google.ads;

public class AdSize {
	/**
	 * Width and height are dropped here, while the SDK's AdSize keeps them for getWidth and
	 * getHeight.
	 */
	public AdSize(int width, int height)
	{
	}
}
