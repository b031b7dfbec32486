/*
 * Robolectric tests that drive the e-book shelf, address screen, bookstore, detail and download
 * against the local server started in AppTestBase. Each test first sets the cached base address,
 * either the server, a bad path or DEAD_URL, and then builds activities and clicks their views. It
 * then spins the main looper with waitFor or waitForToast until the background replies land.
 * Robolectric does not run the activity stack, so results between screens are handed over by hand
 * with receiveResult. ReadingTest reuses book and download to put a book on the shelf.
 */
package com.brivelin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivelin.data.BookItem;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs 7 to 11 and 16: the e-book shelf, server address, bookstore, book detail and download. */
public class EbookTest extends AppTestBase {

	/**
	 * Only the id and name vary, and the id picks the file on the server. Id "3" downloads, while
	 * failedDownloadLeavesNothing uses "999" to get a failure.
	 */
	static BookItem book(String id, String name) {
		BookItem bi = new BookItem();
		bi.setId(id);
		bi.setBookname(name);
		bi.setAuthor("作者");
		bi.setPublisher("中华书局");
		bi.setPubdate("2016-05");
		bi.setIsbn("9787101103035");
		return bi;
	}

	static BookDetailActivity detail(BookItem bi) {
		// The book travels as the "BookItem" extra, which is how the detail screen receives it.
		// setup() runs create, start and resume, so the views are ready on return.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("BookItem", bi);
		return Robolectric.buildActivity(BookDetailActivity.class, i).setup().get();
	}

	/** Downloads the book through its detail screen, as the bookstore does. */
	static void download(BookItem bi) throws Exception {
		// It returns only after the success toast. By then the file is in filesDir and the book is
		// in the local list, as detailDownloadsOnceToTheShelf checks.
		detail(bi).findViewById(R.id.btn_bookdetail_download).performClick();
		waitForToast("下载成功");
	}

	static String startedClass(Activity a) {
		// nextStarted pops the next queued start, so each call consumes one Intent and successive
		// calls check successive clicks.
		return nextStarted(a).getComponent().getClassName();
	}

	@Test
	public void shelfOpensItsScreens() {
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		// The third tab opens the e-book shelf.
		main.tab3Clicked(null);
		assertEquals(MainActivity.class.getName(), startedClass(main));

		MainActivity shelf = Robolectric.buildActivity(MainActivity.class).setup().get();
		shelf.shelfSearchBtnAction(null);
		assertEquals(ShelfSearchActivity.class.getName(), startedClass(shelf));
		// setUpServer cleared the cached address, so the bookstore button falls through to the
		// address screen.
		shelf.bookStoreBtnAction(null);
		assertEquals(IpSettingActivity.class.getName(), startedClass(shelf));
		shelf.mediaBtnAction(null);
		assertEquals(MMediaActivity.class.getName(), startedClass(shelf));
		shelf.ipSettingBtnAction(null);
		assertEquals(IpSettingActivity.class.getName(), startedClass(shelf));

		// Once an address is cached, the same button opens the bookstore directly.
		CommonFun.setBaseUrl(app, server.url());
		shelf.bookStoreBtnAction(null);
		assertEquals(BookStoreActivity.class.getName(), startedClass(shelf));
	}

