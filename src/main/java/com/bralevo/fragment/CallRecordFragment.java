/*
 * Inflates the call keyboard panel and records the latest instance in a static field, so other
 * screens can change its visibility.
 */
package com.bralevo.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.R;

/**
 * The call keyboard panel, shown and hidden from the 电话 item of the bottom bar.
 */
public class CallRecordFragment extends Fragment {

	public static CallRecordFragment callRecordFragment;

	private View keyboard;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		callRecordFragment = this;
		keyboard = inflater.inflate(R.layout.fragment_call_record, container, false);
		return keyboard;
	}

	/** "1" shows the keyboard, "2" hides it. */
	public void setKeyBoard(String state) {
		// Any value but "1", including null, hides the panel; onCreateView must have run first,
		// since keyboard is set there.
		keyboard.setVisibility("1".equals(state) ? View.VISIBLE : View.GONE);
	}
}
