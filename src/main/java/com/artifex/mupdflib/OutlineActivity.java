/*
 * Shows a document's outline or its bookmarked page numbers in one list, switched by two buttons,
 * and returns the user's choice to the caller as result code 5. Both lists come from the launching
 * intent on a fresh start and from the saved bundle after recreation. bBookmark decides which list
 * OutlineContentAdapter reads, so every switch or removal sets that flag first and then installs a
 * fresh adapter. Each result carries a "goto" page, which is 0 when the user leaves without
 * choosing, and the bookmark list is sent back on every path except an outline pick.
 */
package com.artifex.mupdflib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class OutlineActivity extends Activity {
	private Button backBtn;
	private ListView lvContent;
	private Button outlineBtn;
	private Button bookmarkBtn;
	private ArrayList<OutlineItem> outlineList = new ArrayList<OutlineItem>();
	private ArrayList<String> bookmarkList = new ArrayList<String>();
	/**
	 * True while the bookmark list is shown and false for the outline; getCount and getView branch
	 * on it, so it must be set before an adapter is attached.
	 */
	Boolean bBookmark;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outline);
		backBtn = (Button)findViewById(R.id.outline_button_back);
		outlineBtn = (Button)findViewById(R.id.outline_button_outline);
		bookmarkBtn = (Button)findViewById(R.id.outline_button_bookmark);
		lvContent = (ListView)findViewById(R.id.outline_listview_content);
		backBtn.setBackgroundColor(getResources().getColor(R.color.outlineOrBookmarkSwitch_normal_background));
		// A null bundle means a fresh start, so the lists are read from the intent extras;
		// otherwise the values written by onSaveInstanceState are restored, which keeps the
		// selected tab across recreation.
		if(savedInstanceState == null){
			Intent i = getIntent();
			bBookmark = false;
			outlineList = (ArrayList<OutlineItem>) i.getSerializableExtra("outlines");
			bookmarkList = i.getStringArrayListExtra("bookmarks");
		}else{
			bBookmark = savedInstanceState.getBoolean("bBookmark");
			outlineList = (ArrayList<OutlineItem>) savedInstanceState.getSerializable("outlines");
			bookmarkList = savedInstanceState.getStringArrayList("bookmarks");
		}
		if(bBookmark){
			bookmarkBtn.setBackgroundColor(getResources().getColor(R.color.outlineOrBookmarkSwitch_selected_background));
			outlineBtn.setBackgroundColor(getResources().getColor(R.color.outlineOrBookmarkSwitch_normal_background));
		}else {
			bookmarkBtn.setBackgroundColor(getResources().getColor(R.color.outlineOrBookmarkSwitch_normal_background));
			outlineBtn.setBackgroundColor(getResources().getColor(R.color.outlineOrBookmarkSwitch_selected_background));
		}
		OutlineContentAdapter ocAdapter = new OutlineContentAdapter();
		lvContent.setAdapter(ocAdapter);
	
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the tab flag and both lists, including bookmarks removed in this session, so
		// recreation does not fall back to the intent's copy.
		outState.putBoolean("bBookmark", bBookmark);
		outState.putSerializable("outlines", outlineList);
		outState.putStringArrayList("bookmarks", bookmarkList);
	}
	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		// Leaving by back sends page 0 with the current bookmark list, the same result
		// backBtnClick gives.
		i.putExtra("goto",0);
		i.putExtra("bookmarks", bookmarkList);
		setResult(5,i);
		super.onBackPressed();
	}
	public void backBtnClick(View v){
		Intent i = new Intent();
		i.putExtra("goto",0);
		i.putExtra("bookmarks", bookmarkList);
		setResult(5,i);
		finish();
	}
	public void outlineBtnClick(View v){
		v.setBackgroundColor(getResources().getColor(R.color.outlineOrBookmarkSwitch_selected_background));
		bookmarkBtn.setBackgroundColor(getResources().getColor(R.color.outlineOrBookmarkSwitch_normal_background));
		bBookmark = false;
		// A missing list is replaced by an empty one so getCount can call size() on it.
		if(outlineList == null){
			outlineList = new ArrayList<OutlineItem>();
		}
		OutlineContentAdapter adapter = new OutlineContentAdapter();
		lvContent.setAdapter(adapter);
	}
	public void bookmarkBtnClick(View v){
		v.setBackgroundColor(getResources().getColor(R.color.outlineOrBookmarkSwitch_selected_background));
		outlineBtn.setBackgroundColor(getResources().getColor(R.color.outlineOrBookmarkSwitch_normal_background));
		bBookmark = true;
		if(bookmarkList == null){
			bookmarkList = new ArrayList<String>();
		}
		OutlineContentAdapter adapter = new OutlineContentAdapter();
		lvContent.setAdapter(adapter);
	}
	class OutlineContentAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			if(bBookmark){
				return bookmarkList.size();
			}else{
				return outlineList.size();
			}
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			if(bBookmark){
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bookmark_item, null);
				TextView tvBookmark = (TextView)view.findViewById(R.id.bookmark_item_text);
				// Each bookmark string is shown wrapped in 第…页, so "12" reads 第12页, and a click
				// parses the same string back into the goto value.
				tvBookmark.setText("第"+bookmarkList.get(position)+"页");
				tvBookmark.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.putExtra("goto", bBookmark?Integer.parseInt(bookmarkList.get(position)):1);
						i.putExtra("bookmarks", bookmarkList);
						setResult(5, i);
						finish();
					}
				});
				Button button_remove_bookmark = (Button)view.findViewById(R.id.button_remove_bookmark);
				button_remove_bookmark.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Removing an item shifts the later ones down by one, and each row's
						// listeners hold the position the row was built with, so a new adapter is
						// installed to rebuild every row with current positions.
						bookmarkList.remove(position);
						OutlineContentAdapter adapter = new OutlineContentAdapter();
						lvContent.setAdapter(adapter);
					}
				});
			}else{
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_outline_item, null);
				TextView tvOutline = (TextView)view.findViewById(R.id.outline_item_text);
				ImageButton ibIcon = (ImageButton)view.findViewById(R.id.outline_item_icon);
				OutlineItem orl = outlineList.get(position);
				// The row index is kept as the view's tag; the click handler reads it back to find
				// the item.
				tvOutline.setTag(position);
				String strTmp = "";
				// One ideographic space is added per outline level to indent the title: level 2
				// gives two spaces, and level 0 gives none.
				for(int i = 1; i <= orl.level;i++){
					strTmp += "　";
				}	
				tvOutline.setText(strTmp +orl.title);
				tvOutline.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						int pos = (Integer)(v.getTag());
						OutlineItem orl = outlineList.get(pos);
						Intent i = new Intent();
						// The item's page plus one is sent, so page 4 goes out as 5; this result
						// carries no bookmark list.
						i.putExtra("goto", orl.page+1);
						setResult(5, i);
						finish();
					}
					
				});
			}
			
			return view;
		}
	}
}
