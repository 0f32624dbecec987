/*
 * Asks ActionAffair for a query address and shows that page in a WebView. A tip view spins while
 * the request runs. The "getItemQueryAddressR" reply stops the spinner and then either loads the
 * returned url and hides the tip, or shows the message and leaves the tip on screen. While the tip
 * is visible, tapping it repeats the request.
 */
package com.tortemex.firstboard.activity.affair;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionAffair;
import com.tortemex.mu.widget.MU_TipView;
import com.tortemex.mu.widget.MU_Title_Style1;
import com.tortemex.mu.widget.MU_Toast;

public class ActAffairWeb extends Activity {

	private MU_Title_Style1 title;
	private WebView wv_detail;
	private MU_TipView tip;
	/**
	 * Created when the activity is constructed, so onStart can register the same instance that
	 * onStop later unregisters.
	 */
	private GetUrlRece receiver = new GetUrlRece();
	/**
	 * Takes the "url" extra of the latest reply, and is written even when the state is "0".
	 */
	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_affair_web);

		title = (MU_Title_Style1) findViewById(R.id.title);
		title.init("办件查询", R.drawable.style_btn_title_back, -1, true, false,
				true);
		title.setLeftBtnOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActAffairWeb.this.finish();
			}
		});

		tip = (MU_TipView) findViewById(R.id.wv_tip);
		tip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turns the spinner back on before retrying; the next reply turns it off again.
				tip.setOnRefresh(true);
				new ActionAffair(ActAffairWeb.this).getItemQueryAddress();
			}
		});

		wv_detail = (WebView) findViewById(R.id.wv_detail);
		WebSettings webSettings = wv_detail.getSettings();
		// Allows file access and pinch zoom. The page opens zoomed out and uses the page's wide
		// viewport width.
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		webSettings.setUseWideViewPort(true);

		tip.setOnRefresh(true);

		new ActionAffair(this).getItemQueryAddress();
	}

	@Override
	protected void onStart() {
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("getItemQueryAddressR"));
		super.onStart();
	}

	@Override
	protected void onStop() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onStop();
	}

	public class GetUrlRece extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra("state");
			url = intent.getStringExtra("url");
			tip.setOnRefresh(false);
			// State "0" keeps the tip visible so the user can tap it to retry; any other state
			// loads url and hides the tip.
			if (state.equals("0")) {
				String msg = intent.getStringExtra("msg");
				new MU_Toast(ActAffairWeb.this).showBottomShortToast(msg);
			} else {
				wv_detail.loadUrl(url);
				tip.setVisibility(View.GONE);
			}
		}

	}

}
