/*
 * A variant of the title bar that inflates layout_title_style2 and adds a right-hand text view
 * beside the right image button. The three constructors only store the Context. init inflates the
 * layout, looks up the five child views and decides which of them show. Every setter or listener
 * method afterwards reads those fields, so it must follow init. setRightTxt and
 * setRightTxtOnClickListener act on the text view, and the other methods act on the image and
 * title views.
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

public class MU_Title_Style2 extends RelativeLayout {

	private Context context;
	private LayoutInflater inflater;

	private TextView titleTV;
	private TextView rTV;
	
	private ImageView img1IV;
	private ImageView img2IV;
	private ImageView imgTitleIV;

	public MU_Title_Style2(Context context) {
		super(context);
		this.context = context;
	}

	public MU_Title_Style2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MU_Title_Style2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}



	/**
	 * 
	 * @param img1
	 * @param img2
	 * @param isShowLeft
	 * @param isShowRight
	 * @param isShowTitleOrImg
	 *            ImgORTitle: string[Title],img[img]
	 */
	public void init(String title, int img1, int img2, String righttxt,
			boolean isShowLeft, boolean isShowRight, boolean isShowTitleOrImg) {
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.layout_title_style2, this, true);

		titleTV = (TextView) findViewById(R.id.titlebar_style2_txt);
		rTV = (TextView) findViewById(R.id.titlebar_style2_righttxt);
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

		// isShowRight picks among three right-side states. If false, both right views are hidden.
		// If true and righttxt is empty (""), only img2IV shows, with img2 as its background. If
		// true and righttxt is non-empty, img2 becomes the text view's background and both the
		// text view and the image view are visible. righttxt must not be null, since length() is
		// called on it.
		if (isShowRight) {
			if (righttxt.length() == 0) {
				rTV.setVisibility(View.GONE);
				img2IV.setVisibility(View.VISIBLE);
				img2IV.setBackgroundResource(img2);
			} else {
				img2IV.setVisibility(View.VISIBLE);
				rTV.setBackgroundResource(img2);
				rTV.setVisibility(View.VISIBLE);
				rTV.setText(righttxt);
			}
		} else {
			rTV.setVisibility(View.GONE);
			img2IV.setVisibility(View.GONE);
		}

		// The left button is never set to VISIBLE here, so when shown it relies on the layout's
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
