/*
 * Displays a single detail page. It first tries to mark a chat message as read from the msgId
 * extra, then loads the detailUrl extra into a WebView that allows zooming.
 */
package com.tortemex.firstboard.activity.information;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.dao.DaoChat;
import com.tortemex.mu.widget.MU_Title_Style1;

public class ActNewsDetail extends Activity {

	// 标题
	private MU_Title_Style1 title;
	// 详情
	private WebView wv_detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_information_detail);
		// Marking the message read is best effort: any exception is logged and the page still
		// loads. ActFavorite, for example, sends only detailUrl.
		try {
			String msgId = getIntent().getStringExtra("msgId");
			new DaoChat(this).readMsg(msgId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		title = (MU_Title_Style1) findViewById(R.id.act_title);
		title.init("详情", R.drawable.style_btn_title_back, -1, true, false, true);
		title.setLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActNewsDetail.this.finish();
			}
		});

		wv_detail = (WebView) findViewById(R.id.wv_detail);

		String url = getIntent().getStringExtra("detailUrl");
		WebSettings webSettings = wv_detail.getSettings();
		// 允许webview对文件的操作
		webSettings.setAllowFileAccess(true);
		// 设置缩放
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		// 设置打开页面的大小
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		// The page is laid out with a wide viewport, and the built-in controls let the user zoom
		// in or out.
		webSettings.setUseWideViewPort(true);
		wv_detail.loadUrl(url);
	}

}
