/*
 * A third title bar that inflates layout_title_style3 and looks up its children by the
 * titlebar_style2 ids, including a second right-hand text view. init must run before any setter or
 * listener method, since those methods use view fields that init fills in. The right image and the
 * two right text views share the single isShowRight flag, so they switch together.
 */
package com.tortemex.mu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortemex.firstboard.R;

public class MU_Title_Style3 extends RelativeLayout {

	private Context context;
	private LayoutInflater inflater;

	private TextView titleTV;
	private TextView rTV;
	private TextView r2TV;
	
	private ImageView img1IV;
	private ImageView img2IV;
	private ImageView imgTitleIV;

	public MU_Title_Style3(Context context) {
		super(context);
		this.context = context;
	}

	public MU_Title_Style3(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MU_Title_Style3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}



	/**
	 * 
	 * @param title
	 * @param img1
	 * @param img2
	 * @param isShowLeft
	 * @param isShowRight
	 * @param isShowTitleOrImg
	 *            ImgORTitle: string[Title],img[img]
	 */
	public void init(String title, int img1, int img2, String righttxt,String right2txt,
			boolean isShowLeft, boolean isShowRight, boolean isShowTitleOrImg) {
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.layout_title_style3, this, true);

		// These ids must exist in layout_title_style3, because findViewById returns null for an id
		// the inflated layout lacks, and the calls below would then throw.
		titleTV = (TextView) findViewById(R.id.titlebar_style2_txt);
		rTV = (TextView) findViewById(R.id.titlebar_style2_righttxt);
		r2TV = (TextView) findViewById(R.id.titlebar_style2_right2txt);
		img1IV = (ImageView) findViewById(R.id.titlebar_style2_leftbtn);
		img2IV = (ImageView) findViewById(R.id.titlebar_style2_rightbtn);
		imgTitleIV = (ImageView) findViewById(R.id.titlebar_style2_centerimg);
		

		if (isShowTitleOrImg) {
			titleTV.setVisibility(TextView.VISIBLE);
			imgTitleIV.setVisibility(View.GONE);
			titleTV.setText(title);
		} else {
			titleTV.setVisibility(View.GONE);
			imgTitleIV.setVisibility(View.VISIBLE);
		}

		// With isShowRight true, img2 becomes the right button's background and rTV is hidden.
		// With false, rTV gets righttxt while the right image is hidden, and rTV's own visibility
		// is left as the layout sets it.
		if (isShowRight) {
			img2IV.setBackgroundResource(img2);
			rTV.setVisibility(View.GONE);
		} else {
			rTV.setText(righttxt);
			img2IV.setVisibility(View.GONE);
		}
		
		// r2TV follows the same rule with right2txt, so the two text views are hidden or filled in
		// together.
		if (isShowRight) {
			img2IV.setBackgroundResource(img2);
			r2TV.setVisibility(View.GONE);
		} else {
			r2TV.setText(right2txt);
			img2IV.setVisibility(View.GONE);
		}

		// The left button is never set to VISIBLE here, so when shown it keeps the layout's
		// default visibility.
		if (isShowLeft) {
			img1IV.setBackgroundResource(img1);
		} else {
			img1IV.setVisibility(View.GONE);
		}

	}


	public void setLeftBtnOnClickListener(OnClickListener l) {
		img1IV.setOnClickListener(l);
	}

	public void setRightBtnOnClickListener(OnClickListener l) {
		img2IV.setOnClickListener(l);
	}

	public void setRightTxtOnClickListener(OnClickListener l){
		rTV.setOnClickListener(l);
	}
	
	public void setRight2TxtOnClickListener(OnClickListener l){
		r2TV.setOnClickListener(l);
	}
	
	public void setLBtnImg(int img) {
		img1IV.setBackgroundResource(img);
	}

	public void setRBtnImg(int img) {
		img2IV.setBackgroundResource(img);
	}

	public void setTitle(String t) {
		titleTV.setText(t);
	}


	public void setRightTxt(String t){
		rTV.setText(t);
	}

}
