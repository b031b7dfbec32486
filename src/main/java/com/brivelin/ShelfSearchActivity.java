/*
 * Filters the locally stored books by name as text is typed and opens a tapped book in
 * MuPDFActivity after decrypting its file to a PDF. mAllBooks holds every book from
 * CommonFun.loadLocalBooks, while mResult holds the current filter result that ShelfAdapter and
 * the click listener both index, so each edit replaces mResult and sets a new adapter. Bookmarks
 * returned by the viewer are set on the opened book and the whole list is saved again.
 */
package com.brivelin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.artifex.mupdflib.MuPDFActivity;
import com.brivelin.data.BookItem;

import java.io.File;
import java.util.ArrayList;

public class ShelfSearchActivity extends Activity
{
	private EditText		mEtSearch;
	private Button			mBackBtn;
	private GridView		mBookShelf;
	
	private ArrayList <BookItem>	mResult;
	private ArrayList <BookItem>	mAllBooks;
	private BookItem		mCurBi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shelf_search);
		init();
	}
	
	private void init()
	{
		mResult = CommonFun.loadLocalBooks(this);
		// Both fields start as the same list object; an empty filter returns to that shared list
		// rather than a copy.
		mAllBooks = mResult;
		
		mBackBtn = (Button) findViewById(R.id.btn_shelf_search_back);
		
		mEtSearch = (EditText) findViewById(R.id.et_shelf_search_input);
		mEtSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				mResult = localSearch(s.toString());
				mBookShelf.setAdapter(new ShelfAdapter());
			}
		});
		
		mBookShelf = (GridView) findViewById(R.id.bookshelf);
		mBookShelf.setAdapter(new ShelfAdapter());
		mBookShelf.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView <?> parent, View view,
					int position, long id)
			{
				if (position < mResult.size())
				{
					openPDF(position);
				}
			}
		});
		
	}
	
	public void backBtnAction(View view)
	{
		this.finish();
	}
	
	/**
	 * Case-sensitive substring match that keeps mAllBooks order: "Java" matches "Learn Java" but
	 * not "java basics". The empty check reads the box while the match uses the argument, which
	 * afterTextChanged takes from the same text.
	 */
	ArrayList <BookItem> localSearch(String bookname)
	{
		String content = mEtSearch.getEditableText().toString();
		
		if (content.length() == 0)
		{
			return mAllBooks;
		}
		
		ArrayList <BookItem> rBis = new ArrayList <BookItem>();
		
		for (int i = 0; i < mAllBooks.size(); i++)
		{
			BookItem bi = mAllBooks.get(i);
			if (bi.getBookname().contains(bookname))
			{
				rBis.add(bi);
			}
		}
		
		return rBis;
	}
	
	class ShelfAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			
			return mResult.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			// Returns the position rather than the BookItem; callers here use mResult directly.
			return position;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.shelf_book_item, null);
			
			TextView tv = (TextView) view.findViewById(R.id.tv_shelf_book);
			
			// Positions beyond mResult get an invisible, unclickable cover instead of a title.
			if (mResult.size() > position)
			{
				tv.setText(mResult.get(position).getBookname());
				tv.setBackgroundResource(R.drawable.cover);
			}
			else
			{
				tv.setBackgroundResource(R.drawable.cover);
				tv.setClickable(false);
				tv.setVisibility(View.INVISIBLE);
			}
			
			return view;
		}
	}
	
	void openPDF(int position)
	{
		BookItem bi = mResult.get(position);
		
		File filesDir = getFilesDir();
		
		// Both files are named from the book name inside the app's private files directory: the
		// encrypted source and the PDF written by decryptFile.
		File encryptedFile = new File(filesDir, bi.getBookname() + ".5cm");
		
		File pdfFile = new File(filesDir, bi.getBookname() + ".pdf");
		
		// 解密本地书籍为PDF
		boolean b = CommonFun.decryptFile(encryptedFile.getAbsolutePath(),
				pdfFile.getAbsolutePath());
		// On failure the viewer is not opened and mCurBi keeps the earlier book.
		if (!b)
		{
			Log.d("decrypt file error:", "解密失败！");
			return;
		}
		
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// Stores "en" under "prefKeyLanguage" in the default preferences, synchronously via
		// commit, before the viewer starts.
		prefs.edit().putString("prefKeyLanguage", "en").commit();
		// The Uri is parsed from a bare file path, with no scheme.
		Uri uri = Uri.parse(pdfFile.getAbsolutePath());
		
		Intent intent = new Intent(this, MuPDFActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		intent.putExtra("password",
				"encrypted PDF password");
		intent.putExtra("linkhighlight",
				true);
		intent.putExtra("idleenabled",
				false);
		intent.putExtra("horizontalscrolling",
				true);
		intent.putExtra("docname",
				"PDF document name");
		
		ArrayList <String> bookmarks = bi.getBookmarks();
		
		// The book's stored bookmarks go to the viewer, which can return changed ones in its
		// result.
		intent.putExtra("bookmarks", bookmarks);
		
		// Remembered so the viewer's result updates this book's bookmarks.
		mCurBi = bi;
		
		startActivityForResult(intent, CommonFun.READING_REQUEST_CODE);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A viewer left without a result, or a screen recreated since it opened one, changes nothing.
		if (requestCode == CommonFun.READING_REQUEST_CODE && data != null && mCurBi != null)
		{
			ArrayList <String> bookmarks = data
					.getStringArrayListExtra("bookmarks");
			// mCurBi is an element of mAllBooks, since every filter result is built from it, so
			// saving mAllBooks stores the new bookmarks.
			mCurBi.setBookmark(bookmarks);
			CommonFun.saveBooksToLocal(this, mAllBooks);
		}
	}
	
}
