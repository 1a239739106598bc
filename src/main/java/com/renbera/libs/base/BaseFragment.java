/*
 * Fragment base that keeps its host activity from onCreate and builds alert dialogs the same way
 * BaseActivity does.
 */
package com.renbera.libs.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
	public Activity activity;
	public Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// activity stays null until onCreate, so createAlertDialog must be called after it.
		activity = getActivity();
	}


	public AlertDialog.Builder createAlertDialog(String title, String message, String positive, DialogInterface.OnClickListener positiveCallback, String negative, DialogInterface.OnClickListener negativeCallback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positive, positiveCallback)
				.setCancelable(false);
		// The negative button is added only when its text is non-null; the dialog can't be
		// cancelled, and the caller shows it.
		if (negative != null) {
			builder.setNegativeButton(negative, negativeCallback);
		}

		return builder;
	}
}
