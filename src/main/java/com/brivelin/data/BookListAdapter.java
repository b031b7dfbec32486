/*
 * Shows a list of BookItem records in a ListView, one row per book, and reuses recycled rows
 * through a ViewHolder kept in each row's tag. getView copies each book's text fields into the row
 * and hides any field that is null or empty. It passes the cover URL to an AsyncImageLoader
 * together with a callback. The cover ImageView is tagged with that URL, so the callback applies
 * the drawable only to a row that still carries it.
 */
package com.brivelin.data;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelin.R;

import java.util.ArrayList;

public class BookListAdapter extends BaseAdapter {
	private final Activity mContext;
	/**
	 * The image callback searches this list view by tag to find the row that still shows a given
	 * cover URL.
	 */
	private final ListView mListView;
	private final ArrayList<BookItem> mBooks;
	private final AsyncImageLoader asyncImageLoader;

	public BookListAdapter(Activity context, ListView lv,
						   ArrayList<BookItem> books) {
		this.mContext = context;
		this.mListView = lv;
		this.mBooks = books;
		this.asyncImageLoader = new AsyncImageLoader();

	}
	
	/**
	 * get list items count
	 */
	public int getCount() {
		return mBooks.size();
	}

	public Object getItem(int position) {
		return mBooks.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when items are inserted or removed before it.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/**ViewHolder pattern keep track of the last views inflated*/
		ViewHolder viewHolder = null;
		
		// With no recycled row, inflate one and cache its child views in a holder stored as its
		// tag; otherwise take the holder back from the tag and skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.book_list_item,null);

			viewHolder.coverimage = (ImageView) convertView.findViewById(R.id.iv_booklist_cover);
			viewHolder.bookname = (TextView) convertView.findViewById(R.id.tv_booklist_bookname);
			viewHolder.author = (TextView) convertView.findViewById(R.id.tv_booklist_author);
			viewHolder.publisher = (TextView) convertView.findViewById(R.id.tv_booklist_publisher);
			viewHolder.pubdate = (TextView) convertView.findViewById(R.id.tv_booklist_pubdate);
			viewHolder.isbn = (TextView) convertView.findViewById(R.id.tv_booklist_isbn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Throws IndexOutOfBoundsException if position is outside the list.
		BookItem bookItem = mBooks.get(position);
		String bookname = bookItem.getBookname();
		String author = bookItem.getAuthor();
		String publisher = bookItem.getPublisher();
		String pubdate = bookItem.getPubdate();
		String isbn = bookItem.getIsbn();
		String coverimage = bookItem.getCoverimage();

		viewHolder.bookname.setText(bookname);

		// Each optional field sets visibility in both branches because a recycled row may still be
		// hidden or shown from its previous book; a null or empty value collapses the view with
		// GONE.
		if (author != null && !"".equals(author) && author.length() != 0) {
			viewHolder.author.setVisibility(View.VISIBLE);
			viewHolder.author.setText(author);
		}else {
			viewHolder.author.setVisibility(View.GONE);
		}

		if (publisher != null && !"".equals(publisher) && publisher.length() != 0) {
			viewHolder.publisher.setVisibility(View.VISIBLE);
			viewHolder.publisher.setText(publisher);
		}else {
			viewHolder.publisher.setVisibility(View.GONE);
		}

		if (pubdate != null && !"".equals(pubdate) && pubdate.length() != 0) {
			viewHolder.pubdate.setVisibility(View.VISIBLE);
			viewHolder.pubdate.setText(pubdate);
		}else {
			viewHolder.pubdate.setVisibility(View.GONE);
		}

		if (isbn != null && !"".equals(isbn) && isbn.length() != 0) {
			viewHolder.isbn.setVisibility(View.VISIBLE);
			viewHolder.isbn.setText(isbn);
		}else {
			viewHolder.isbn.setVisibility(View.GONE);
		}


		/**
		 * load cover image asynchronously for iv_booklist_cover view
		 * */
		if (coverimage != null && !"".equals(coverimage)) {
			// Rebinding this row to another book replaces the tag, so a late result for the old
			// URL finds no view and is dropped.
			viewHolder.coverimage.setTag(coverimage);
			viewHolder.coverimage.setVisibility(View.VISIBLE);
			asyncImageLoader.loadDrawable(coverimage,
					new AsyncImageLoader.ImageCallback() {

						public void imageLoaded(Drawable imageDrawable,
												String imageUrl) {

							ImageView imageViewByTag = (ImageView) mListView
									.findViewWithTag(imageUrl);

							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}

						}
					});
		}else {
			// With no cover URL the image view is collapsed and no load starts.
			viewHolder.coverimage.setVisibility(View.GONE);
		}

		return convertView;
	}


	/**
	 * ViewHolder caching for bookItem view
	 * */
	static class ViewHolder {
		public TextView bookname;
		private ImageView coverimage;
		private TextView author;
		public TextView publisher;
		public TextView pubdate;
		public TextView isbn;
	}
}
