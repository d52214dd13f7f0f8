package com.talmelia.music;

import com.talmelia.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * 复制文件（下载完成的歌曲从temp复制到mp3目录）
	 */
	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		try {
			Util.copyStream(in, out);
		} finally {
			in.close();
			out.close();
		}
	}
}
