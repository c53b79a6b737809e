/*
 * Builds the page in code rather than from a layout, so the activity's whole content is one
 * WebView.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.commonactivity.AnimationActivity;

/**
 * Shows the page at the "link_url" extra under the "title" extra.
 */
public class CommonH5Activity extends AnimationActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		WebView web = new WebView(this);
		// A plain WebViewClient keeps link taps loading inside this WebView rather than handing
		// them to another app.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("link_url"));
		setContentView(web);
	}
}
