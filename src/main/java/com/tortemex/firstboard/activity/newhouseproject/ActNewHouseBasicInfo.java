/*
 * Shows a project's basic information by loading the URL from the "basicInfoUrl" extra into a
 * WebView with zoom controls and a wide viewport enabled.
 */
package com.tortemex.firstboard.activity.newhouseproject;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tortemex.firstboard.R;
import com.tortemex.mu.widget.MU_Title_Style1;

/**
 * 基本信息
 */
public class ActNewHouseBasicInfo extends Activity{
    private MU_Title_Style1 title;  // 标题
    private WebView wv_detail;//基本信息
    /**
     * URL from the launch intent, loaded once in onCreate.
     */
    String url ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_newhouse_basicinfo);
		
		title=(MU_Title_Style1) findViewById(R.id.title);
        title.init("基本信息",R.drawable.style_btn_title_back,-1,true,false,true);
        title.setLeftBtnOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}});
		
        wv_detail = (WebView)findViewById(R.id.wv_detail);
        url = getIntent().getStringExtra("basicInfoUrl");
        
	  		/* 设置WebView属性，允许访问文件数据，支持缩放*/ 
	  		WebSettings webSettings = wv_detail.getSettings();
			webSettings.setAllowFileAccess(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
			// Starts the page at the close zoom level; the zoom controls enabled above let the
			// user change it.
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

			// 自适应屏幕
			webSettings.setUseWideViewPort(true);
			// The settings above must be applied before loading so that they affect this first
			// page.
			wv_detail.loadUrl(url);//加载url
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	

}
