/*
 * Lets the user download one report attachment, named and located by the launching intent's
 * attachName and attachUrl, and then open it. The list holds a single row built once in onCreate.
 * The fields point into that row, and down, the two receivers and the button listeners change its
 * views directly. Progress and completion arrive as local broadcasts, and each receiver accepts
 * one only when its URL extra equals attachUrl. The receivers are registered at the end of
 * onCreate and removed in onDestroy, so updates reach the row for the activity's whole life.
 */
package com.tortemex.firstboard.activity.report;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.constant.ConstantConnect;
import com.tortemex.mu.util.HTTPDownload;
import com.tortemex.mu.widget.MU_Title_Style1;
import com.tortemex.mu.widget.MU_Toast;

import java.io.File;

/**
 * 附件下载：一行显示附件，下载（HTTPDownload）时显示进度，完成后可打开。
 */
public class ActReportAttach extends Activity {
	private String attachUrl;
	private String attachName;
	// 下载完成后的本地路径
	private String localPath;
	// 列表唯一的一行
	private View row;
	private TextView txt, txtPb, txtPath;
	private ProgressBar pb;
	private View btnDown, btnDowning, btnOpen, layoutPb, layoutPath;
	/**
	 * Created along with the activity, so onCreate registers and onDestroy unregisters these same
	 * instances.
	 */
	private PbRece pbRece = new PbRece();
	private ResultRece resultRece = new ResultRece();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_report_attach);
		attachUrl = getIntent().getStringExtra("attachUrl");
		attachName = getIntent().getStringExtra("attachName");

		MU_Title_Style1 title = (MU_Title_Style1) findViewById(R.id.act_report_attach_title);
		title.init("附件下载", R.drawable.style_btn_title_back, -1, true, false, true);
		title.setLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ListView listView = (ListView) findViewById(R.id.act_report_attach_listview);
		// Inflated once with the list as layout parent but not attached. The adapter returns this
		// same view every time, so visibility and progress set on it persist across list redraws
		// instead of being rebound.
		row = LayoutInflater.from(this).inflate(R.layout.item_report_attach, listView, false);
		((TextView) row.findViewById(R.id.item_report_attach_list_title)).setText(attachName);
		txt = (TextView) row.findViewById(R.id.item_report_attach_list_txt);
		txtPb = (TextView) row.findViewById(R.id.item_report_attach_list_txt_pb);
		txtPath = (TextView) row.findViewById(R.id.item_report_attach_list_path);
		pb = (ProgressBar) row.findViewById(R.id.item_report_attach_list_progressbar);
		layoutPb = row.findViewById(R.id.xml_report_attach_list_layout_pb);
		layoutPath = row.findViewById(R.id.xml_report_attach_list_layout_path);
		btnDown = row.findViewById(R.id.item_report_attach_list_btn_down);
		btnDowning = row.findViewById(R.id.item_report_attach_list_btn_downing);
		btnOpen = row.findViewById(R.id.item_report_attach_list_btn_open);
		// The row starts in the waiting state; down moves it to downloading and ResultRece to
		// finished.
		txt.setText(R.string.waitdown);
		btnDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				down();
			}
		});
		btnOpen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				open();
			}
		});
		// The count is fixed at 1, and getView ignores position and convertView, so the list only
		// ever shows row.
		listView.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public Object getItem(int position) {
				return attachName;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return row;
			}
		});

		// Registered after row and its fields exist, since both receivers write to those views.
		LocalBroadcastManager.getInstance(this).registerReceiver(pbRece, new IntentFilter(ConstantConnect.FB_ATTACH_PB_TO));
		LocalBroadcastManager.getInstance(this).registerReceiver(resultRece, new IntentFilter(ConstantConnect.FB_ATTACH_PB_RESULT));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(pbRece);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(resultRece);
		super.onDestroy();
	}

	/**
	 * 开始下载：HTTPDownload 自己开线程，进度和结果以广播返回。
	 */
	private void down() {
		// A null or empty URL stops here with a toast and leaves the row in its waiting state.
		if (attachUrl == null || attachUrl.equals("")) {
			new MU_Toast(this).showBottomShortToast("暂无附件");
			return;
		}
		txt.setText(R.string.downing);
		btnDown.setVisibility(View.GONE);
		btnDowning.setVisibility(View.VISIBLE);
		// The bar and its label are reset to 0 before the request, so the downloading layout
		// always starts from empty.
		pb.setProgress(0);
		txtPb.setText("0%");
		layoutPb.setVisibility(View.VISIBLE);
		// Returns without waiting; the row moves on only when PbRece and ResultRece receive
		// broadcasts carrying this URL.
		HTTPDownload.doGet(attachUrl, this);
	}

	/**
	 * 用系统中能处理该扩展名的程序打开已下载的文件。
	 */
	private void open() {
		// Takes the text after the last dot, lowercased: a path ending report.PDF gives pdf. With
		// no dot, lastIndexOf returns -1, so the whole path is used.
		String ext = localPath.substring(localPath.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(new File(localPath)), type == null ? "*/*" : type);
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			new MU_Toast(this).showBottomShortToast("没有可以打开该文件的程序");
		}
	}

	/**
	 * 下载进度：imgPath 为远程地址，imgPb 为百分比。
	 */
	public class PbRece extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts for other URLs on the same action are ignored, so only this attachment's
			// download moves the bar.
			if (intent.getStringExtra("imgPath").equals(attachUrl)) {
				int progress = intent.getIntExtra("imgPb", 0);
				// The value is used as is: imgPb 37 sets the bar to 37 and the label to 37%.
				pb.setProgress(progress);
				txtPb.setText(progress + "%");
			}
		}
	}

	/**
	 * 下载结果：state "0" 为已有文件，"1" 为刚下载完成，landingDir 为本地路径。
	 */
	public class ResultRece extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// state is not read, so an existing file and a fresh download both end in the same
			// finished layout, with landingDir kept as localPath.
			if (intent.getStringExtra("httpUrl").equals(attachUrl)) {
				localPath = intent.getStringExtra("landingDir");
				txt.setText(R.string.success);
				txtPath.setText(getString(R.string.path) + localPath);
				layoutPath.setVisibility(View.VISIBLE);
				layoutPb.setVisibility(View.GONE);
				btnDown.setVisibility(View.GONE);
				btnDowning.setVisibility(View.GONE);
				// This is the only code shown that makes the open button visible, and it runs
				// after localPath is set, so open() receives a path.
				btnOpen.setVisibility(View.VISIBLE);
			}
		}
	}
}
