/*
 * Shared helpers for a reader app: message and request-code constants, a cached server base
 * address kept in SharedPreferences, blocking HTTP GET calls whose JSON replies are parsed into
 * book or media objects, local bookshelf storage as one JSON string, and file copy plus native
 * decryption. Each request method builds a URL, fetches it through getRequst, parses the reply,
 * then sends one Message whose what names the request and whose obj holds the parse result. Error
 * messages go to the same Handler as separate empty messages, sent before that result message.
 * Apart from requestBookdetails, the request builders read the static baseUrl field directly, so
 * checkBaseUrl, getBaseUrl or setBaseUrl must have filled it first. The shelf is read and
 * rewritten whole by loadLocalBooks, saveBooksToLocal and addBook.
 */
package com.brivelin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.brivelin.data.BookItem;
import com.brivelin.data.DownloadItem;
import com.brivelin.data.DownloadThread;
import com.brivelin.data.MMediaItem;
import com.brivelin.data.PaperBookItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonFun {
	static final boolean DEBUG = false;

	/**
	 * Preference key under which setBaseUrl stores the checked address; IpSettingActivity also
	 * uses it as the name of the result Intent extra.
	 */
	static final String keyBaseUrl = "baseurl";
	// The reader service's address; each caller gives its own fixed address as the default.
	static final String keyReaderUrl = "readerurl";
	/////////////////////////////////////////////////////////////////////////////////////
	// all search requst message id
	/////////////////////////////////////////////////////////////////////////////////////
	static final int MESSAGE_DATA_ERR = -1;
	/**
	 * The error ids are negative, so they stay apart from the request ids below. The values 0 and
	 * 1 are shared by the address-check results and the bookstore ids, so a Handler must know
	 * which family of messages it receives.
	 */
	static final int MESSAGE_NETWORK_ERR = -2;
	static final int BASEURL_CHECKED_RESULT_OK = 1;
	static final int BASEURL_CHECKED_RESULT_ERR = 0;

	

	// bookstore search message id
	static final int BS_MESSAGE_REQUEST_RECOMMEND = 0;
	static final int BS_MESSAGE_REQUEST_SEARCH = 1;

	// bookdetail request message id
	static final int SCAN_MESSAGE_REQUEST_BOOKDETAIL = 2;

	// download message
	public static final int MESSAGE_DOWNLOADING = 3;
	public static final int MESSAGE_DOWNLOADING_SUCCESS = 4;
	public static final int MESSAGE_DOWNLOADING_FAILED = 5;
	
	//multimedia
	public static final int MMEDIA_MESSAGE_REQUEST_MP4 = 6;
	public static final int MMEDIA_MESSAGE_REQUEST_MP3 = 7;
	public static final int MMEDIA_MESSAGE_RECOMMEND_MP3 = 8;
	public static final int MMEDIA_MESSAGE_RECOMMEND_MP4 = 9;
	public static final int MMEDIA_MESSAGE_REQUEST = 10;

	/////////////////////////////////////////////////////////////////////////////////////
	// all activity request code
	/////////////////////////////////////////////////////////////////////////////////////
	static final int SHELFSEARCH_REQUEST_CODE = 1;
	static final int BOOKSTORE_REQUEST_CODE = 2;
	static final int SETTING_REQUEST_CODE = 3;
	static final int SCAN_REQUEST_CODE = 4;
	static final int IPSETTING_REQUEST_CODE = 5;
	static final int BOOKDETAIL_REQUEST_CODE = 6;
	static final int FILE_BROWSER_REQUEST_CODE = 7;
	static final int READING_REQUEST_CODE = 8;
	
	/////////////////////////////////////////////////////////////////////////////////////
	// all activity result code
	/////////////////////////////////////////////////////////////////////////////////////
	static final int SHELFSEARCH_RESULT_CODE = 1;
	static final int BOOKSTORE_RESULT_CODE = 2;
	static final int SETTING_RESULT_CODE = 3;
	static final int SCAN_RESULT_CODE = 4;
	static final int IPSETTING_RESULT_CODE = 5;
	static final int BOOKDETAIL_RESULT_CODE_TOSHELF = 6;
	static final int FILE_BROWSER_RESULT_CODE = 7;
	static final int READING_RESULT_CODE = 8;


	/**
	 * In-memory copy of the base address. It stays null until getBaseUrl finds one in preferences
	 * or setBaseUrl sets it.
	 */
	static private String baseUrl = null;

	/**
	 * Returns at once for a null address; otherwise the probe runs on a new thread, and the
	 * handler gets BASEURL_CHECKED_RESULT_OK or BASEURL_CHECKED_RESULT_ERR on the looper it was
	 * created on.
	 */
	static public void checkBaseUrl(Context context, String baseUrl, Handler handler) {
		if (null == baseUrl) {
			return;
		}
		// The whole address, path included, is lowercased, and this lowercased form is both probed
		// and saved.
		final String url = baseUrl.toLowerCase();
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Probes with an empty keyword search on page 1. Any reply that parses as a JSON
				// object with a currentpage key counts as a working server.
				String urlStr = url + "/app.action?formAction=search&keywords=&currentpage=1&param=bookname";
				String jsonStr = getRequst(urlStr, handler);
				if (jsonStr != null) {
					try {
						JSONObject jsObj = new JSONObject(jsonStr);
						if (jsObj.has("currentpage")) {
							// The address is saved on the worker thread before the OK message is
							// sent, so a handler that calls getBaseUrl on OK sees the new address.
							setBaseUrl(context, url);
							handler.sendEmptyMessage(BASEURL_CHECKED_RESULT_OK);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Reached for an empty reply (non-200 or IOException), unparsable JSON, or JSON
				// without currentpage. After an IOException the handler has already had
				// MESSAGE_NETWORK_ERR, so it receives two messages.
				handler.sendEmptyMessage(BASEURL_CHECKED_RESULT_ERR);
			}
		};
		thread.start();
	}

	/**
	 * Preferences are read only while the cache is null. Once an address is found it is served
	 * from memory, so preference changes made other than through setBaseUrl are not seen.
	 */
	static public String getBaseUrl(Context context) {
		if (CommonFun.baseUrl == null) {
			CommonFun.baseUrl = getShareString(context, keyBaseUrl, null);
		}
		return CommonFun.baseUrl;
	}

	static public void setBaseUrl(Context context, String baseUrl) {
		CommonFun.baseUrl = baseUrl;
		setShareString(context, keyBaseUrl, baseUrl);
	}

	/**
	 * Builds the download URL from the cached field with bid appended unencoded, then hands the
	 * item and handler to a new DownloadThread without waiting for it.
	 */
	static public void download(String bid, String filename, String filesdpath, Handler handler) {

		String filedownloadurl = baseUrl + "/appdownload.action?bookid=" + bid;
		DownloadItem downloaditem = new DownloadItem();
		downloaditem.setDownFileUrl(filedownloadurl);
		downloaditem.setFileName(filename);
		downloaditem.setFileSdPath(filesdpath);
		(new DownloadThread(downloaditem, handler)).start();
	}

	/**
	 * Unlike the other builders it takes the base address as a parameter and adds no '/' before
	 * app.action, so baseUrlStr must end with one. req is appended as is and must already be
	 * encoded key=value pairs. The call blocks the calling thread.
	 */
	static public void requestBookdetails(String baseUrlStr, String req, Handler mHandler) {
		String urlStr = baseUrlStr + "app.action?formAction=detail&" + req;
		String jsonStr = getRequst(urlStr, mHandler);
		Message message = new Message();
		message.what = SCAN_MESSAGE_REQUEST_BOOKDETAIL;
		// Parsing runs on this thread too, so any MESSAGE_DATA_ERR reaches the handler before this
		// message.
		message.obj = parseBookdetailsJson(jsonStr, mHandler);
		mHandler.sendMessage(message);
	}

	/**
	 * Returns null only when the reply is not a JSON object. If a key is missing, the BookItem
	 * already exists, so the caller gets it with the earlier fields set and the rest unset. No
	 * cover image is read here.
	 */
	static private BookItem parseBookdetailsJson(String jsonStr, Handler mHandler) {
		BookItem result = null;
		try {
			JSONObject jsObj = new JSONObject(jsonStr);
			result = new BookItem();
			result.setId(jsObj.getString("id"));
			result.setBookname(jsObj.getString("bookname"));
			result.setPublisher(jsObj.getString("publisher"));
			result.setIsbn(jsObj.getString("isbn"));
			result.setAuthor(jsObj.getString("authors"));
			result.setPubdate(jsObj.getString("pubdate"));
			result.setBrief(jsObj.getString("brief"));
			result.setCcode(jsObj.getString("ccode"));

		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(MESSAGE_DATA_ERR);
		}
		return result;
	}

	/**
	 * Sends BS_MESSAGE_REQUEST_RECOMMEND with a list that is never null. An empty list with no
	 * error message means the reply had no listArray.
	 */
	static public void requestRecommendBooks(Handler mHandler) {
		String urlStr = baseUrl + "/app.action?formAction=recommend";
		String jsonStr = getRequst(urlStr, mHandler);
		Message message = new Message();
		message.what = BS_MESSAGE_REQUEST_RECOMMEND;
		message.obj = parseRecommendBooksJson(jsonStr, mHandler);
		mHandler.sendMessage(message);
	}

	/**
	 * Tag is appended unencoded, so it must be URL-safe, like the bookname value the address probe
	 * uses. keywords is UTF-8 URL-encoded, and page is sent as given.
	 */
	static public void searchBook(int page, String keywords, String Tag, Handler mHandler) {
		String kw = null;
		try {
			kw = URLEncoder.encode(keywords, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			kw = "";
		}
		String urlStr = baseUrl + "/app.action?formAction=search&keywords=" + kw + "&currentpage=" + page + "&param="
		        + Tag;
		String jsonStr = getRequst(urlStr, mHandler);
		Message message = new Message();
		message.what = BS_MESSAGE_REQUEST_SEARCH;

		message.obj = parseSearchBooksJson(jsonStr, mHandler);
		mHandler.sendMessage(message);
	}

	/**
	 * After a bad item the list holds the items before it and MESSAGE_DATA_ERR is sent; the caller
	 * still receives that partial list in the following message.
	 */
	static private ArrayList<BookItem> parseRecommendBooksJson(String jsonStr, Handler mHandler) {
		JSONObject jsObj;
		ArrayList<BookItem> bookList = new ArrayList<BookItem>();

		try {
			jsObj = new JSONObject(jsonStr);
			if (jsObj.has("listArray")) {
				JSONArray jsonArray = jsObj.getJSONArray("listArray");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject objectItem = jsonArray.getJSONObject(i);
					BookItem book = new BookItem();
					book.setId(objectItem.getString("id"));
					book.setBookname(objectItem.getString("bookname"));
					book.setPublisher(objectItem.getString("publisher"));
					book.setIsbn(objectItem.getString("isbn"));
					book.setAuthor(objectItem.getString("authors"));
					book.setPubdate(objectItem.getString("pubdate"));
					book.setBrief(objectItem.getString("brief"));
					book.setCcode(objectItem.getString("ccode"));
					if (objectItem.has("coverimage")) {
						book.setCoverimage(baseUrl + "/upload/" + objectItem.getString("coverimage"));
					} else {
						book.setCoverimage("");
					}
					bookList.add(book);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(MESSAGE_DATA_ERR);
		}

		return bookList;
	}

	/**
	 * allpages and totalCount stay 0 when the reply lacks them, and books stays null when
	 * listArray is absent.
	 */
	static class SearchResult {
		int allpages;
		int totalCount;
		ArrayList<BookItem> books;
	}

	static private SearchResult parseSearchBooksJson(String jsonStr, Handler mHandler) {
		JSONObject jsObj;
		ArrayList<BookItem> bookList = new ArrayList<BookItem>();
		SearchResult result = new SearchResult();
		try {
			jsObj = new JSONObject(jsonStr);
			if (jsObj.has("allpages")) {
				result.allpages = jsObj.getInt("allpages");
			}
			if (jsObj.has("totalCount")) {
				result.totalCount = jsObj.getInt("totalCount");
			}
			if (jsObj.has("listArray")) {
				JSONArray jsonArray = jsObj.getJSONArray("listArray");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject objectItem = jsonArray.getJSONObject(i);
					BookItem book = new BookItem();
					book.setId(objectItem.getString("id"));
					book.setBookname(objectItem.getString("bookname"));
					book.setPublisher(objectItem.getString("publisher"));
					book.setIsbn(objectItem.getString("isbn"));
					book.setAuthor(objectItem.getString("authors"));
					book.setPubdate(objectItem.getString("pubdate"));
					book.setBrief(objectItem.getString("brief"));
					book.setCcode(objectItem.getString("ccode"));
					if (objectItem.has("coverimage")) {
						book.setCoverimage(baseUrl + "/upload/" + objectItem.getString("coverimage"));
					} else {
						book.setCoverimage("");
					}
					bookList.add(book);
				}
				// Assigned only after the loop, so a bad item leaves books null even though
				// earlier items were parsed.
				result.books = bookList;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(MESSAGE_DATA_ERR);
		}
		return result;
	}

	/**
	 * Reads the reader service's paper-book search reply {"flag":"Y","data":[...]}, whose item keys
	 * are PaperBookItem's field names. A bad item gives the items before it. MESSAGE_DATA_ERR is
	 * sent only when a handler is given.
	 */
	static public ArrayList<PaperBookItem> parsePaperBooksJson(String jsonStr, Handler mHandler) {
		ArrayList<PaperBookItem> bookList = new ArrayList<PaperBookItem>();
		try {
			JSONObject jsObj = new JSONObject(jsonStr);
			// Any flag other than "Y", or no flag at all, gives an empty list and no message.
			if ("Y".equals(jsObj.optString("flag"))) {
				JSONArray jsonArray = jsObj.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject objectItem = jsonArray.getJSONObject(i);
					PaperBookItem book = new PaperBookItem();
					book.ztming = objectItem.getString("ztming");
					book.cz1mingcheng = objectItem.getString("cz1mingcheng");
					book.czid1 = objectItem.getString("czid1");
					book.sshao = objectItem.getString("sshao");
					book.levelname = objectItem.getString("levelname");
					book.tiaoma = objectItem.getString("tiaoma");
					book.zrsming = objectItem.getString("zrsming");
					book.cygid1jiancheng = objectItem.getString("cygid1jiancheng");
					book.cygid1 = objectItem.getString("cygid1");
					book.fjming = objectItem.getString("fjming");
					book.ftming = objectItem.getString("ftming");
					book.ztai = objectItem.getString("ztai");
					book.fjhao = objectItem.getString("fjhao");
					book.count = objectItem.getInt("count");
					bookList.add(book);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MESSAGE_DATA_ERR);
			}
		}
		return bookList;
	}

	/**
	 * Returns "" for any status other than 200 without sending a message, so that the parsers
	 * report MESSAGE_DATA_ERR. Only an IOException sends MESSAGE_NETWORK_ERR, and it also returns
	 * "". The body is decoded as UTF-8.
	 */
	static private String getRequst(String urlStr, Handler mHandler) {
		// Starts as "", the value every failure path returns. Parsers therefore get a string that
		// new JSONObject rejects, rather than null.
		String result = "";
		HttpURLConnection urlConnection = null;
		try {
			// Whitespace around the address is dropped before connecting. The request is a plain
			// GET, and no timeout is set here.
			URL url = new URL(urlStr.trim());
			urlConnection = (HttpURLConnection) url.openConnection();
			int code = urlConnection.getResponseCode();
			if (HttpURLConnection.HTTP_OK == code) {
				InputStream iStream = urlConnection.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				while (true) {
					int len = iStream.read(buffer);
					if (-1 == len) {
						break;
					}
					baos.write(buffer, 0, len);
					baos.flush();
				}
				// The bytes are collected whole before decoding, so a multi-byte UTF-8 character
				// split across two 1024-byte reads still decodes correctly.
				result = baos.toString("utf-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(MESSAGE_NETWORK_ERR);
		} finally {
			// disconnect runs on every path, including after an exception.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return result;
	}

	/**
	 * @param key
	 * @param value
	 *            #Function 把key对应的字符串保存 #param
	 *            key 需要保存数据的key，增发性的函数必须对于同一个 key 只有同一个value类型与之对应。即 key为 A 的数据的 类型总为 同一种 int,
	 *            或 value, 或 String 等 #param value 需要保存的数据
	 */
	static public void setShareString(Context context, String key, String value) {
		// Every key shares one private preferences file. commit writes synchronously, and its
		// boolean result is ignored.
		SharedPreferences share = context.getSharedPreferences("wuche", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * @param key
	 * @ return 对应key的数据 或者 默认值defValuer
	 * @ #param defValue 没有找到key对应数据的情况下的返回值, 即默认值
	 */
	static public String getShareString(Context context, String key, String defValue) {
		SharedPreferences share = context.getSharedPreferences("wuche", Context.MODE_PRIVATE);
		return share.getString(key, defValue);
	}

	/**
	 * Reads the {"books":[...]} string written by saveBooksToLocal. Entries with a missing or null
	 * bookname are skipped, a missing id becomes "", and other missing fields become null. A parse
	 * error keeps the books read before it.
	 */
	static public ArrayList<BookItem> loadLocalBooks(Context context) {
		ArrayList<BookItem> booklist = new ArrayList<BookItem>();
		String books = getShareString(context, "books", null);
		if (null == books) {
			return booklist;
		}
		try {
			JSONObject jsonobj = new JSONObject(books);
			JSONArray bookArray = jsonobj.getJSONArray("books");
			for (int i = 0; i < bookArray.length(); i++) {
				BookItem book = new BookItem();
				JSONObject bookitem = bookArray.getJSONObject(i);
				if (!bookitem.isNull("bookname")) {
					book.setId(bookitem.isNull("id") ? "" : bookitem.getString("id"));
					book.setBookname(bookitem.getString("bookname"));
					book.setIsbn(bookitem.isNull("isbn") ? null : bookitem.getString("isbn"));
					book.setAuthor(bookitem.isNull("author") ? null : bookitem.getString("author"));
					book.setPublisher(bookitem.isNull("publisher") ? null : bookitem.getString("publisher"));
					book.setPubdate(bookitem.isNull("pubdate") ? null : bookitem.getString("pubdate"));
					book.setBrief(bookitem.isNull("brief") ? null : bookitem.getString("brief"));
					book.setCcode(bookitem.isNull("ccode") ? null : bookitem.getString("ccode"));
					book.setCoverimage(bookitem.isNull("coverimage") ? null : bookitem.getString("coverimage"));
					// Bookmarks are stored as a JSON array of strings and re-added in their stored
					// order.
					JSONArray marks = bookitem.isNull("bookmarks") ? null : bookitem.getJSONArray("bookmarks");
					for (int j = 0; marks != null && j < marks.length(); j++) {
						book.addBookmark(marks.getString(j));
					}
					booklist.add(book);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return booklist;
	}

	/**
	 * Rewrites the whole shelf under the "books" key in list order. A null list leaves storage
	 * untouched, and a JSONException stores nothing, so the previous shelf is kept.
	 */
	static public void saveBooksToLocal(Context context, ArrayList<BookItem> booklist) {
		if (null == booklist) {
			return;
		}
		JSONObject jsonobj = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < booklist.size(); i++) {
				BookItem book = booklist.get(i);
				JSONObject bookitem = new JSONObject();
				// JSONObject.put with a null value removes the key, so null fields are left out
				// and loadLocalBooks reads them back through isNull; only id comes back as ""
				// instead of null.
				bookitem.put("id", book.getId());
				bookitem.put("bookname", book.getBookname());
				bookitem.put("isbn", book.getIsbn());
				bookitem.put("author", book.getAuthor());
				bookitem.put("publisher", book.getPublisher());
				bookitem.put("pubdate", book.getPubdate());
				bookitem.put("brief", book.getBrief());
				bookitem.put("ccode", book.getCcode());
				bookitem.put("coverimage", book.getCoverimage());
				JSONArray marks = new JSONArray();
				ArrayList<String> bookmarks = book.getBookmarks();
				for (int j = 0; j < bookmarks.size(); j++) {
					marks.put(bookmarks.get(j));
				}
				bookitem.put("bookmarks", marks);
				array.put(i, bookitem);
			}
			jsonobj.put("books", array);
			setShareString(context, "books", jsonobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prepends the book, so the newest comes first; the shelf is loaded and written back whole. No
	 * existing entry for the same book is looked for, so adding a book twice stores it twice.
	 */
	static public void addBook(Context context, BookItem book) {
		ArrayList<BookItem> booklist = null;
		String books = getShareString(context, "books", null);
		if (null == books) {
			booklist = new ArrayList<BookItem>();
			booklist.add(0, book);
		} else {
			booklist = loadLocalBooks(context);
			booklist.add(0, book);
		}
		saveBooksToLocal(context, booklist);
	}
	/**
	 * For example, "/sdcard/books/a.txt" gives "a". Null is returned when there is no '/' or no
	 * '.' after the last '/'.
	 */
	static public String getFileNameFromPath(String path){
		if(null != path && path.length()>0){
			int sep = path.lastIndexOf('/');
			int dep = path.lastIndexOf(".");
			if(-1 != sep && dep > sep){
				return path.substring(sep+1, dep);
			}
		}
		return null;
	}
	/**
	 * Returns false when the source is missing or any exception occurs, and a partly written
	 * destination can remain in that case. The running byte total is printed after each chunk.
	 */
	static public Boolean copyFile(String frompath, String topath){
		try {
			File file = new File(frompath);
			if (!file.exists()) {
				return false;
			}
			int bytesum = 0; //记录复制的文件总大小
			int byteread = 0; // 读取的字节数
			InputStream inStream = new FileInputStream(frompath); 
			FileOutputStream fs = new FileOutputStream(topath);
			byte[] buffer = new byte[1444];
			while ((byteread = inStream.read(buffer)) != -1) {
				bytesum += byteread;
				System.out.println(bytesum);
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			fs.close();
			return true;
		}catch (Exception e) {
			System.out.println("复制文件操作出错");
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * The body is in the FileDecrypt native library loaded by the static block below.
	 */
	static public native boolean decryptFile(String in_filepath, String out_filepath);

	static {
		// Runs when the class is initialised, so the first call into CommonFun throws
		// UnsatisfiedLinkError if the library is absent. Compile-time constants such as the
		// message ids are inlined and do not trigger it.
		System.loadLibrary("FileDecrypt");
	}

	/**
	 * With null keywords this lists music or video by page; for example, page 2 of music gives
	 * "/app.action?formAction=music&currentpage=2". Otherwise it adds the encoded keywords. Either
	 * way the reply goes out as MMEDIA_MESSAGE_REQUEST, the same id that requestMp3 and requestMp4
	 * use.
	 */
	static public void requestMedia(int m_page, String m_keywords, Boolean m_ismusic, Handler mHandler) {
		
		String kw = null;
		String urlStr=null;
		if(m_keywords==null){
			if(m_ismusic){
				urlStr = baseUrl + "/app.action?formAction=music&currentpage=" + m_page;
			}else{
				urlStr = baseUrl + "/app.action?formAction=video&currentpage=" + m_page;
			}
		}else{
			try{
				kw = URLEncoder.encode(m_keywords, "utf-8");
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}
			if(m_ismusic){
				urlStr = baseUrl + "/app.action?formAction=music&keywords=" + kw 
						+ "&currentpage=" + m_page;
			}else{
				urlStr = baseUrl + "/app.action?formAction=video&keywords=" + kw 
						+ "&currentpage=" + m_page;
			}
			
		}
		String jsonStr = getRequst(urlStr, mHandler);
		Message message = new Message();
		message.what = MMEDIA_MESSAGE_REQUEST;
		message.obj = parseMMediaJson(jsonStr,mHandler);
		mHandler.sendMessage(message);
	}
	
	/**
	 * Fetches page 1 of the music list. The two recommend methods differ from requestMp3(1) and
	 * requestMp4(1) only in their message id.
	 */
	static public void requestRecommendMp3(Handler mHandler){
		String urlStr = baseUrl + "/app.action?formAction=music&currentpage=1";
		String jsonStr = getRequst(urlStr, mHandler);
		Message message = new Message();
		message.what = MMEDIA_MESSAGE_RECOMMEND_MP3;
		message.obj = parseMMediaJson(jsonStr,mHandler);
		mHandler.sendMessage(message);
	}
	
	static public void requestRecommendMp4(Handler mHandler){
		String urlStr = baseUrl + "/app.action?formAction=video&currentpage=1";
		String jsonStr = getRequst(urlStr, mHandler);
		Message message = new Message();
		message.what = MMEDIA_MESSAGE_RECOMMEND_MP4;
		message.obj = parseMMediaJson(jsonStr,mHandler);
		mHandler.sendMessage(message);
	}
	static public void requestMp4(int m_page, Handler mHandler){
		String urlStr = baseUrl + "/app.action?formAction=video&currentpage=" + m_page;
		String jsonStr = getRequst(urlStr, mHandler);
		Message message = new Message();
		message.what = MMEDIA_MESSAGE_REQUEST;
		message.obj = parseMMediaJson(jsonStr,mHandler);
		mHandler.sendMessage(message);
	}
	static public void requestMp3(int m_page, Handler mHandler){
		System.out.println("------------------requestMp31-------------------");
		String urlStr = baseUrl + "/app.action?formAction=music&currentpage=" + m_page;
		String jsonStr = getRequst(urlStr, mHandler);
		Message message = new Message();
		message.what = MMEDIA_MESSAGE_REQUEST;
		message.obj = parseMMediaJson(jsonStr, mHandler);
		mHandler.sendMessage(message);
		System.out.println("------------------requestMp32-------------------");
	}
	/**
	 * Uses the same URL as requestMedia with keywords for video, but replies with
	 * MMEDIA_MESSAGE_REQUEST_MP4, so the handler can tell a search from a plain listing.
	 */
	static public void searchMp4(int m_page, String m_key, Handler mHandler){
		String kw = null;
		try {
			kw = URLEncoder.encode(m_key, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			kw = "";
		}
		String urlStr = baseUrl + "/app.action?formAction=video&keywords=" + kw + "&currentpage=" + m_page;
		String jsonStr = getRequst(urlStr, mHandler);
		Message message = new Message();
		message.what = MMEDIA_MESSAGE_REQUEST_MP4;
		message.obj = parseMMediaJson(jsonStr, mHandler);
		mHandler.sendMessage(message);
	}
	static public void searchMp3(int m_page, String m_key, Handler mHandler){
		String kw = null;
		try {
			kw = URLEncoder.encode(m_key, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			kw = "";
		}
		String urlStr = baseUrl + "/app.action?formAction=music&keywords=" + kw + "&currentpage=" + m_page;
		String jsonStr = getRequst(urlStr, mHandler);
		Message message = new Message();
		message.what = MMEDIA_MESSAGE_REQUEST_MP3;
		message.obj = parseMMediaJson(jsonStr, mHandler);
		mHandler.sendMessage(message);
	}
	/**
	 * All five counts and "result" are required. After a failure null is returned, so msg.obj is
	 * null, and MESSAGE_DATA_ERR is sent first.
	 */
	private static MMediaItem parseMMediaJson(String jsonStr, Handler mHandler) {
		
		MMediaItem result = new MMediaItem();
		System.out.println("------------------parseMMediaJson1-------------------");
		try {
			JSONObject jsObj = new JSONObject(jsonStr);
			result.page = jsObj.getInt("currentPageNo");
			result.pageSize = jsObj.getInt("pageSize");
			result.start = jsObj.getInt("start");
			result.totalCount = jsObj.getInt("totalCount");
			result.totalPageCount = jsObj.getInt("totalPageCount");
			JSONArray resultArray = jsObj.getJSONArray("result");
			for(int i=0; i<resultArray.length(); i++){
				result.result.add(resultArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(MESSAGE_DATA_ERR);
			result = null;
		}
		System.out.println("------------------parseMMediaJson2-------------------");
		return result;
	}
	
}
