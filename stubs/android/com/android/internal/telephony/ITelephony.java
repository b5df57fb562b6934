/*
 * Stand-in for Android's hidden interface, for compiling only: at run time the platform's own
 * class is used.
 */
package com.android.internal.telephony;

/**
 * Declares just answerRingingCall; the platform interface has many more.
 */
public interface ITelephony {
	void answerRingingCall();
}
