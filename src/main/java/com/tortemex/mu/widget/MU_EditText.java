/*
 * An EditText subclass with the same init and setBg skin entry point as MU_Button, but every skin
 * value falls into a single branch that changes nothing, so the field keeps its default look.
 */
package com.tortemex.mu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressWarnings("deprecation")
public class MU_EditText extends EditText {

	public MU_EditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MU_EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MU_EditText(Context context) {
		super(context);
	}
	public void init(int skin){
		setBg(skin);
	}
	public void setBg(int skin) {
		switch (skin) {
		case 0:
		default:
			break;
		}
	}
}
