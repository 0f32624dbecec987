/*
 * Holds the fixed parameters of one download. They are set once in the constructor and read
 * through getters by the download code.
 */
package com.tortemex.mu.util;

/**
 * 一次图片下载的参数：远程地址、回传id、模块（决定存放目录和广播）、功能
 */
public class MUFileTransferSetting {

	private String fileName;
	private String id;
	/**
	 * module and function are kept as plain ints and passed on unchanged; their meaning is decided
	 * by whoever reads them.
	 */
	private int module;
	private int function;

	public MUFileTransferSetting(String fileName, String id, int module,
			int function) {
		this.fileName = fileName;
		this.id = id;
		this.module = module;
		this.function = function;
	}

	public String getFileName() {
		return fileName;
	}

	public String getId() {
		return id;
	}

	public int getModule() {
		return module;
	}

	public int getFunction() {
		return function;
	}
}
