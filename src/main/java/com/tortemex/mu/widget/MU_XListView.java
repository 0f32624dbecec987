/*
 * A ListView with a header whose height follows the finger while the first row is visible, and a
 * footer whose bottom padding grows on an upward drag at the end. One float field for each holds
 * the current pull in pixels. headerHeight is both the header's open height and the distance
 * either pull must exceed on release. The refreshing and loading flags keep each request pending
 * until the caller ends it, and the flags decide what setHeaderState and setFooterState show.
 * Touch handling always falls through to ListView, so normal scrolling keeps working.
 */
package com.tortemex.mu.widget;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.firstboard.R;

/**
 * A ListView with a pull-down refresh header at position 0 and a load-more footer. Dragging the
 * header past its height and releasing calls onRefresh; dragging up at the end past the same
 * distance, or tapping the footer, calls onLoadMore. Each stays pending until stopRefresh or
 * stopLoadMore.
 */
public class MU_XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger movement is divided by this, so content follows at about 1/1.8 of the drag; a 180px
	 * drag moves it 100px.
	 */
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener listener;
	private View header, headerArrow, headerPb, footerContent, footerPb;
	private TextView headerHint, headerTime, footerHint;
	private int headerHeight;
	/**
	 * lastY is -1 while no gesture is being tracked.
	 */
	private float lastY = -1, headerPull, footerPull;
	private boolean refreshing, loading, pullLoad;

	public MU_XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60dp converted to pixels; at density 2 it is 120px.
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		// ListView measures a 0-height row as wrap_content, so the pulled height is set on the
		// inflated layout inside a wrapping row.
		LinearLayout row = new LinearLayout(context);
		header = inflater.inflate(R.layout.layout_xlistview_header, row, false);
		// The header starts collapsed and only opens through setHeaderHeight.
		header.getLayoutParams().height = 0;
		row.addView(header);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerPb = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Passing false for isSelectable makes taps on the header row do nothing.
		addHeaderView(row, null, false);

		View footer = inflater.inflate(R.layout.layout_xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerPb = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer stays hidden until setPullLoadEnable(true), so neither tap nor drag can load
		// more before then.
		footerContent.setVisibility(View.GONE);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** Shows the refreshing header only; the caller sends the request itself. */
	public void startRefresh() {
		refreshing = true;
		setHeaderHeight(headerHeight);
		setHeaderState();
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			// The update time is stamped only when a refresh was actually pending.
			headerTime.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		}
		// The header collapses even when no refresh was pending, which also closes a header left
		// half-pulled.
		setHeaderHeight(0);
		setHeaderState();
	}

	public void stopLoadMore() {
		loading = false;
		setFooterState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A MOVE arriving without a tracked DOWN starts tracking here, so its own dy is 0.
			if (lastY == -1)
				lastY = ev.getRawY();
			// For example, rawY moving from 10 to 500 gives dy = 490 / 1.8, about 272px.
			float dy = (ev.getRawY() - lastY) / PULL_RATIO;
			lastY = ev.getRawY();
			// The header path runs while row 0 is visible and the drag goes down or the header is
			// already open. A negative dy shrinks the header, clamped at 0.
			if (getFirstVisiblePosition() == 0 && (headerPull > 0 || dy > 0)) {
				setHeaderHeight(Math.max(0, headerPull + dy));
				setHeaderState();
				// Pinning the selection to row 0 keeps the list from scrolling, so the drag only
				// changes the header.
				setSelection(0);
			} else if (pullLoad && !loading && getLastVisiblePosition() == getCount() - 1
					&& (footerPull > 0 || dy < 0)) {
				// An upward drag has a negative dy, so subtracting it grows footerPull.
				footerPull = Math.max(0, footerPull - dy);
				footerContent.setPadding(0, 0, 0, (int) footerPull);
				setFooterState();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// On release, a header pulled past its height starts a refresh; with a 120px height, a
			// 272px pull triggers it. A listener must be set before this can happen.
			if (headerPull > headerHeight && !refreshing) {
				refreshing = true;
				listener.onRefresh();
			}
			// While a refresh is pending, the header stays fully open until stopRefresh.
			setHeaderHeight(refreshing ? headerHeight : 0);
			setHeaderState();
			// The footer reuses headerHeight as its trigger distance.
			if (footerPull > headerHeight)
				startLoadMore();
			// The footer pull is always reset on release, whether or not loading started.
			footerPull = 0;
			footerContent.setPadding(0, 0, 0, 0);
			setFooterState();
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// This guard stops a tap and a drag, or repeated taps, from calling onLoadMore twice
		// before stopLoadMore.
		if (!loading) {
			loading = true;
			setFooterState();
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(float h) {
		headerPull = h;
		// The cast truncates to whole pixels, while headerPull keeps the fractional value for
		// later drag steps.
		header.getLayoutParams().height = (int) h;
		header.requestLayout();
	}

	private void setHeaderState() {
		// The pull counts as ready only when it is strictly greater than the height; equal does
		// not.
		boolean ready = headerPull > headerHeight;
		headerArrow.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
		headerArrow.setRotation(ready ? 180 : 0);
		headerPb.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
		headerHint.setText(refreshing ? R.string.xlistview_header_hint_loading
				: ready ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
	}

	private void setFooterState() {
		footerPb.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		footerHint.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		// While loading, the hint is hidden and its text does not matter. Otherwise the ready text
		// shows once the footer is pulled past headerHeight.
		footerHint.setText(footerPull > headerHeight ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}
}