	@Test
	public void serverAddressIsCheckedSavedAndLeadsToTheBookstore() throws Exception {
		MainActivity shelf = Robolectric.buildActivity(MainActivity.class).setup().get();
		shelf.bookStoreBtnAction(null);
		Intent toSetting = nextStarted(shelf);
		IpSettingActivity setting = Robolectric.buildActivity(IpSettingActivity.class, toSetting).setup().get();
		// With nothing checked yet, "go to bookstore" leaves the screen open.
		setting.gotoBookStoreBtnAction(null);
		assertFalse(setting.isFinishing());

		type(setting, R.id.et_ipsetting_address, server.url());
		setting.saveAndTestBtnAction(null);
		waitForToast("保存成功");
		// The address reaches keyBaseUrl only after its check succeeds.
		assertEquals(server.url(), CommonFun.getShareString(app, CommonFun.keyBaseUrl, null));
		setting.gotoBookStoreBtnAction(null);
		assertTrue(setting.isFinishing());
		assertEquals(CommonFun.IPSETTING_RESULT_CODE, shadowOf(setting).getResultCode());

		// The result is fed to the shelf's onActivityResult, and IPSETTING_RESULT_CODE makes it
		// call bookStoreBtnAction again.
		shadowOf(shelf).receiveResult(toSetting, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		assertEquals(BookStoreActivity.class.getName(), startedClass(shelf));
	}

	@Test
	public void badServerAddressesAreRefused() throws Exception {
		IpSettingActivity setting = Robolectric.buildActivity(IpSettingActivity.class).setup().get();
		// A non-http scheme is refused by the format check.
		type(setting, R.id.et_ipsetting_address, "ftp://127.0.0.1");
		setting.saveAndTestBtnAction(null);
		waitForToast("请输入正确url地址");
		// Nothing listens on DEAD_URL, so the check fails and keyBaseUrl stays unset.
		type(setting, R.id.et_ipsetting_address, DEAD_URL);
		setting.saveAndTestBtnAction(null);
		waitForToast("检测失败，请检查是否填写有误");
		assertNull(CommonFun.getShareString(app, CommonFun.keyBaseUrl, null));
		setting.gotoBookStoreBtnAction(null);
		assertFalse(setting.isFinishing());
	}

	@Test
	public void bookstoreRecommendsSearchesAndOpensDetails() throws Exception {
		CommonFun.setBaseUrl(app, server.url());
		BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
		final ListView lv = (ListView) store.findViewById(R.id.bookstore_lv_books);
		// The opening recommendation list has five books.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5);
		// Rows are laid out so getChildAt returns real row views.
		shadowOf(lv).populateItems();
		final ImageView cover = (ImageView) lv.getChildAt(0).findViewById(R.id.iv_booklist_cover);
		// The cover arrives later from a background load, so the test waits for it.
		waitFor(() -> cover.getDrawable() != null);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertEquals("中国书法艺术", ((BookItem) nextStarted(store).getSerializableExtra("BookItem")).getBookname());

		type(store, R.id.et_bookstore_searchinput, "中国");
		store.searchBtnAction(null);
		// A keyword search lists 12 rows: the header at 0, the first ten of the 12 matches, and
		// the load-more row at 11.
		waitFor(() -> lv.getAdapter().getCount() == 12);
		assertEquals("检索到 12 本相关图书", ((TextView) lv.getAdapter().getView(0, null, lv)).getText().toString());
		// Clicking the header row starts nothing.
		lv.performItemClick(null, 0, 0);
		assertNull(nextStarted(store));
		// A bad path makes the load-more request fail, so the error toast appears and the
		// load-more text shows again for a retry.
		CommonFun.setBaseUrl(app, server.url() + "/none");
		lv.performItemClick(null, 11, 11);
		waitForToast("数据错误");
		final View more = lv.getAdapter().getView(11, null, lv).findViewById(R.id.tv_bookstore_loadmore);
		waitFor(() -> more.getVisibility() == View.VISIBLE);
		CommonFun.setBaseUrl(app, server.url());
		lv.performItemClick(null, 11, 11);
		// The retry appends the last two matches and drops the load-more row: header plus 12 books
		// gives 13.
		waitFor(() -> lv.getAdapter().getCount() == 13);
		lv.performItemClick(null, 12, 12);
		assertTrue(((BookItem) nextStarted(store).getSerializableExtra("BookItem")).getBookname().contains("中国"));

		store.findViewById(R.id.bs_rb_publisher).performClick();
		type(store, R.id.et_bookstore_searchinput, "中华书局");
		store.searchBtnAction(null);
		// The publisher search finds three books, and the header row makes four.
		waitFor(() -> lv.getAdapter().getCount() == 3 + 1);
	}

	@Test
	public void bookstoreShowsNetworkErrors() throws Exception {
		// With an unreachable address, the bookstore's first request ends in the network-error
		// toast.
		CommonFun.setBaseUrl(app, DEAD_URL);
		Robolectric.buildActivity(BookStoreActivity.class).setup();
		waitForToast("网络错误");
	}

	@Test
	public void detailDownloadsOnceToTheShelf() throws Exception {
		CommonFun.setBaseUrl(app, server.url());
		BookItem bi = book("3", "中国哲学简史");
		BookDetailActivity a = detail(bi);
		assertEquals("中国哲学简史", ((TextView) a.findViewById(R.id.tv_bookdetail_bookname)).getText().toString());
		assertEquals("出版社:中华书局", ((TextView) a.findViewById(R.id.tv_bookdetail_publisher)).getText().toString());
		a.findViewById(R.id.btn_bookdetail_download).performClick();
		waitForToast("下载成功");
		// The download is saved as the book name plus ".5cm" under filesDir.
		File file = new File(app.getFilesDir(), "中国哲学简史.5cm");
		assertTrue(file.length() > 1000);
		// The progress bar's maximum is set to the file's byte length.
		assertEquals(file.length(), ((ProgressBar) a.findViewById(R.id.pb_bookdetail_download_progress)).getMax());
		assertEquals("下载成功!", ((TextView) a.findViewById(R.id.tv_bookdetail_download_info)).getText().toString());
		ArrayList<BookItem> shelf = CommonFun.loadLocalBooks(app);
		assertEquals(1, shelf.size());
		assertEquals("3", shelf.get(0).getId());

		// A second click finds the id already on the shelf, so no entry is added.
		a.findViewById(R.id.btn_bookdetail_download).performClick();
		waitForToast("书架中已经有该书了");
		assertEquals(1, CommonFun.loadLocalBooks(app).size());
	}

	@Test
	public void failedDownloadLeavesNothing() throws Exception {
		CommonFun.setBaseUrl(app, server.url());
		BookDetailActivity a = detail(book("999", "不存在"));
		a.findViewById(R.id.btn_bookdetail_download).performClick();
		waitForToast("下载失败");
		// A failed download leaves no partial file and re-enables the button for another try.
		assertFalse(new File(app.getFilesDir(), "不存在.5cm").exists());
		assertTrue(a.findViewById(R.id.btn_bookdetail_download).isEnabled());
		assertTrue(CommonFun.loadLocalBooks(app).isEmpty());
	}

	@Test
	public void backToShelfClosesTheBookstoreToo() throws Exception {
		CommonFun.setBaseUrl(app, server.url());
		BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
		final ListView lv = (ListView) store.findViewById(R.id.bookstore_lv_books);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		lv.performItemClick(null, 0, 0);
		Intent toDetail = nextStarted(store);
		BookDetailActivity a = Robolectric.buildActivity(BookDetailActivity.class, toDetail).setup().get();
		a.backshelfBtnAction(null);
		assertTrue(a.isFinishing());
		shadowOf(store).receiveResult(toDetail, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		// "Back to shelf" finishes the detail screen with a result that makes the bookstore finish
		// too.
		assertTrue(store.isFinishing());
	}

	@Test
	public void readOnlineLoadsTheViewer() {
		CommonFun.setBaseUrl(app, server.url());
		BookDetailActivity a = detail(book("3", "中国哲学简史"));
		a.findViewById(R.id.btn_bookdetail_readonline).performClick();
		ReadOnlineActivity r = Robolectric.buildActivity(ReadOnlineActivity.class, nextStarted(a)).setup().get();
		WebView wv = (WebView) r.findViewById(R.id.read_online_content);
		// The online viewer page is the base address plus the viewer action and the book id.
		assertEquals(server.url() + "/bookWeb.action?formAction=viewer&id=3", shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void bookDetailsByRequest() throws Exception {
		final ArrayList<Message> got = new ArrayList<Message>();
		final Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) copies the message, because the looper recycles the original
				// after handleMessage returns.
				got.add(Message.obtain(msg));
			}
		};
		// requestBookdetails blocks on the network, so it runs off the main thread and reports
		// through the handler.
		new Thread(() -> CommonFun.requestBookdetails(server.url() + "/", "isbn=9787101107073", h)).start();
		waitFor(() -> !got.isEmpty());
		assertEquals(CommonFun.SCAN_MESSAGE_REQUEST_BOOKDETAIL, got.get(0).what);
		BookItem bi = (BookItem) got.get(0).obj;
		assertEquals("7", bi.getId());
		assertEquals("中国传统节日", bi.getBookname());
		assertEquals("中华书局", bi.getPublisher());

		got.clear();
		new Thread(() -> CommonFun.requestBookdetails(DEAD_URL + "/", "isbn=1", h)).start();
		// Against a dead address three messages arrive. The last one uses the book-detail code
		// with a null object.
		waitFor(() -> got.size() == 3);
		assertEquals(CommonFun.SCAN_MESSAGE_REQUEST_BOOKDETAIL, got.get(2).what);
		assertNull(got.get(2).obj);
	}

	@Test
	public void downloadWithoutALengthSucceeds() throws Exception {
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", ex -> {
			byte[] body = new URL(server.url() + ex.getRequestURI()).openStream().readAllBytes();
			// A length of 0 tells the JDK HttpServer to send a chunked body, so the reply has no
			// Content-Length.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(body);
			ex.close();
		});
		chunked.start();
		// Port 0 asked for a free port, which is read back here.
		CommonFun.setBaseUrl(app, "http://127.0.0.1:" + chunked.getAddress().getPort());
		download(book("3", "中国哲学简史"));
		chunked.stop(0);
		assertTrue(new File(app.getFilesDir(), "中国哲学简史.5cm").length() > 1000);
	}
}
