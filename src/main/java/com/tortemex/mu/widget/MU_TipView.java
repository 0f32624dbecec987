/*
 * Inflates the tip layout into this vertical, centred LinearLayout. setOnRefresh switches it
 * between an idle look (image plus refresh text) and a loading look (progress bar plus loading
 * text).
 */
package com.tortemex.mu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortemex.firstboard.R;

/**
 * The empty-list tip: "tap to retry" when idle, a progress bar while loading.
 */
public class MU_TipView extends LinearLayout {

	private View img;
	private View pb;
	private TextView txt;

	public MU_TipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(android.view.Gravity.CENTER);
		// attachToRoot true adds the layout's views as children of this view, so the findViewById
		// calls below search them directly.
		LayoutInflater.from(context).inflate(R.layout.layout_tipview, this, true);
		img = findViewById(R.id.news_default_tip_img);
		pb = findViewById(R.id.news_default_tip_pb);
		txt = (TextView) findViewById(R.id.news_default_tip_txt);
	}

	/**
	 * loading true hides the image, shows the progress bar and sets the loading text; false does
	 * the reverse. The fields are set in the constructor, so this works from construction onward.
	 */
	public void setOnRefresh(boolean loading) {
		img.setVisibility(loading ? View.GONE : View.VISIBLE);
		pb.setVisibility(loading ? View.VISIBLE : View.GONE);
		txt.setText(loading ? R.string.tips_load : R.string.tips_refresh);
	}
}
