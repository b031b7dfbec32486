/*
 * Lists books from a remote service: recommended books are fetched on start, and a search fetches
 * results page by page. The network calls in CommonFun run on plain threads and post their replies
 * to mhandler, which runs on the main thread, closes the loading dialog and either shows the
 * recommendations or passes a page to fillUI. bRecommend tells the click listener which list is on
 * screen, while mCurPage, mAllpages and bNeedClear decide which page to request, whether the
 * footer stays and whether old results are dropped. Picking a book opens BookDetailActivity for a
 * result, and its shelf result closes this screen too.
 */
package com.brivelin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelin.data.BookItem;
import com.brivelin.data.BookListAdapter;

import java.util.ArrayList;

public class BookStoreActivity extends Activity {
	private View mListHeader;
	private ListView mLvBooks;
	private EditText mEtSearchInput;

	private ArrayList<BookItem> mRecommendBooks;
	private BookListAdapter mAdapter;

	private View mListFooter;
	private ProgressBar mPbLoadmore;
	private TextView mTvLoadmore;
	private TextView mTvResultInfo;
	private RadioGroup mRgSearchOption;
	private Boolean bRecommend;// 显示推荐图书标识位
	private Boolean bNeedClear;// 是否重置检索结果标识位
	/**
	 * Total hits reported by the last search reply, shown in the list header.
	 */
	private int mTotalCount = 0;
	/**
	 * Page count reported by the last reply; fillUI compares it with mCurPage to decide on the
	 * footer.
	 */
	private int mAllpages;
	private int mCurPage;
	private String mSearchOption;
	private ArrayList<BookItem> mSearchResult;

