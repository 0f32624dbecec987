/*
 * Builds a title bar inside this RelativeLayout by inflating layout_title_style1 into it: a left
 * image button, a right image button, and a center slot that shows either a text title or an
 * image. The constructors only keep the Context. init must run before any setter or listener
 * method, because those methods use view fields that stay null until init looks them up. After
 * init, the setters swap images and text on the same child views.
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

public class MU_Title_Style1 extends RelativeLayout {

	private Context context;
	private LayoutInflater inflater;

	private TextView titleTV;

	private ImageView img1IV;
	private ImageView img2IV;
	private ImageView imgTitleIV;

	public MU_Title_Style1(Context context) {
		super(context);
		this.context = context;
	}

	public MU_Title_Style1(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MU_Title_Style1(Context context, AttributeSet attrs, int defStyle) {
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
	public void init(String title, int img1, int img2,
			boolean isShowLeft, boolean isShowRight, boolean isShowTitleOrImg) {
		// Inflating with attachToRoot true adds the layout's children to this view, so the
		// findViewById calls below search them.
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.layout_title_style1, this, true);

		titleTV = (TextView) findViewById(R.id.titlebar_style1_txt);

		img1IV = (ImageView) findViewById(R.id.titlebar_style1_leftbtn);
		img2IV = (ImageView) findViewById(R.id.titlebar_style1_rightbtn);
		imgTitleIV = (ImageView) findViewById(R.id.titlebar_style1_centerimg);
		

		// One of the two center views is hidden. The center image gets no resource here, so its
		// content comes from the layout.
		if (isShowTitleOrImg) {
			titleTV.setVisibility(TextView.VISIBLE);
			imgTitleIV.setVisibility(View.GONE);
			titleTV.setText(title);
		} else {
			titleTV.setVisibility(View.GONE);
			imgTitleIV.setVisibility(View.VISIBLE);
		}

		// A hidden side never receives its image, and setLBtnImg or setRBtnImg later changes only
		// the background, not the visibility.
		if (isShowLeft) {
			img1IV.setBackgroundResource(img1);
		} else {
			img1IV.setVisibility(View.GONE);
		}

		if (isShowRight) {
			img2IV.setBackgroundResource(img2);
		} else {
			img2IV.setVisibility(View.GONE);
		}

	}


	public void setLeftBtnOnClickListener(OnClickListener l) {
		img1IV.setOnClickListener(l);
	}

	public void setRightBtnOnClickListener(OnClickListener l) {
		img2IV.setOnClickListener(l);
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


}
