package com.brivelin.data;

import android.os.Handler;
import android.os.Message;

import com.brivelin.CommonFun;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the item's URL into its file path. It posts MESSAGE_DOWNLOADING for each chunk,
 * MESSAGE_DOWNLOADING_SUCCESS on success and MESSAGE_DOWNLOADING_FAILED on any exception or an
 * empty response.
 */
public class DownloadThread extends Thread {
    private final DownloadItem di;
    private final DownloadFileListener downloadFileListener;
    private final Handler progressHandler;

    public DownloadThread(DownloadItem downloadItem, Handler downloadProgressHandler) {
        di = downloadItem;
        progressHandler = downloadProgressHandler;
        downloadFileListener = new DownloadFileListener(downloadItem);

    }


    @Override
    public void run() {
        di.setInDownLoading(true);
        try {
            URL url = new URL(di.getDownFileUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            // -1 when the server sends no length.
            int contentLength = conn.getContentLength();

            downloadFileListener.contentLength(contentLength);


            System.out.println("contentLength:" + contentLength);


            File file = new File(di.getFileSdPath());
            // Missing parent directories are created before the file.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            // 本地访问文件
            RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
            // an empty response is no book: it is reported as a failure
            if (contentLength == 0) {
                accessFile.close();
                throw new IOException("empty response");
            }
            // The file is sized to the full length before writing, or emptied when the server sends
            // no length. "rwd" writes each chunk's content to storage synchronously.
            accessFile.setLength(Math.max(contentLength, 0));

            InputStream inputStream = conn.getInputStream();
            // 10240-byte buffer. A progress message goes out for every read, however few bytes it
            // returns.
            byte temp[] = new byte[1024 * 10];// 缓冲数据
            int length = 0;// 接受长度
            int total = 0;

            while ((length = inputStream.read(temp)) != -1) {
                accessFile.write(temp, 0, length);
                total += length; // 累计下载大小

                downloadFileListener.downLoadNotify(total, progressHandler);

            }
            inputStream.close();
            accessFile.close();
            di.setInDownLoading(false);
            di.setDownloadSuccess(true);
            Message msgSuccess = progressHandler.obtainMessage();//获取消息
            msgSuccess.what = CommonFun.MESSAGE_DOWNLOADING_SUCCESS;
            msgSuccess.sendToTarget();//发送消息
        } catch (Exception e) {
            e.printStackTrace();
        /*删除残尸*/
            File tmpFile = new File(di.getFileSdPath());
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            di.setInDownLoading(false);
            di.setDownloadSuccess(false);
            Message message = progressHandler.obtainMessage();//获取消息
            message.what = CommonFun.MESSAGE_DOWNLOADING_FAILED;//定义消息类型
            message.sendToTarget();//发送消息


        }
    }
}
