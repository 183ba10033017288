/*
 * Static helpers that build AlertDialogs and show them through LeanDialog.show. The OK dialogs
 * only dismiss. The yes/no dialog finishes the activity on yes. The success dialog closes the bug
 * form with a result on OK or on cancel. closeBugForm is shared by the success dialog and callers
 * in the package.
 */
package com.wellatro.bugform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.wellatro.R;
import com.wellatro.sdk.LeanDialog;

/**
 * Class to handle different types of {@link AlertDialog}s.
 */
public class LeanDialogManager {
	/**
	 * The "no" label sits on the positive button and "yes" on the negative one. Only the button
	 * labelled yes finishes the activity; "no" just dismisses.
	 */
	public static void showYesNoDialog(final Activity context, int titleId) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder
				.setMessage(titleId)
				.setPositiveButton(R.string.lean_no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setNegativeButton(R.string.lean_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								context.finish();
							}
						});
		LeanDialog.show(alertDialogBuilder);
	}

	static void showBugSuccessfullySaved(final Activity activity, int titleId) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);
		alertDialogBuilder
				.setMessage(titleId)
				.setPositiveButton(R.string.lean_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								closeBugForm(activity);
							}
						});
		// Handling cancel as well, for example back or an outside tap, means the form is closed
		// however this dialog goes away.
		alertDialogBuilder
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						closeBugForm(activity);
					}
				});
		LeanDialog.show(alertDialogBuilder);
	}

	/**
	 * The result is set before finish so it reaches the caller: RESULT_OK with FORCE_CLOSE set to
	 * true.
	 */
	static void closeBugForm(Activity activity) {
		Intent intent = new Intent();
		intent.putExtra(BugFormActivity.FORCE_CLOSE, true);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/**
	 * Both showOkDialog overloads differ only in taking a string resource id or a ready string;
	 * the OK button only dismisses.
	 */
	static void showOkDialog(final Activity context, int titleId) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder.setMessage(titleId).setPositiveButton(R.string.lean_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		LeanDialog.show(alertDialogBuilder);
	}

	static void showOkDialog(final Activity context, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder.setMessage(message).setPositiveButton(R.string.lean_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		LeanDialog.show(alertDialogBuilder);
	}
}
