/*
 * Shows a paged list of audio or video URLs from the server and plays a tapped one in
 * MediaPlayActivity. Requests run on new threads through CommonFun.requestMedia and answer through
 * mhandler, which closes the loading dialog and gives a page to fillUI to append its results and
 * add or remove the load-more footer. mCurPage, mbMusic and mbInsearching are shared by the type
 * buttons, the search button and the footer tap, and they decide what each request asks for.
 * Switching type or searching clears the list, sets a new adapter and asks for page 1.
 */
package com.brivelin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelin.data.MMediaItem;
import com.brivelin.data.MediaListAdapter;

import java.util.ArrayList;

public class MMediaActivity extends Activity
{
	
	private ListView mLvMedia;
	
	/**
	 * Load-more row, inflated once in init and attached or detached by fillUI; taps on it are
	 * recognised by position in the item click listener.
	 */
	private View mListFooter;
	
	private ProgressBar mPbLoadmore;
	
	private TextView mTvLoadmore;
	
	private MediaListAdapter mAdapter;
	
	//true:查询音频   false:查询影音
	private boolean mbMusic=true;
	
	private final int curMusicPage = 1;
	private final int curVedioPage = 1;
	/**
	 * Page last requested: set to 1 by each reset, raised before each load-more request and
	 * lowered again by fillUI when that page comes back null.
	 */
	private int mCurPage=0;
	
	/**
	 * Media URLs behind the list rows; final, so it is cleared in place and passed to every
	 * adapter created here.
	 */
	private final ArrayList <String> mSearchResult = new ArrayList <String>();
	
	private Button mBtnMusic;
	private Button mBtnVideo;
	//搜索内容
	private EditText mEtSearchInput;
	
	private ProgressDialog loadingDialog = null;
	
	//是否为搜索状态 true:搜索状态   false:直接加载
	private boolean mbInsearching=false;
	
