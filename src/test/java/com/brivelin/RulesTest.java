/*
 * Tests CommonFun's reply parsers, its local book list and Fragment2's paging footer. The private
 * parsers are called by reflection with a handler that records each message's what code. The main
 * looper must be idled before those codes are read. Each test checks both what a parser returns
 * and which messages it sent.
 */
package com.brivelin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.brivelin.data.BookItem;
import com.brivelin.data.PaperBookItem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules that the jobs rest on: reply parsing, the local book list and paging. */
public class RulesTest extends AppTestBase {
	/**
	 * Holds the what code of each message the handler receives, in arrival order. The tests expect
	 * a -1 for each reply a parser rejects.
	 */
	private final ArrayList<Integer> sent = new ArrayList<Integer>();
	/**
	 * The handler is on the main looper, so its messages are only queued until a test idles that
	 * looper. Nothing reaches sent before then.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			sent.add(msg.what);
		}
	};

	/**
	 * Looks up a static parser by name with the (String, Handler) signature and makes it callable
	 * despite being private. It passes the JSON and the recording handler. It then idles the
	 * looper so any message the parser sent is already in sent when the result comes back.
	 */
	private Object parse(String parser, String json) throws Exception {
		Method m = CommonFun.class.getDeclaredMethod(parser, String.class, Handler.class);
		m.setAccessible(true);
		Object result = m.invoke(null, json, handler);
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	/**
	 * A book reply with all eight plain book fields but no coverimage.
	 */
	private static final String GOOD = "{\"id\":\"1\",\"bookname\":\"a\",\"publisher\":\"p\",\"isbn\":\"i\",\"authors\":\"w\","
			+ "\"pubdate\":\"d\",\"brief\":\"b\",\"ccode\":\"c\"}";

	/**
	 * The list reply has one complete entry and one holding only an id. Search keeps allpages (3)
	 * but gives null books. Recommend keeps just the complete entry, with an empty cover. After
	 * all six parses, sent must hold exactly five messages, each -1.
	 */
	@Test
	public void badRepliesGiveWhatParsedAndReportDataErrors() throws Exception {
		CommonFun.setBaseUrl(app, "http://h:1234");
		String list = "{\"allpages\":3,\"listArray\":[" + GOOD + ",{\"id\":\"2\"}]}";
		CommonFun.SearchResult sr = (CommonFun.SearchResult) parse("parseSearchBooksJson", list);
		assertEquals(3, sr.allpages);
		assertNull(sr.books);
		ArrayList<?> recommended = (ArrayList<?>) parse("parseRecommendBooksJson", list);
		assertEquals(1, recommended.size());
		assertEquals("", ((BookItem) recommended.get(0)).getCoverimage());
		ArrayList<?> covered = (ArrayList<?>) parse("parseRecommendBooksJson",
				"{\"listArray\":[" + GOOD.replace("}", ",\"coverimage\":\"1.png\"}") + "]}");
		assertEquals("http://h:1234/upload/1.png", ((BookItem) covered.get(0)).getCoverimage());
		BookItem partial = (BookItem) parse("parseBookdetailsJson", "{\"id\":\"7\",\"bookname\":\"x\"}");
		assertEquals("x", partial.getBookname());
		assertNull(partial.getPublisher());
		assertNull(parse("parseBookdetailsJson", "<html>"));
		assertNull(parse("parseMMediaJson", "{\"currentPageNo\":2}"));
		assertEquals(Arrays.asList(-1, -1, -1, -1, -1), sent);
	}

	/**
	 * The paper book parser is public and is called directly, with or without a handler. So the
	 * looper is idled by hand before sent is checked.
	 */
	@Test
	public void paperBookRepliesNeverThrow() throws Exception {
		String item = "{\"ztming\":\"t\",\"cz1mingcheng\":\"\",\"czid1\":\"\",\"sshao\":\"\",\"levelname\":\"\",\"tiaoma\":\"b\","
				+ "\"zrsming\":\"\",\"cygid1jiancheng\":\"\",\"cygid1\":\"\",\"fjming\":\"\",\"ftming\":\"\",\"ztai\":\"\","
				+ "\"fjhao\":\"\",\"count\":12}";
		// With a null handler, the well-formed reply still parses. The empty object is dropped
		// rather than throwing, and count 12 is kept.
		ArrayList<PaperBookItem> items = CommonFun.parsePaperBooksJson("{\"flag\":\"Y\",\"data\":[" + item + ",{}]}", null);
		assertEquals(1, items.size());
		assertEquals(12, items.get(0).count);
		// A reply flagged N and a reply that is not JSON both give an empty list, not null.
		// Together they send a single -1.
		assertTrue(CommonFun.parsePaperBooksJson("{\"flag\":\"N\"}", handler).isEmpty());
		assertTrue(CommonFun.parsePaperBooksJson("not json", handler).isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(-1), sent);
	}

	/**
	 * Loading lists the newest book first, so "乙" is at 0. The bookmark "4" and the null publisher
	 * survive the save and load round trip.
	 */
	@Test
	public void localBooksKeepBookmarksAndSkipNamelessEntries() {
		BookItem a = EbookTest.book("1", "甲");
		a.setPublisher(null);
		a.addBookmark("4");
		CommonFun.addBook(app, a);
		CommonFun.addBook(app, EbookTest.book("2", "乙"));
		ArrayList<BookItem> books = CommonFun.loadLocalBooks(app);
		assertEquals("乙", books.get(0).getBookname());
		assertEquals(Arrays.asList("4"), books.get(1).getBookmarks());
		assertNull(books.get(1).getPublisher());
		assertTrue(books.get(0).getBookmarks().isEmpty());

		// After one book loses its bookmark list and the other its name, only one book loads back.
		// The nameless one is skipped, and the one with a null bookmark list still loads. Saving
		// null leaves the stored list as it was.
		books.get(0).setBookmark(null);
		books.get(1).setBookname(null);
		CommonFun.saveBooksToLocal(app, books);
		assertEquals(1, CommonFun.loadLocalBooks(app).size());
		CommonFun.saveBooksToLocal(app, null);
		assertEquals(1, CommonFun.loadLocalBooks(app).size());
	}

	/**
	 * count carries the total hit count on every item. With 10 hits no footer is added, 11 hits
	 * add one, and an empty result removes it. prepareSearch runs before each fillUI, as a new
	 * search would.
	 */
	@Test
	public void paperSearchPagesFromTheHitCount() {
		NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		Fragment2 f2 = (Fragment2) a.getSupportFragmentManager().findFragmentById(R.id.fragment2);
		ListView lv = (ListView) a.findViewById(R.id.f2_lv_result);
		PaperBookItem item = new PaperBookItem();
		item.count = 10;
		f2.prepareSearch();
		f2.fillUI(new ArrayList<PaperBookItem>(Arrays.asList(item)));
		assertEquals(0, lv.getFooterViewsCount());
		item.count = 11;
		f2.prepareSearch();
		f2.fillUI(new ArrayList<PaperBookItem>(Arrays.asList(item)));
		assertEquals(1, lv.getFooterViewsCount());
		f2.prepareSearch();
		f2.fillUI(new ArrayList<PaperBookItem>());
		assertEquals(0, lv.getFooterViewsCount());
	}
}
