/*
 * Loads a report page from the detailUrl extra into a WebView, and the title bar's right button
 * opens ActReportAttach with the attachment URL and name. A tip view covers the WebView until
 * MyWebClient.onPageFinished swaps them. onReceivedError shows a toast and posts message 1 to
 * m_handler, which hides the WebView again and stops the tip's refresh state. Tapping the tip
 * calls getData to retry the load.
 */
package com.tortemex.firstboard.activity.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortemex.firstboard.R;
import com.tortemex.mu.util.MULog;
import com.tortemex.mu.widget.MU_TipView;
import com.tortemex.mu.widget.MU_Title_Style2;
import com.tortemex.mu.widget.MU_Toast;

/**
 * 报告详情
 */
public class ActReportDetail extends Activity
{
	private MU_Title_Style2 title;
	private WebView webView;
	private MU_TipView tip;

	private String detailUrl;
	private String attachUrl;
	private String attachName;

	private Handler m_handler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_report_detail);

		// pageFrom must run first so the extras are set; init must run before getData because
		// getData uses webView and tip.
		pageFrom();
		init();
		getData();
	}

	private void pageFrom()
	{
		Intent i = getIntent();
		detailUrl = i.getStringExtra("detailUrl");
		attachUrl = i.getStringExtra("attachUrl");
		attachName = i.getStringExtra("attachName");
	}

	@SuppressWarnings("deprecation")
	private void init()
	{
		title = (MU_Title_Style2) findViewById(R.id.act_report_detail_title);
		webView = (WebView) findViewById(R.id.act_report_detail_web);
		tip = (MU_TipView) findViewById(R.id.act_report_detail_tip);

		title.init("详情", R.drawable.style_btn_title_back,
				R.drawable.style_btn_right, "下载", true, true, true);
		title.setLeftBtnOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		title.setRightTxtOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(ActReportDetail.this,
						ActReportAttach.class);
				i.putExtra("attachUrl", attachUrl);
				i.putExtra("attachName", attachName);
				startActivity(i);
			}
		});

		// The page starts hidden behind the tip, which shows a refreshing state until the page
		// finishes loading.
		webView.setVisibility(View.GONE);
		tip.setVisibility(View.VISIBLE);
		tip.setOnRefresh(true);
		tip.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				getData();
			}
		});

		webView.setWebViewClient(new MyWebClient());
		// 启用JavaScript
		webView.getSettings().setJavaScriptEnabled(true);
		// 设置出现缩放工具
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		// 设置默认缩放级别
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		// 使用宽视口
		webSettings.setUseWideViewPort(true);
		
        // Created on the main thread, so handleMessage runs there and may touch the views.
        m_handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				// Message 1 is the load-error signal sent from onReceivedError; other codes do
				// nothing.
				case 1:
					webView.setVisibility(View.GONE);
					tip.setVisibility(View.VISIBLE);
					tip.setOnRefresh(false);
					break;
				}
			}
		};
		// Reads the same extra that pageFrom already stored, so detailUrl is unchanged.
		detailUrl=getIntent().getStringExtra("detailUrl");
	}

	private void getData()
	{
		// A null or empty URL skips loading and shows the error toast instead, with the tip left
		// visible for a retry.
		if (detailUrl != null && !detailUrl.equals(""))
		{
		    MULog.d("newsDetai", detailUrl);
			webView.loadUrl(detailUrl);
		}
		else
		{
			new MU_Toast(ActReportDetail.this).showBottomShortToast("服务器异常，请稍候重试~");
			tip.setOnRefresh(false);
			webView.setVisibility(View.GONE);
		}
	}

	class MyWebClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			// Stops the refresh indicator and swaps the tip for the loaded page.
			tip.setOnRefresh(false);
			tip.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning true stops the WebView from loading the tapped URL, so links inside the
			// report do not navigate.
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			new MU_Toast(ActReportDetail.this).showBottomShortToast("服务器异常，请稍候重试~");
			// obtainMessage sets m_handler as the target, so sendToTarget delivers what = 1 to the
			// handler above.
			Message m = m_handler.obtainMessage();
			m.what = 1;
			m.sendToTarget();
		}
	}
}
