/*
 * Callbacks for a download's file length, downloaded size and file path.
 */
package com.renlevo.sanjia.down;

public interface DownloadListener {

	public void onFileLength(int length);

	public void onDownloadSize(int size);

	public void onFilePath(String filePath);
}
