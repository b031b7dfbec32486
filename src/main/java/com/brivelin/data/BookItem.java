package com.brivelin.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One e-book, from a server reply or from the local book list. It travels between activities as
 * the "BookItem" Intent extra. bookmarks holds 1-based page numbers as text and is never null.
 */
public class BookItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String bookname;
	private String publisher;
	private String isbn;
	private String author;
	private String pubdate;
	private String brief;
	private String ccode;
	private String coverimage;
	private ArrayList<String> bookmarks = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBookname() {
		return bookname;
	}

	public void setBookname(String bookname) {
		this.bookname = bookname;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getCcode() {
		return ccode;
	}

	public void setCcode(String ccode) {
		this.ccode = ccode;
	}

	public String getCoverimage() {
		return coverimage;
	}

	public void setCoverimage(String coverimage) {
		this.coverimage = coverimage;
	}

	public ArrayList<String> getBookmarks() {
		return bookmarks;
	}

	public void addBookmark(String bookmark) {
		bookmarks.add(bookmark);
	}

	public void setBookmark(ArrayList<String> bookmarks) {
		// A missing list from the viewer clears the bookmarks rather than leaving null behind.
		this.bookmarks = bookmarks == null ? new ArrayList<String>() : bookmarks;
	}
}
