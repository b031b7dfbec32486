/*
 * Robolectric tests for the local shelf, the PDF viewer activity and its outline and bookmark
 * screen. shelfWithBook downloads one book with a saved bookmark on page 3. openViewer opens that
 * book from the shelf grid and keeps the start Intent in toViewer, so the viewer's result can be
 * returned with receiveResult. The viewer's views are reached by their order in the content
 * layout, and they report the current page as "page n / total".
 */
package com.brivelin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdflib.MuPDFActivity;
import com.artifex.mupdflib.OutlineActivity;
import com.brivelin.data.BookItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 12 and 13: shelf search and open, outline and bookmarks. */
public class ReadingTest extends AppTestBase {

	/** Opens the shelf with one downloaded book that has a bookmark on page 3. */
	private ShelfSearchActivity shelfWithBook() throws Exception {
		CommonFun.setBaseUrl(app, server.url());
		BookItem bi = EbookTest.book("3", "中国哲学简史");
		bi.addBookmark("3");
		// The download also stores the bookmark, because the whole BookItem goes onto the shelf.
		EbookTest.download(bi);
		return Robolectric.buildActivity(ShelfSearchActivity.class).setup().get();
	}

	private static String text(View row) {
		return ((TextView) row).getText().toString();
	}

	/**
	 * Kept so the viewer's result can be returned to the shelf that started it.
	 */
	private Intent toViewer;

	private Activity openViewer(ShelfSearchActivity shelf) {
		GridView grid = (GridView) shelf.findViewById(R.id.bookshelf);
		grid.performItemClick(null, 0, 0);
		toViewer = nextStarted(shelf);
		return Robolectric.buildActivity(MuPDFActivity.class, toViewer).setup().get();
	}

	/** The viewer stand-in's views in order: file name, page, add-bookmark, outline. */
	private static TextView viewerText(Activity viewer, int index) {
		ViewGroup content = (ViewGroup) viewer.findViewById(android.R.id.content);
		// The views are found by position, so reordering them in the viewer's layout breaks these
		// lookups.
		return (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(index);
	}

	@Test
	public void shelfFiltersOpensTheBookAndSavesBookmarks() throws Exception {
		ShelfSearchActivity shelf = shelfWithBook();
		GridView grid = (GridView) shelf.findViewById(R.id.bookshelf);
		assertEquals(1, grid.getAdapter().getCount());
		// Typing filters the grid at once, without any search button.
		type(shelf, R.id.et_shelf_search_input, "红楼");
		assertEquals(0, grid.getAdapter().getCount());
		type(shelf, R.id.et_shelf_search_input, "哲学");
		assertEquals("中国哲学简史", text(grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_shelf_book)));

		Activity viewer = openViewer(shelf);
		// Opening the book writes a ".pdf" copy beside the ".5cm" download.
		assertTrue(new File(app.getFilesDir(), "中国哲学简史.pdf").length() > 1000);
		assertEquals(Arrays.asList("3"), viewer.getIntent().getStringArrayListExtra("bookmarks"));
		assertEquals("中国哲学简史.pdf", viewerText(viewer, 0).getText().toString());
		assertEquals("page 1 / 6", viewerText(viewer, 1).getText().toString());
		// The add-bookmark view marks the current page, page 1.
		viewerText(viewer, 2).performClick();
		viewer.onBackPressed();
		// A cancelled result with null data must leave the shelf unchanged.
		shelf.onActivityResult(CommonFun.READING_REQUEST_CODE, Activity.RESULT_CANCELED, null);
		Robolectric.buildActivity(ShelfSearchActivity.class).setup().get()
				.onActivityResult(CommonFun.READING_REQUEST_CODE, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
		shadowOf(shelf).receiveResult(toViewer, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());

		ShelfSearchActivity again = Robolectric.buildActivity(ShelfSearchActivity.class).setup().get();
		// The new bookmark is appended after the saved one, which gives ["3", "1"].
		assertEquals(Arrays.asList("3", "1"), CommonFun.loadLocalBooks(again).get(0).getBookmarks());
	}

	@Test
	public void outlineAndBookmarksMoveTheViewer() throws Exception {
		Activity viewer = openViewer(shelfWithBook());
		viewerText(viewer, 3).performClick();
		Intent toOutline = nextStarted(viewer);
		OutlineActivity outline = Robolectric.buildActivity(OutlineActivity.class, toOutline).setup().get();
		ListView lv = (ListView) outline.findViewById(R.id.outline_listview_content);
		assertEquals(5, lv.getAdapter().getCount());
		assertEquals("第一章", text(lv.getAdapter().getView(0, null, lv).findViewById(R.id.outline_item_text)));
		TextView section = (TextView) lv.getAdapter().getView(4, null, lv).findViewById(R.id.outline_item_text);
		assertEquals("　第二节", text(section));
		// Picking an entry finishes the outline screen, and its result moves the viewer to page 6
		// of 6.
		section.performClick();
		assertTrue(outline.isFinishing());
		shadowOf(viewer).receiveResult(toOutline, shadowOf(outline).getResultCode(), shadowOf(outline).getResultIntent());
		assertEquals("page 6 / 6", viewerText(viewer, 1).getText().toString());

		OutlineActivity marks = Robolectric.buildActivity(OutlineActivity.class, toOutline).setup().get();
		// The bookmark button switches the same list to bookmarks, with one row, "第3页", for the
		// saved page 3.
		marks.bookmarkBtnClick(marks.findViewById(R.id.outline_button_bookmark));
		lv = (ListView) marks.findViewById(R.id.outline_listview_content);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("第3页", text(row.findViewById(R.id.bookmark_item_text)));
		row.findViewById(R.id.bookmark_item_text).performClick();
		shadowOf(viewer).receiveResult(toOutline, shadowOf(marks).getResultCode(), shadowOf(marks).getResultIntent());
		assertEquals("page 3 / 6", viewerText(viewer, 1).getText().toString());
	}

	@Test
	public void outlineKeepsItsStateAndRemovesBookmarks() {
		Intent i = new Intent(app, OutlineActivity.class).putExtra("outlines", new ArrayList<Object>())
				.putStringArrayListExtra("bookmarks", new ArrayList<String>(Arrays.asList("2", "5")));
		ActivityController<OutlineActivity> c = Robolectric.buildActivity(OutlineActivity.class, i).setup();
		c.get().bookmarkBtnClick(c.get().findViewById(R.id.outline_button_bookmark));
		// After recreate the bookmark mode remains, still listing both bookmarks.
		c.recreate();
		ListView lv = (ListView) c.get().findViewById(R.id.outline_listview_content);
		assertEquals(2, lv.getAdapter().getCount());
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.button_remove_bookmark).performClick();
		lv = (ListView) c.get().findViewById(R.id.outline_listview_content);
		assertEquals(1, lv.getAdapter().getCount());
		c.get().onBackPressed();
		// Back returns the remaining bookmarks, only "5" after the removal, together with a goto
		// extra of 0.
		assertEquals(Arrays.asList("5"), shadowOf(c.get()).getResultIntent().getStringArrayListExtra("bookmarks"));
		assertEquals(0, shadowOf(c.get()).getResultIntent().getIntExtra("goto", -1));
	}
}
