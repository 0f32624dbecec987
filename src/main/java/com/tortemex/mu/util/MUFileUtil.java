/*
 * Creates the local directories named by MUFileTransfer and HTTPDownload, and forwards deletes to
 * MU_File.
 */
package com.tortemex.mu.util;

import java.io.File;

/**
 * 本地文件目录工具
 */
public class MUFileUtil {

	// 创建图片和附件的存放目录
	public static void init() {
		// mkdirs also creates missing parents. Its result is ignored, so calling init when the
		// directories already exist is harmless.
		new File(MUFileTransfer.LocalDirInformation).mkdirs();
		new File(MUFileTransfer.LocalDirScenery).mkdirs();
		new File(HTTPDownload.LocalDir).mkdirs();
	}

	public static void delete(String path) {
		new MU_File().delete(path);
	}
}
