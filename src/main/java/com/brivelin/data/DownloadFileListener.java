package com.brivelin.data;

import android.os.Handler;
import android.os.Message;

import com.brivelin.CommonFun;

/**
 * Updates one DownloadItem and reports progress for it.
 */
public class DownloadFileListener {

	private final DownloadItem di;

	public DownloadFileListener(DownloadItem di) {
		this.di = di;
	}

	/**
	 * Called after each buffer is written. It posts MESSAGE_DOWNLOADING with the item as obj.
	 */
	public void  downLoadNotify(long length, Handler downloadProgressHandler){
		di.setDownloadedBytes(length);
		Message message=downloadProgressHandler.obtainMessage();//获取消息
		message.what=CommonFun.MESSAGE_DOWNLOADING;//定义消息类型
		message.obj=di; //message.obj可以把对象各种各样的对象传递过去
		message.sendToTarget();//发送消息
	}

	public void contentLength(long contentLength) {
		di.setFileSize(contentLength);
	}

}
