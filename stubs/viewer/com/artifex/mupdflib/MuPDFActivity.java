/*
 * Stand-in for the PDF viewer activity, a renderer that is not rebuilt here. It draws no page: it
 * reads the page count and the outline of the file in the intent's data with PDFBox, shows the
 * file name and the current page, adds bookmarks, opens OutlineActivity, and hands the bookmarks
 * back to its caller on back.
 */
package com.artifex.mupdflib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

public class MuPDFActivity extends Activity {
	private static final int OUTLINE_REQUEST_CODE = 1;
	/** The result code that OutlineActivity sets on every exit. */
	private static final int OUTLINE_RESULT_CODE = 5;

	private final ArrayList<OutlineItem> outlines = new ArrayList<OutlineItem>();
	private ArrayList<String> bookmarks;
	private int pageCount;
	/** 1-based, as bookmarks and OutlineActivity's "goto" count pages. */
	private int page = 1;
	private TextView pageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File file = new File(getIntent().getData().getPath());
		bookmarks = getIntent().getStringArrayListExtra("bookmarks");
		if (bookmarks == null) {
			bookmarks = new ArrayList<String>();
		}
		try (PDDocument doc = Loader.loadPDF(file)) {
			pageCount = doc.getNumberOfPages();
			if (doc.getDocumentCatalog().getDocumentOutline() != null) {
				readOutline(doc, doc.getDocumentCatalog().getDocumentOutline(), 0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView nameView = new TextView(this);
		nameView.setText(file.getName());
		pageView = new TextView(this);
		Button bookmarkBtn = new Button(this);
		bookmarkBtn.setText("添加书签");
		bookmarkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!bookmarks.contains(String.valueOf(page))) {
					bookmarks.add(String.valueOf(page));
				}
			}
		});
		Button outlineBtn = new Button(this);
		outlineBtn.setText("目录");
		outlineBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MuPDFActivity.this, OutlineActivity.class);
				i.putExtra("outlines", outlines);
				i.putExtra("bookmarks", bookmarks);
				startActivityForResult(i, OUTLINE_REQUEST_CODE);
			}
		});
		layout.addView(nameView);
		layout.addView(pageView);
		layout.addView(bookmarkBtn);
		layout.addView(outlineBtn);
		setContentView(layout);
		showPage();
	}

	private void readOutline(PDDocument doc, PDOutlineNode node, int level) throws IOException {
		for (PDOutlineItem item : node.children()) {
			PDPage target = item.findDestinationPage(doc);
			outlines.add(new OutlineItem(level, item.getTitle(), target == null ? 0 : doc.getPages().indexOf(target)));
			readOutline(doc, item, level + 1);
		}
	}

	private void showPage() {
		pageView.setText("page " + page + " / " + pageCount);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == OUTLINE_REQUEST_CODE && resultCode == OUTLINE_RESULT_CODE && data != null) {
			int target = data.getIntExtra("goto", 0);
			if (target > 0) {
				page = target;
				showPage();
			}
			// An outline tap sends no list; a list that comes back carries removals made there.
			ArrayList<String> marks = data.getStringArrayListExtra("bookmarks");
			if (marks != null) {
				bookmarks = marks;
			}
		}
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		i.putExtra("bookmarks", bookmarks);
		setResult(RESULT_OK, i);
		super.onBackPressed();
	}
}
