/*
 * Ticks every countDownInterval ms and shows whole seconds left.
 */
package com.bralevo.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on a button: disabled and showing the seconds left while running, then enabled
 * again with 重新获取.
 */
public class CountDownTimerUtils extends CountDownTimer {

	private final TextView view;

	public CountDownTimerUtils(TextView view, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.view = view;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		view.setEnabled(false);
		// Integer division rounds down, e.g. 59999 ms left shows 59秒; the first tick comes right
		// after start().
		view.setText(millisUntilFinished / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		view.setEnabled(true);
		view.setText("重新获取");
	}
}
