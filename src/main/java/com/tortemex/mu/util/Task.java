/*
 * A Runnable that performs one download by handing its setting and context to
 * MUFileTransfer.doGet. ThreadPool runs it on a worker thread.
 */
package com.tortemex.mu.util;

import android.content.Context;

/**
 * 图片下载任务，由 ThreadPool 执行
 */
public class Task implements Runnable {

	private MUFileTransferSetting setting;
	private Context context;

	public Task(MUFileTransferSetting setting, Context context) {
		this.setting = setting;
		this.context = context;
	}

	@Override
	public void run() {
		MUFileTransfer.doGet(setting, context);
	}
}
