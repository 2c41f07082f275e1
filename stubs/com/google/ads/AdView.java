// Stand-in for the legacy ad SDK's banner, which no registry serves: an empty banner that loads no ads.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String adUnitId)
	{
		super(activity);
		setBackgroundColor(0xFF424242);
	}

	public void loadAd(AdRequest request)
	{
	}
}
