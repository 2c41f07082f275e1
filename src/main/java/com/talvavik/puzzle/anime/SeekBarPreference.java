package com.talvavik.puzzle.anime;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * A preference that stores an int from 0 to 100, chosen with a seek bar in its dialog. MainView
 * reads help_connect through it with getInt.
 */
public class SeekBarPreference extends DialogPreference {
	SeekBar seekBar;
	int value;

	public SeekBarPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		// This is the XML default value read as an int, or 0 when it is not an int.
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
	{
		// On restore, the fallback is the field's current value, which is 0 on a fresh instance.
		value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
	}

	@Override
	protected View onCreateDialogView()
	{
		seekBar = new SeekBar(getContext());
		// The stored value is therefore always between 0 and 100.
		seekBar.setMax(100);
		seekBar.setProgress(value);
		return seekBar;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		// A change listener can refuse the new value, and then nothing is stored.
		if (positiveResult && callChangeListener(seekBar.getProgress()))
		{
			value = seekBar.getProgress();
			persistInt(value);
		}
	}
}