	private Boolean bNeedClear;
	private Boolean bRecommend;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mmedia);
		init();
	}
	
	private void init()
	{
		// 视频、音频列表
		mLvMedia=(ListView)findViewById(R.id.id_lv_mmedia_content);
		mAdapter = new MediaListAdapter(this,mLvMedia,mSearchResult);
		mLvMedia.setAdapter(mAdapter);
		// Inflated without a parent; fillUI adds it to the list only when more pages remain.
		mListFooter=getLayoutInflater().inflate(R.layout.mmedia_list_footer, null);
		mPbLoadmore=(ProgressBar)mListFooter.findViewById(R.id.pb_media_loadmore);
		mTvLoadmore=(TextView)mListFooter.findViewById(R.id.tv_media_loadmore);
		mPbLoadmore.setVisibility(View.GONE);
		
		mBtnMusic			= (Button) findViewById(R.id.btn_type_mp3);
		mBtnVideo			= (Button) findViewById(R.id.btn_type_mp4);
		
		//输入查询内容
		mEtSearchInput=(EditText)findViewById(R.id.et_mmedia_search_input);
		
		mLvMedia.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// 点击footer时加载下一页
				if(position>=mSearchResult.size())
				{
					// Swap the footer text for a spinner until the handler restores them after the
					// page arrives.
					mPbLoadmore.setVisibility(View.VISIBLE);
					mTvLoadmore.setVisibility(View.GONE);
					String content=null;
					
					if (mbInsearching)
					{
						content = mEtSearchInput.getText().toString();
						// Pre-increment moves mCurPage before the request, because fillUI compares
						// mCurPage with totalPageCount to decide whether the footer stays. fillUI
						// moves it back if the page does not come.
						requestMedia(++mCurPage, content);
					}
					else
					{
						requestMedia(++mCurPage, null);
					}
				}
				else
				{
					String mediaUrl = mSearchResult.get(position);
					Intent in = new Intent(MMediaActivity.this, MediaPlayActivity.class);
					in.putExtra("mediaurl", mediaUrl);
					startActivityForResult(in, 1);
				}
			}
		});
		
		showProgressDialog();
		mCurPage  = curMusicPage;
		mbMusic  = true;
		
		mBtnMusic.setBackgroundColor(Color.rgb(255, 165, 0));
		mBtnMusic.setTextColor(Color.WHITE);
		mBtnVideo.setBackgroundColor(Color.LTGRAY);
		mBtnVideo.setTextColor(Color.BLACK);
		
		requestMedia(mCurPage, null);
	}
	
	/**
	 * Runs CommonFun.requestMedia on a new thread so the network call stays off the main thread;
	 * mbMusic is read when the thread runs, not when this is called, and results come back through
	 * mhandler.
	 */
	public void requestMedia(final int page, final String title)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				CommonFun.requestMedia(page, title, mbMusic, mhandler);
			}
		}.start();
	}
	
	/**
	 * 数据加载弹窗
	 */
	public void showProgressDialog()
	{
		// Creates a non-cancelable dialog the first time; if one is still held it is shown again
		// instead of a second one being created.
		if (loadingDialog == null)
		{
			loadingDialog = ProgressDialog.show(this, null, "正在加载...", true);
			loadingDialog.setCancelable(false);
		}
		else
		{
			loadingDialog.show();
		}
	}
	
	/**
	 * 关闭数据加载弹窗
	 */
	public void closeProgressDialog()
	{
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	/**
	 * Built during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private final Handler mhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Every message closes the dialog, whatever its outcome. Codes other than the two errors
			// and MMEDIA_MESSAGE_REQUEST do nothing else.
			closeProgressDialog();
			switch (msg.what)
			{
			case CommonFun.MESSAGE_NETWORK_ERR:
				Toast.makeText(MMediaActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				break;
			case CommonFun.MESSAGE_DATA_ERR:
				Toast.makeText(MMediaActivity.this, "数据错误", Toast.LENGTH_SHORT).show();
				break;
			case CommonFun.MMEDIA_MESSAGE_REQUEST:
				
				// This code carries the page as an MMediaItem in obj.
				MMediaItem bis = (MMediaItem) msg.obj;
				Toast.makeText(MMediaActivity.this, "11111111", Toast.LENGTH_SHORT).show();
				fillUI(bis);
				mPbLoadmore.setVisibility(View.GONE);
				mTvLoadmore.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	/**
	 * 返回书架
	 * 
	 * @param view
	 */
	public void backToShelfBtnAction(View view)
	{
		finish();
	}
	
	/**
	 * 查询音频
	 * 
	 * @param view
	 */
	public void musicBtnAction(View view)
	{
		mBtnMusic.setBackgroundColor(Color.rgb(255, 165, 0));
		mBtnMusic.setTextColor(Color.WHITE);
		mBtnVideo.setBackgroundColor(Color.LTGRAY);
		mBtnVideo.setTextColor(Color.BLACK);
		
		showProgressDialog();
		mbInsearching=false;
		mbMusic  = true;
		mCurPage=curMusicPage;
		mSearchResult.clear();
		// A new adapter over the same cleared list, so no rows from the previous type remain.
		mAdapter = new MediaListAdapter(this,mLvMedia,mSearchResult);
		mLvMedia.setAdapter(mAdapter);
		
		requestMedia(mCurPage, null);
	}
	
	/**
	 * 查询影音
	 * 
	 * @param view
	 */
	public void vedioBtnAction(View view)
	{
		mBtnVideo.setBackgroundColor(Color.rgb(255, 165, 0));
		mBtnVideo.setTextColor(Color.WHITE);
		mBtnMusic.setBackgroundColor(Color.LTGRAY);
		mBtnMusic.setTextColor(Color.BLACK);
		
		showProgressDialog();
		mbInsearching=false;
		mbMusic  = false;
		mCurPage=curVedioPage;
		mSearchResult.clear();
		mAdapter = new MediaListAdapter(this,mLvMedia,mSearchResult);
		mLvMedia.setAdapter(mAdapter);
		requestMedia(mCurPage, null);
	}
	
	/**
	 * 根据输入内容查询影音
	 * 
	 * @param view
	 */
	public void searchBtnAction(View view)
	{
		// Search mode makes each footer tap resend the text in the box, so editing it between
		// pages changes what later pages ask for.
		mbInsearching = true;
		mSearchResult.clear();
		mAdapter = new MediaListAdapter(this,mLvMedia,mSearchResult);
		mLvMedia.setAdapter(mAdapter);
		//隐藏虚拟键盘
		closeInputMethod();
		// The search keeps the current mbMusic type; unlike the type buttons, it shows no loading
		// dialog.
		String content=mEtSearchInput.getText().toString();
		mCurPage=1;
		requestMedia(mCurPage, content);
	}
	
	/**
	 * 填充界面 并刷新
	 * 
	 * @param bis
	 */
	private void fillUI(MMediaItem bis)
	{
		// A null item is a failed page: the list and footer stay as they are, and the next tap
		// asks for that page again.
		if(bis==null)
			{
			mCurPage--;
			return;
			}
		//如果当前页小于总页数，添加footer
		int total=bis.totalPageCount;
		// The footer stays while pages remain: with mCurPage 2 and 3 pages in total it is kept,
		// and on page 3 it is removed.
		if(mCurPage<total)
			{
			if(mLvMedia.getFooterViewsCount()==0)
				{
				mLvMedia.addFooterView(mListFooter);
				}
			}else{
				//已是最后一页，移除footer
				if(mLvMedia.getFooterViewsCount()>0)
				mLvMedia.removeFooterView(mListFooter);
			}
		mSearchResult.addAll(bis.result);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 隐藏虚拟键盘
	 * */
	private void closeInputMethod()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive())
		{
			imm.hideSoftInputFromWindow(mEtSearchInput.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
