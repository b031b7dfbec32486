/*
 * Shows a reader's borrowing history in a list fetched from a REST server. Each onStart runs
 * requestBorrowHis on a new background thread. It reads the whole HTTP response and posts the text
 * to myHandler as message 0, or posts -1 on a non-200 status or an IOException. myHandler turns
 * the JSON text into BorrowHisItem objects with parseBorrowHis and binds a new BorrowHisAdaper to
 * the ListView found in onCreate.
 */
package com.brivelin;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.Toast;

import com.brivelin.data.BorrowHisAdaper;
import com.brivelin.data.BorrowHisItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BorrowHisActivity extends AppCompatActivity {
	private ListView mContentList;
	private BorrowHisAdaper mAdapter;
	private ArrayList<BorrowHisItem> hisItems;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_borrow_his);
		mContentList=(ListView) findViewById(R.id.lv_borrow_his_content);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Android forbids network calls on the main thread, so the request runs here; since it
		// starts in onStart, each return to the activity fetches the list again.
		Thread t=new Thread(){
			@Override
			public void run() {				
				requestBorrowHis(myHandler);
			}
		};
		t.start();
	}
	public void requestBorrowHis(Handler handler){
		HttpURLConnection urlConnection = null;
		try {
			// Server base URL and reader barcode come from stored settings through CommonFun; the
			// barcode falls back to an empty string.
			String path = CommonFun.getShareString(this, CommonFun.keyReaderUrl, "http://203.0.113.13:8899") + "/cslinks/rest/app_getBorrowBookHistory?readerBarcode=" + CommonFun.getShareString(this, "login_user_acount", "");
			URL url = new URL(path.trim());
			urlConnection = (HttpURLConnection) url.openConnection();
			int code = urlConnection.getResponseCode();
			if (HttpURLConnection.HTTP_OK == code) {
				// 获取网络连接的输入流
				InputStream is = urlConnection.getInputStream();
				// 定义一个输出流存储接收到的数据
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// 临时存储的容器，存储每次接收的数据
				byte[] buffer = new byte[1024];
				// 开始的存储
				int len = -1;
				// read returns -1 at end of stream, so each pass appends up to 1024 bytes until
				// the body is fully buffered.
				while (-1 != (len = is.read(buffer))) {
					baos.write(buffer, 0, len);
					baos.flush();
				}
				Message msg = new Message();
				msg.what = 0;
				msg.obj = baos.toString("utf-8");
				handler.sendMessage(msg);
				// Returning here skips the failure message below, while finally still disconnects.
				return;
			}

		} catch (IOException e) {
			e.printStackTrace();	
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		// Reached after a non-200 status or a caught IOException.
		handler.sendEmptyMessage(-1);
	}
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler(){		
		@Override
		public void handleMessage(Message msg) {
			String result;
			switch (msg.what) {
			case 0:
				result =(String) msg.obj;
				Toast.makeText(BorrowHisActivity.this, result, Toast.LENGTH_SHORT).show();
				hisItems=parseBorrowHis(result);
				mAdapter=new BorrowHisAdaper(BorrowHisActivity.this, mContentList, hisItems);
				mContentList.setAdapter(mAdapter);
				break;

			case -1:
				Toast.makeText(BorrowHisActivity.this, "数据请求失败!", Toast.LENGTH_SHORT).show();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};
	/**
	 * Returns an empty list unless the object has both "flag" and "data" and flag equals "Y"; each
	 * element of data becomes one item, in order, read by its named keys. A missing key makes
	 * getString throw, keeping the items parsed so far and posting -1 as well.
	 */
	ArrayList<BorrowHisItem> parseBorrowHis(String result){
		ArrayList<BorrowHisItem> arr=new ArrayList<BorrowHisItem>();	
		JSONObject json;
		try {
			json = new JSONObject(result);
			if(json.has("flag")&&json.has("data")){
				if(json.getString("flag").equals("Y"))
				{
					JSONArray jarr = json.getJSONArray("data");
					for(int i=0;i<jarr.length();i++){
						BorrowHisItem bhi=new BorrowHisItem();
						JSONObject obj =jarr.getJSONObject(i);
						bhi.shouldGiveBackDate=obj.getString("应还日期");
						bhi.giveBackDate=obj.getString("归还日期");
						bhi.name=obj.getString("题名");
						bhi.tiaoma=obj.getString("条形码");
						bhi.borrowDate=obj.getString("借出日期");
						arr.add(bhi);
					}

				}				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(-1);
		}
		return arr;
	}
}
