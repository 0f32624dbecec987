/*
 * Small helpers for local files: they delete a path, create a directory, copy a file with numbered
 * result codes, total sizes in megabytes and list a directory's entry names. The methods hold no
 * state and don't call each other, except getDirSize, which recurses into subdirectories.
 */
package com.tortemex.mu.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MU_File {
	// 删除文件实体物理地址
	public void delete(String target_path) {
		File f = new File(target_path);
		if (f.exists()) {
			f.delete();
			MULog.d("", "FileDeletedSuccessful:["+target_path+"]");
		} else {
			MULog.d("", "FileNotFound:["+target_path+"]");
		}
	}
	
	/**
	 * mkdir creates only the last directory, so the parent must already exist.
	 */
	public void makeDir(String target_path){
		File f = new File(target_path);
		if(!f.exists()){
			f.mkdir();
		}
	}

	// 实现文件拷贝，取代读取后上传到服务器
	/*
	 * 返回值 <p/>-1=正常<p/>0=文件不存在<p/>1=路径是目录并非文件<p/>2=文件不可读取<p/>3=文件已存在不覆盖<p/>4=拷贝失败<p/>
	 */
	public int copyFile(File source, File dest, boolean overwrite) {
		if (source.exists()) {
			if (!source.isFile()) {
				return 1;
			} else if (!source.canRead()) {
				return 2;
			} else {
				// 如果目标目录不存在则建立路径
				if (!dest.getParentFile().exists()) {
					// mkdirs creates every missing parent, so the FileOutputStream below can open
					// dest.
					dest.getParentFile().mkdirs();
				}
				if (dest.exists() && !overwrite) {
					return 3;// 已存在，不拷贝
				} else {
					try {
						FileInputStream fosfrom = new FileInputStream(source);
						FileOutputStream fosto = new FileOutputStream(dest);
						byte bt[] = new byte[1024];
						int c;
						// Copies in chunks of up to 1024 bytes until read returns -1 at the end of
						// the file.
						while ((c = fosfrom.read(bt)) > 0) {
							fosto.write(bt, 0, c);
						}
						fosfrom.close();
						fosto.close();
					} catch (Exception e) {
						MULog.e("readfile", e.getMessage());
						return 4;// 拷贝失败
					}
					return -1;// 成功啦
				}
			}
		} else {
			return 0;// 不存在
		}
	}

	// 以“兆”为单位
	public double getDirSize(File file) {
		// 判断文件是否存在
		if (file.exists()) {
			// 如果是目录则递归计算其内容的总大小
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				// listFiles returns null when the directory can't be read, and that counts as size
				// 0.
				if (children == null)
					return 0.0;
				// For example, a folder holding a 3,145,728-byte file and a 1,048,576-byte file
				// totals 3.0 + 1.0 = 4.0.
				double size = 0;
				for (File f : children)
					size += getDirSize(f);
				return size;
			} else {
				// 如果是文件则直接返回其大小,以“兆”为单位
				return file.length() / 1024.0 / 1024.0;
			}
		} else {
			System.out.println("");
			return 0.0;
		}
	}

	public List<String> readFileDir(String path) {

		List<String> ls = new ArrayList<String>();

		File file = new File(path);

		// list() is null when path is not a directory or can't be read, so callers get null in
		// that case, while an empty directory gives an empty list.
		if (file.list() == null) {
			ls = null;
		} else {

			for (int i = 0; i < file.list().length; i++) {
				String i_name = file.list()[i];
				ls.add(i_name);

			}
		}
		return ls;
	}

}
