/*
 * Shows the rating prompt and records the answer. The rate and never buttons both store ns_rate as
 * true, which stops StartActivity.RateDialog from opening this screen again; rate also opens the
 * rate_link address, and later only closes the screen so the prompt can return on a later launch.
 */
package com.talvavik.puzzle.anime;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

public class RateActivity extends Activity  implements View.OnClickListener{
	Button btn_rate,btn_later,btn_never;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate);
		btn_rate=(Button)findViewById(R.id.btn_rate);
		btn_rate.setOnClickListener(this);
		btn_later=(Button)findViewById(R.id.btn_later);
		btn_later.setOnClickListener(this);
		btn_never=(Button)findViewById(R.id.btn_never);
		btn_never.setOnClickListener(this);
		
	}

	public void onClick(View v) {
		// Any button other than later counts as a final answer, so the flag is written for both
		// rate and never before the screen closes.
		if(v!=btn_later)
		{
			SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor editor= mPreferences.edit();
			editor.putBoolean("ns_rate", true);
			editor.commit();
			if(v==btn_rate)
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rate_link))));
			}
		}
			finish();
		
	}
}
