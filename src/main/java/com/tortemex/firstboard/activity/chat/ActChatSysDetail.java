/*
 * Opens one system message: it marks the message named by the "msgId" extra as read through
 * DaoChat, then shows the "detailUrl" extra in a zoomable WebView. Links followed inside the page
 * load in the same WebView.
 */
package com.tortemex.firstboard.activity.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.dao.DaoChat;
import com.tortemex.mu.widget.MU_Title_Style1;

public class ActChatSysDetail extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chat_sysdetail);
		String url = getIntent().getStringExtra("detailUrl");
		String msgId = getIntent().getStringExtra("msgId");
		// The message counts as read as soon as this screen opens, whether or not the page loads.
		new DaoChat(this).readMsg(msgId);
		MU_Title_Style1 title = (MU_Title_Style1) findViewById(R.id.title);
		// 设置标题
		title.init("消息详情", R.drawable.style_btn_back, -1, true, false, true);
		// 设置左侧按钮的动作
		title.setLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		WebView webView = (WebView) findViewById(R.id.webView1);

		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		webSettings.setUseWideViewPort(true);
		// Loading the URL here and returning true keeps every link inside this WebView rather than
		// passing it to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// 消耗该事件
				return true;
			}
		});
		webView.loadUrl(url);
	}

}
