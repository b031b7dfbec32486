/*
 * Stand-in for the PDF viewer's outline entry (the viewer is a renderer and is not rebuilt here).
 * It holds what OutlineActivity reads.
 */
package com.artifex.mupdflib;

import java.io.Serializable;

public class OutlineItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Depth in the outline, 0 for a top entry. */
	public final int level;
	public final String title;
	/** 0-based page number. */
	public final int page;

	public OutlineItem(int level, String title, int page) {
		this.level = level;
		this.title = title;
		this.page = page;
	}
}
