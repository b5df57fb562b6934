/*
 * Base for the app's screens. It sets context to the activity itself for use in lambdas and
 * callbacks, and offers a cast-free findViewById. It keeps at most one progress dialog open and
 * shows two-button alerts.
 */
package com.bralevo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

public class BaseActivity extends Activity {

	protected Context context;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	/**
	 * Dismissing first means repeated calls replace the dialog rather than stack them;
	 * cancelProgressDialog does nothing when none is open.
	 */
	protected void showProgressDialog(String message) {
		cancelProgressDialog();
		progressDialog = ProgressDialog.show(this, null, message);
	}

	protected void cancelProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	protected void showAlertDialog(String title, String message, String positiveText, DialogInterface.OnClickListener listener) {
		// The 取消 button has no listener, so it only closes the dialog.
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(positiveText, listener).setNegativeButton("取消", null).show();
	}
}
