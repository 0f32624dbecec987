/*
 * Builds progress dialogs and two-button alert dialogs. The make methods only construct a dialog;
 * the show methods build through them, show the dialog and return it, so the caller can dismiss it
 * later.
 */
package com.tortemex.mu.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MU_Dialog {

	/**
	 * A waiting dialog, not shown. cancelable 1 lets the back key close it.
	 */
	public static ProgressDialog makeProgressDialog(Context context,
			String msg, String title, int cancelable) {
		ProgressDialog dlg = new ProgressDialog(context);
		dlg.setTitle(title);
		dlg.setMessage(msg);
		// Indeterminate mode shows a spinning wheel with no progress value, so callers never need
		// to update it.
		dlg.setIndeterminate(true);
		// Only the value 1 makes the dialog cancelable; 0, negatives and any other number leave it
		// non-cancelable.
		dlg.setCancelable(cancelable == 1);
		return dlg;
	}

	public static ProgressDialog showProgressDialog(Context context,
			String msg, String title, int cancelable) {
		ProgressDialog dlg = makeProgressDialog(context, msg, title, cancelable);
		// Showing needs a window-capable context such as an Activity and must happen on the UI
		// thread.
		dlg.show();
		return dlg;
	}

	/**
	 * A two-button dialog, not shown. A null listener only closes the dialog.
	 */
	public static AlertDialog makeDoneCancelDialog(Context context,
			String msg, String title, String btn1,
			DialogInterface.OnClickListener l1, String btn2,
			DialogInterface.OnClickListener l2) {
		// btn1 with l1 becomes the positive button and btn2 with l2 the negative one. Callers
		// should attach their confirm action to whichever slot they mean.
		return new AlertDialog.Builder(context).setTitle(title)
				.setMessage(msg).setPositiveButton(btn1, l1)
				.setNegativeButton(btn2, l2).create();
	}

	public static AlertDialog showDoneCancelDialog(Context context,
			String msg, String title, String btn1,
			DialogInterface.OnClickListener l1, String btn2,
			DialogInterface.OnClickListener l2) {
		AlertDialog dlg = makeDoneCancelDialog(context, msg, title, btn1, l1,
				btn2, l2);
		dlg.show();
		return dlg;
	}
}
