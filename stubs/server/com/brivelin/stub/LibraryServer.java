// A stand-in for the library's e-book server and its reader service, which these machines lack.
// It serves the data files in stubs/data over HTTP on 127.0.0.1, for the tests and the start runner.
// Downloads are enciphered with the stand-in cipher (every byte XOR 0x5A) that the stand-in
// native library stubs/native/FileDecrypt.c undoes.
package com.brivelin.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryServer {
	/** The stand-in cipher's key: every byte of a download is XORed with it. */
	public static final int KEY = 0x5A;
	private static final int PAGE = 10;
	private static final String[] BOOK_KEYS = {"id", "bookname", "publisher", "isbn", "authors", "pubdate", "brief", "ccode"};
	private static final String[] PAPER_KEYS = {"ztming", "cz1mingcheng", "czid1", "sshao", "levelname", "tiaoma", "zrsming",
			"cygid1jiancheng", "cygid1", "fjming", "ftming", "ztai", "fjhao"};

	private final Path data = Paths.get("stubs", "data");
	private final List<JSONObject> books;
	private final List<JSONObject> readers;
	private final List<JSONObject> paper;
	private final JSONObject media;
	private final Map<String, byte[]> pdfs = new ConcurrentHashMap<>();
	private HttpServer server;
	private ExecutorService pool;

	private LibraryServer() throws Exception {
		books = list("books.json");
		readers = list("readers.json");
		paper = list("paperbooks.json");
		media = new JSONObject(read("media.json"));
	}

	public static LibraryServer start() throws Exception {
		LibraryServer s = new LibraryServer();
		Random random = new Random();
		for (int tries = 0; s.server == null; tries++) {
			try {
				s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 2000 + random.nextInt(8000)), 0);
			} catch (BindException e) {
				if (tries > 500) {
					throw e;
				}
			}
		}
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "LibraryServer");
			t.setDaemon(true);
			return t;
		});
		s.server.setExecutor(s.pool);
		s.server.createContext("/", s::serve);
		s.server.start();
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
	}

	private List<JSONObject> list(String name) throws Exception {
		JSONArray a = new JSONArray(read(name));
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			out.add(a.getJSONObject(i));
		}
		return out;
	}

	private void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			if (path.equals("/app.action")) {
				app(ex, q);
			} else if (path.equals("/appdownload.action")) {
				JSONObject b = find(books, "id", q.get("bookid"));
				if (b == null) {
					notFound(ex);
					return;
				}
				byte[] pdf = pdfs.computeIfAbsent(b.getString("id"), LibraryServer::pdf);
				byte[] out = new byte[pdf.length];
				for (int i = 0; i < pdf.length; i++) {
					out[i] = (byte) (pdf[i] ^ KEY);
				}
				send(ex, "application/octet-stream", out);
			} else if (path.equals("/bookWeb.action") && "viewer".equals(q.get("formAction"))) {
				JSONObject b = find(books, "id", q.get("id"));
				if (b == null) {
					notFound(ex);
					return;
				}
				String name = html(b.getString("bookname"));
				send(ex, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name
						+ "</title></head><body><h1>" + name + "</h1><p>" + html(b.getString("brief"))
						+ "</p></body></html>").getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/upload/")) {
				String name = path.substring("/upload/".length());
				Path file = data.resolve("upload").resolve(name);
				if (!Files.isRegularFile(file)) {
					notFound(ex);
					return;
				}
				send(ex, "image/png", Files.readAllBytes(file));
			} else if (path.startsWith("/cslinks/rest/")) {
				reader(ex, path.substring("/cslinks/rest/".length()), q);
			} else {
				notFound(ex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException ignored) {
				// the headers were already sent
			}
		} finally {
			ex.close();
		}
	}

	/** The e-book server's /app.action. */
	private void app(HttpExchange ex, Map<String, String> q) throws Exception {
		String action = q.getOrDefault("formAction", "");
		String kw = q.getOrDefault("keywords", "");
		int page = number(q.get("currentpage"), 1);
		JSONObject r = new JSONObject();
		if (action.equals("search")) {
			String field = q.getOrDefault("param", "bookname");
			if (!field.equals("publisher") && !field.equals("isbn")) {
				field = "bookname";
			}
			List<JSONObject> hits = new ArrayList<>();
			for (JSONObject b : books) {
				if (b.optString(field).contains(kw)) {
					hits.add(b);
				}
			}
			JSONArray list = new JSONArray();
			for (JSONObject b : slice(hits, page, PAGE)) {
				list.put(book(b));
			}
			r.put("currentpage", page);
			r.put("allpages", pages(hits.size(), PAGE));
			r.put("totalCount", hits.size());
			r.put("listArray", list);
		} else if (action.equals("recommend")) {
			JSONArray list = new JSONArray();
			for (JSONObject b : books) {
				if (b.optBoolean("recommend")) {
					list.put(book(b));
				}
			}
			r.put("listArray", list);
		} else if (action.equals("detail")) {
			JSONObject b = null;
			for (String f : new String[] {"id", "bookname", "isbn", "publisher"}) {
				if (q.containsKey(f)) {
					b = find(books, f, q.get(f));
					break;
				}
			}
			if (b == null) {
				notFound(ex);
				return;
			}
			r = book(b);
		} else if (action.equals("music") || action.equals("video")) {
			JSONArray all = media.getJSONArray(action);
			List<String> hits = new ArrayList<>();
			for (int i = 0; i < all.length(); i++) {
				if (all.getString(i).contains(kw)) {
					hits.add(all.getString(i));
				}
			}
			r.put("currentPageNo", page);
			r.put("pageSize", PAGE);
			r.put("start", (page - 1) * PAGE);
			r.put("totalCount", hits.size());
			r.put("totalPageCount", pages(hits.size(), PAGE));
			r.put("result", new JSONArray(slice(hits, page, PAGE)));
		} else {
			notFound(ex);
			return;
		}
		json(ex, r);
	}

	/** The reader service under /cslinks/rest/. */
	private void reader(HttpExchange ex, String name, Map<String, String> q) throws Exception {
		JSONObject r = new JSONObject();
		JSONObject reader = find(readers, "barcode", q.get("readerBarcode"));
		if (name.equals("app_bindingReader")) {
			boolean ok = reader != null && reader.getString("password").equals(q.get("readerPwd"));
			r.put("flag", ok ? "Y" : "N");
		} else if (name.equals("app_getBorrowBookHistory")) {
			r.put("flag", reader == null ? "N" : "Y");
			if (reader != null) {
				r.put("data", reader.getJSONArray("loans"));
			}
		} else if (name.equals("app_bookJianSuo")) {
			String kw = q.getOrDefault("content", "");
			List<JSONObject> hits = new ArrayList<>();
			for (JSONObject p : paper) {
				for (String k : PAPER_KEYS) {
					if (p.optString(k).contains(kw)) {
						hits.add(p);
						break;
					}
				}
			}
			JSONArray list = new JSONArray();
			for (JSONObject p : slice(hits, number(q.get("page"), 1), number(q.get("num"), PAGE))) {
				JSONObject item = new JSONObject();
				for (String k : PAPER_KEYS) {
					item.put(k, p.optString(k));
				}
				item.put("count", hits.size());
				list.put(item);
			}
			r.put("flag", "Y");
			r.put("data", list);
		} else {
			notFound(ex);
			return;
		}
		json(ex, r);
	}

	/** A book as the e-book server sends it: without the recommend flag. */
	private static JSONObject book(JSONObject b) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : BOOK_KEYS) {
			o.put(k, b.optString(k));
		}
		if (b.has("coverimage")) {
			o.put("coverimage", b.getString("coverimage"));
		}
		return o;
	}

	/** A six-page PDF with a two-level outline, made once per book. */
	private static byte[] pdf(String id) {
		try (PDDocument doc = new PDDocument()) {
			PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
			for (int p = 1; p <= 6; p++) {
				PDPage page = new PDPage();
				doc.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					cs.beginText();
					cs.setFont(font, 24);
					cs.newLineAtOffset(72, 700);
					cs.showText("Book " + id + " - page " + p);
					cs.endText();
				}
			}
			PDDocumentOutline outline = new PDDocumentOutline();
			doc.getDocumentCatalog().setDocumentOutline(outline);
			PDOutlineItem one = item(doc, "第一章", 1);
			one.addLast(item(doc, "第一节", 2));
			outline.addLast(one);
			PDOutlineItem two = item(doc, "第二章", 4);
			two.addLast(item(doc, "第一节", 5));
			two.addLast(item(doc, "第二节", 6));
			outline.addLast(two);
			outline.openNode();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static PDOutlineItem item(PDDocument doc, String title, int page) {
		PDOutlineItem item = new PDOutlineItem();
		item.setTitle(title);
		item.setDestination(doc.getPage(page - 1));
		return item;
	}

	private static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject o : list) {
			if (value != null && value.equals(o.optString(key))) {
				return o;
			}
		}
		return null;
	}

	private static <T> List<T> slice(List<T> all, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return from >= all.size() || size < 1 ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
	}

	private static int pages(int total, int size) {
		return (total + size - 1) / size;
	}

	private static int number(String s, int def) {
		try {
			return s == null ? def : Math.max(1, Integer.parseInt(s.trim()));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static Map<String, String> params(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty()) {
			for (String pair : s.split("&")) {
				String[] kv = pair.split("=", 2);
				m.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
			}
		}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void json(HttpExchange ex, JSONObject o) throws IOException {
		send(ex, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	private static void notFound(HttpExchange ex) throws IOException {
		byte[] body = "not found".getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(404, body.length);
		ex.getResponseBody().write(body);
	}
}
