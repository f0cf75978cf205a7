/*
 * Dialog preference that stores a seek bar position as an int and shows it offset by 10: a stored
 * 10 is shown as 0 and a stored 0 as -10. The value is written only when the dialog closes with
 * the positive button, so cancelling keeps the previous one.
 */
package com.quametor;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kklivewallpaper.meow.R;

public final class SeekBarPreference extends DialogPreference implements
		SeekBar.OnSeekBarChangeListener {

	private SeekBar seekBar;
	private TextView valueText;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		seekBar = (SeekBar) view.findViewById(R.id.seekBar1);
		// 10 is the default when nothing is stored yet, so a fresh dialog shows 0.
		seekBar.setProgress(getPersistedInt(10));
		valueText = (TextView) view.findViewById(R.id.textView1);
		valueText.setText(""+(seekBar.getProgress() - 10));
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			persistInt(seekBar.getProgress());
		}
	}

	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		valueText.setText(""+(value-10));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
	}
}
