/*
 * A Button subclass that stores the Context it was created with so that init and setBg can look up
 * a color resource. Every skin value, including 0, sets the text color to R.color.white.
 */
package com.tortemex.mu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.tortemex.firstboard.R;

/**
 * Resources.getColor(int), used in setBg, is deprecated on newer Android versions, and this
 * annotation silences that warning.
 */
@SuppressWarnings("deprecation")
public class MU_Button extends Button {

	private Context context;

	public MU_Button(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public MU_Button(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MU_Button(Context context) {
		super(context);
		this.context = context;
	}
	public void init(int skin){
		setBg(skin);
	}

	public void setBg(int skin) {
		switch (skin) {
			case 0:
			default:
				this.setTextColor(context.getResources().getColor(
						R.color.white));
				break;
		}
	}
}