	private ProgressDialog loadingDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_store);
		init();
	}

	/**
	 * 初始化变量、从网络获取推荐图书、搜索监听器
	 */
	private void init() {
		bRecommend = true;
		bNeedClear = false;
		
		mAllpages = 1;
		mCurPage = 1;
		mTotalCount = 0;
		// Search option used until a radio button is chosen; the listener replaces it with
		// bookname, publisher or isbn.
		mSearchOption = "filename";

		mSearchResult = new ArrayList<BookItem>();

		mEtSearchInput = (EditText) findViewById(R.id.et_bookstore_searchinput);
		mRgSearchOption = (RadioGroup) findViewById(R.id.bookstore_search_option);

		mListHeader = getLayoutInflater().inflate(R.layout.bookstore_list_header, null);
		mTvResultInfo = (TextView) mListHeader.findViewById(R.id.tv_bookstore_listheader);

		mLvBooks = (ListView) findViewById(R.id.bookstore_lv_books);

		// 页面底部加载更多加载对话框
		mListFooter = getLayoutInflater().inflate(
				R.layout.bookstore_list_footer, null);
		mPbLoadmore = (ProgressBar) mListFooter
				.findViewById(R.id.pb_bookstore_loadmore);
		mTvLoadmore = (TextView) mListFooter
				.findViewById(R.id.tv_bookstore_loadmore);
		mPbLoadmore.setVisibility(View.GONE);

		// 添加选择检索条件的监听器
		mRgSearchOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.bs_rb_bookname:
					mSearchOption = "bookname";
					// Each option change restarts paging at page 1.
					mCurPage = 1;
					break;

				case R.id.bs_rb_publisher:
					mSearchOption = "publisher";
					mCurPage = 1;
					break;
				case R.id.bs_rb_isbn:
					mSearchOption = "isbn";
					mCurPage = 1;
					break;
				}
			}
		});

		// 为list添加监听器，如果list最后一条是“更多...”则获取下一页
		mLvBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Toast.makeText(BookStoreActivity.this, "图书项点击", Toast.LENGTH_SHORT).show();
				BookItem bi;
				// The recommend list has no header, so positions index it directly. Search results
				// sit below a header at position 0, which opens nothing: position p maps to result
				// p-1, and position size+1 is the "more" footer.
				if (bRecommend) {// 显示推荐图书
					bi = mRecommendBooks.get(position);
				} else {// 显示搜索图书，需要判断当前加载页数是否小于总页数
					if (position > mSearchResult.size()) {// 到了加载更多
						// The spinner replaces the "more" text while the next page loads, and
						// mhandler swaps them back when the reply arrives.
						mPbLoadmore.setVisibility(View.VISIBLE);
						mTvLoadmore.setVisibility(View.GONE);
						// With the flag cleared, fillUI appends the new page under the results
						// already shown.
						bNeedClear = false;
						// mCurPage is moved back in fillUI if this page does not come.
						search(++mCurPage);
						return;
					} else if (position == 0) {// 结果数表头
						return;
					} else {
						bi = mSearchResult.get(position - 1);
					}
				}

				// 放入bookitem对象到intent
				Intent i = new Intent(BookStoreActivity.this,
						BookDetailActivity.class);
				i.putExtra("BookItem", bi);
				BookStoreActivity.this.startActivityForResult(i, CommonFun.BOOKDETAIL_REQUEST_CODE);
			}
		});
		// 网络获取推荐图书数据
		showProgressDialog();
		new Thread() {
			public void run() {
				CommonFun.requestRecommendBooks(mhandler);
			};
		}.start();
	}

	public void backToShelfBtnAction(View v) {
		finish();
	}

	public void searchBtnAction(View v) {
		// The flag lets fillUI drop the previous query's results when page 1 arrives.
		bNeedClear = true;
		mCurPage = 1;
		// The new adapter wraps the same mSearchResult list that fillUI fills and refreshes in
		// place.
		mAdapter = new BookListAdapter(BookStoreActivity.this,mLvBooks, mSearchResult);
		mLvBooks.setAdapter(mAdapter);
		search(1);
	}

	void search(final int page) {
		closeInputMethod();
		showProgressDialog();
		new Thread() {
			public void run() {
				CommonFun.searchBook(page, mEtSearchInput.getText().toString(),
						mSearchOption, mhandler);
			};
		}.start();
	}

	private final Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply, errors included, dismisses the dialog first.
			closeProgressDialog();
			switch (msg.what) {
			case CommonFun.BS_MESSAGE_REQUEST_RECOMMEND:// 获取推荐图书
				bRecommend = true;
				// Each recommendation reply gets its own adapter; mSearchResult is left as it is.
				mRecommendBooks = (ArrayList<BookItem>) msg.obj;
				mAdapter = new BookListAdapter(BookStoreActivity.this,mLvBooks, mRecommendBooks);
				mLvBooks.setAdapter(mAdapter);
				break;
			case CommonFun.BS_MESSAGE_REQUEST_SEARCH:// 获取搜索图书结果
				bRecommend = false;
				CommonFun.SearchResult sr = (CommonFun.SearchResult) msg.obj;
				fillUI(sr);

				// The footer spinner is hidden and the "more" text shown again, ready for the next
				// page request.
				mPbLoadmore.setVisibility(View.GONE);
				mTvLoadmore.setVisibility(View.VISIBLE);
				break;
			case CommonFun.MESSAGE_DATA_ERR:
				Toast.makeText(BookStoreActivity.this, "数据错误",
						Toast.LENGTH_SHORT).show();
				break;
			case CommonFun.MESSAGE_NETWORK_ERR:
				Toast.makeText(BookStoreActivity.this, "网络错误",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 加载搜索结果的UI
	 */
	public void fillUI(CommonFun.SearchResult sr) {
		if (sr == null) return;
		// A failed reply has no books: the list stays, and the page is asked for again next time.
		if (sr.books == null) {
			// For example, a failed page 3 sets mCurPage back to 2, so the next tap on "more" asks
			// for page 3 again.
			mCurPage--;
			return;
		}

		//清除之前的数据
		if(bNeedClear)mSearchResult.clear();

		mAllpages = sr.allpages;
		mTotalCount = sr.totalCount;
		// The footer appears only while pages remain after the current one. The count checks keep
		// the header and footer from being added twice.
		if (mCurPage < mAllpages) {
			// With 3 pages, replies for pages 1 and 2 keep the footer and the reply for page 3
			// removes it.
			if (mLvBooks.getFooterViewsCount() == 0)
				mLvBooks.addFooterView(mListFooter);
		} else if (mLvBooks.getFooterViewsCount() > 0) {
			mLvBooks.removeFooterView(mListFooter);
		}

		mTvResultInfo.setText("检索到 " + mTotalCount + " 本相关图书");
		if (mLvBooks.getHeaderViewsCount() == 0)
			mLvBooks.addHeaderView(mListHeader);
		// Books are appended, so each later page extends the list below the header.
		mSearchResult.addAll(sr.books);
		mAdapter.notifyDataSetChanged();
	}

	// 显示Progress
	public void showProgressDialog() {
		// A dialog not yet closed is shown again; otherwise a new one that cannot be cancelled is
		// built, so the user waits for the reply.
		if (loadingDialog == null) {
			loadingDialog = ProgressDialog.show(this, null, "正在加载...", true);
			loadingDialog.setCancelable(false);
		} else {
			loadingDialog.show();
		}
	}

	// 关闭Progress
	public void closeProgressDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Clearing the field makes the next showProgressDialog build a new dialog.
			loadingDialog = null;
		}
	}

	/**
	 * 关闭输入法
	 */
	private void closeInputMethod() {
		InputMethodManager inputmanger = (InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// isActive reports whether an input method is in use, and hiding uses the search field's
		// window token.
		boolean is_open = inputmanger.isActive();
		if (is_open) {// 隐藏输入法
			inputmanger.hideSoftInputFromWindow(mEtSearchInput.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The shelf button in BookDetailActivity closes this screen too.
		if(requestCode == CommonFun.BOOKDETAIL_REQUEST_CODE && resultCode == CommonFun.BOOKDETAIL_RESULT_CODE_TOSHELF){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
