/*
 * A Toast subclass with a static pass-through to Toast.makeText, and an instance method that shows
 * a short toast at the bottom centre using the stored context.
 */
package com.tortemex.mu.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class MU_Toast extends Toast {

	private Context context;

	public MU_Toast(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * A plain text toast, not shown; callers keep it and call setText and show later.
	 */
	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	public void showBottomShortToast(String msg) {
		// A new Toast is built on each call; this instance itself is never shown.
		Toast t = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// Keeping the default vertical offset holds the toast at its usual distance from the
		// bottom edge.
		t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, t.getYOffset());
		t.show();
	}
}
