package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A stand-in for the pull-to-refresh list library: a plain RecyclerView with no refresh or
 * load-more rows, so it has no header rows.
 */
public class XRecyclerView extends RecyclerView {
	public XRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Nothing to turn on or off: there is no load-more row.
	 */
	public void setLoadingMoreEnabled(boolean enabled) {
	}

	/**
	 * Ends a refresh; there is none to end.
	 */
	public void c() {
	}

	public int getHeadersCount() {
		return 0;
	}
}
