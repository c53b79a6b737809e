package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A stand-in for the pull-to-refresh list library: a plain RecyclerView with no refresh or
 * load-more rows, so it has no header rows.
 */
public class XRecyclerView extends RecyclerView {
	private boolean loadingMoreEnabled = true, refreshing;

	public XRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLoadingMoreEnabled(boolean enabled) {
		loadingMoreEnabled = enabled;
	}

	/**
	 * Ends a refresh.
	 */
	public void c() {
		refreshing = false;
	}

	public int getHeadersCount() {
		return 0;
	}
}
