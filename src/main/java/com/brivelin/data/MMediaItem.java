/*
 * Public mutable fields hold paging integers and a string list that starts out empty.
 */
package com.brivelin.data;

import java.util.ArrayList;

public class MMediaItem {
	public int start;
	public int page;
	public int pageSize;
	public int totalPageCount;
	public int totalCount;
	public ArrayList<String> result = new ArrayList<String>();
}
