/*
 * Downloads one URL on whatever thread runs it into a file in the save directory. The listener
 * first hears the content length, then the file's absolute path, then a running byte total after
 * each chunk. exit() from another thread stops the copy before its next read. A response other
 * than 200 returns without any callback, and exceptions are only printed.
 */
package com.renlevo.sanjia.down;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到指定目录：先告知文件长度和保存路径，再不断告知已下载的大小
 */
public class DownloadTask implements Runnable {
	private String mUrl;
	private File mSaveDir;
	private DownloadListener mListener;
	/**
	 * volatile so that a flag set by exit() on another thread is seen by the copy loop.
	 */
	private volatile boolean exit = false;

	public DownloadTask(Context context, String url, File saveDir,
			DownloadListener listener) {
		this.mUrl = url;
		this.mSaveDir = saveDir;
		this.mListener = listener;
	}

	/** 停止下载 */
	public void exit() {
		exit = true;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(5000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			// HttpURLConnection reports -1 when the server sends no length.
			mListener.onFileLength(conn.getContentLength());
			// Everything after the last '/' becomes the file name, so a URL ending in /a/app.apk
			// saves app.apk.
			String name = mUrl.substring(mUrl.lastIndexOf('/') + 1);
			File file = new File(mSaveDir, name);
			mListener.onFilePath(file.getAbsolutePath());
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int size = 0;
			int len;
			// exit is checked before each read, so a stop takes effect after at most one more
			// chunk, and the partial file is kept.
			while (!exit && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				size += len;
				mListener.onDownloadSize(size);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
