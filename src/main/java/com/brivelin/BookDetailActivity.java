/*
 * Displays a book passed in the intent under "BookItem" and lets the user download it or read it
 * online. A download is skipped when a file named after the book with the .5cm suffix already
 * exists in the app's files directory. Otherwise CommonFun.download writes to that path and
 * reports through DownloadProgressHandler, which updates the bar and text and, on success, adds
 * the book to the shelf through CommonFun.addBook. The shelf button returns a result code that the
 * calling screen uses to close itself as well.
 */
package com.brivelin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelin.data.BookItem;
import com.brivelin.data.DownloadItem;

import java.io.File;

public class BookDetailActivity extends Activity {
	private Button mBtnDownload;
	private Button mBtnReadOnline;
	private BookItem mBi;
	private TextView mTvBookname;
	private TextView mTvAuthor;
	private TextView mTvPublisher;
	private TextView mTvPubdate;
	private TextView mTvIsbn;

	private ProgressBar mPbDownload;
	private TextView mTvDownloadInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail);

		init();
	}

	private void init() {
		mTvBookname = (TextView) findViewById(R.id.tv_bookdetail_bookname);
		mTvAuthor = (TextView) findViewById(R.id.tv_bookdetail_author);
		mTvPublisher = (TextView) findViewById(R.id.tv_bookdetail_publisher);
		mTvPubdate = (TextView) findViewById(R.id.tv_bookdetail_pubdate);
		mTvIsbn = (TextView) findViewById(R.id.tv_bookdetail_isbn);

		mBtnDownload = (Button) findViewById(R.id.btn_bookdetail_download);
		mBtnReadOnline = (Button) findViewById(R.id.btn_bookdetail_readonline);
		mPbDownload = (ProgressBar) findViewById(R.id.pb_bookdetail_download_progress);
		mTvDownloadInfo = (TextView) findViewById(R.id.tv_bookdetail_download_info);

		// The bar and download text stay hidden until the first progress message makes them
		// visible.
		mPbDownload.setVisibility(View.GONE);
		mTvDownloadInfo.setVisibility(View.GONE);

		Intent i = getIntent();
		mBi = (BookItem) i.getSerializableExtra("BookItem");

		mTvBookname.setText(mBi.getBookname());
		mTvAuthor.setText("作者:" + mBi.getAuthor());
		mTvPublisher.setText("出版社:" + mBi.getPublisher());
		mTvPubdate.setText("出版日期:" + mBi.getPubdate());
		mTvIsbn.setText("ISBN:" + mBi.getIsbn());
	}

	public void backBtnAction(View v) {
		finish();
	}

	public void backshelfBtnAction(View v) {
		Intent intent = new Intent();
		// This result makes BookStoreActivity finish as well, which returns straight to the shelf.
		this.setResult(CommonFun.BOOKDETAIL_RESULT_CODE_TOSHELF, intent);
		finish();
	}

	public void downloadBtnAction(View v) {

		// The check uses the same file name as the download path below, compared without regard to
		// case.
		if (isDownloaded(mBi.getBookname() + ".5cm")) {
			Toast.makeText(this, "书架中已经有该书了", Toast.LENGTH_SHORT).show();
			return;
		}

		// 将下载按钮设为不可点击
		mBtnDownload.setEnabled(false);

		// Max 100 is only a start value; each progress message replaces it with the file size in
		// bytes.
		mPbDownload.setMax(100);
		mPbDownload.setProgress(0);

		String filePath = getApplicationContext().getFilesDir() + "/"
				+ mBi.getBookname() + ".5cm";
		CommonFun.download(mBi.getId(), mBi.getBookname(), filePath,
				DownloadProgressHandler);
	}

	/**
	 * 响应在线阅读
	 */
	public void readOnlineBtnClick(View v) {
		Intent i = new Intent(this, ReadOnlineActivity.class);
		// Only the book id is passed to the online reader.
		i.putExtra("bookid", mBi.getId());
		startActivity(i);
	}

	/**
	 * Handles the progress, success and failure messages; others are ignored. Only success and
	 * failure re-enable the download button.
	 */
	final private Handler DownloadProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CommonFun.MESSAGE_DOWNLOADING:
				DownloadItem di = (DownloadItem) msg.obj;
				mPbDownload.setVisibility(View.VISIBLE);
				mPbDownload.setMax((int) di.getFileSize());
				mPbDownload.setProgress((int) di.getDownloadedBytes());

				mTvDownloadInfo.setVisibility(View.VISIBLE);
				// Both values are shown in whole kilobytes by integer division, so 51200 of 204800
				// bytes reads 50KB/200KB.
				mTvDownloadInfo.setText((di.getDownloadedBytes() / 1024)
						+ "KB/" + (di.getFileSize() / 1024) + "KB");
				break;
			case CommonFun.MESSAGE_DOWNLOADING_FAILED:
				// 下载失败
				Toast.makeText(BookDetailActivity.this, "下载失败",
						Toast.LENGTH_SHORT).show();

				mTvDownloadInfo.setText("下载失败!");
				mBtnDownload.setEnabled(true);
				break;
			case CommonFun.MESSAGE_DOWNLOADING_SUCCESS:
				// 下载成功，添加到书架
				Toast.makeText(BookDetailActivity.this, "下载成功", Toast.LENGTH_SHORT).show();
				mPbDownload.setVisibility(View.GONE);
				mTvDownloadInfo.setText("下载成功!");
				mBtnDownload.setEnabled(true);
				// The book is put on the shelf only after a success message; a failure adds
				// nothing.
				CommonFun.addBook(BookDetailActivity.this, mBi);
				break;
			default:
				break;
			}

		};
	};

	/**
	 * 判断书是否已经下载过
	 * 
	 * @param filename
	 * @return
	 */
	boolean isDownloaded(String filename) {
		File[] files = getFilesDir().listFiles();
		if (files == null)
			return false;
		for (int i = 0; i < files.length; i++) {
			// Directories are skipped and names match regardless of case; a null listing counts as
			// not downloaded.
			if (files[i].isDirectory()
					|| !files[i].getName().equalsIgnoreCase(filename))
				continue;
			return true;
		}
		return false;
	}
}
