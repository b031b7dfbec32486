/*
 * Plain mutable holder with no checks or synchronisation: each setter stores its argument exactly
 * as given. Only the URL, storage path, size and byte count can be read back; the file name and
 * the two flags have setters alone.
 */
package com.brivelin.data;

/**
 * State of one download. DownloadThread fills it in and DownloadFileListener hands it to the
 * progress handler.
 */
public class DownloadItem {
	private String downFileUrl;
	private String fileName;
	private String fileSdPath;
	/**
	 * Total length in bytes. It stays 0 until setFileSize runs.
	 */
	private long fileSize;
	/**
	 * Bytes written so far. It also starts at 0, so a reader sees no progress before the first
	 * update.
	 */
	private long downloadedBytes;
	private boolean inDownLoading;
	private boolean downloadSuccess;

	public String getDownFileUrl() {
		return downFileUrl;
	}

	public void setDownFileUrl(String downFileUrl) {
		this.downFileUrl = downFileUrl;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSdPath() {
		return fileSdPath;
	}

	public void setFileSdPath(String fileSdPath) {
		this.fileSdPath = fileSdPath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getDownloadedBytes() {
		return downloadedBytes;
	}

	public void setDownloadedBytes(long downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}

	public void setInDownLoading(boolean inDownLoading) {
		this.inDownLoading = inDownLoading;
	}

	public void setDownloadSuccess(boolean downloadSuccess) {
		this.downloadSuccess = downloadSuccess;
	}
}
