/*
 * Builds a screen in code: a blue bar with back, title and share texts sits above the page that
 * createPage returns, and the page receives the activity's lifecycle calls, results and back key.
 * Subclasses supply the page and the share action. The page's start method supplies its view,
 * which fills the rest of the screen.
 */
package com.iflytek.commonactivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.uvoice.res.BasePage;

/**
 * A title bar (back, the page's title, share) over one page, which gets the activity's lifecycle,
 * results and back key.
 */
public abstract class BaseTitleActivity extends AnimationActivity {
	protected RelativeLayout rootLayout;
	protected TextView backButton, titleText, rightButton;
	protected BasePage page;
	/**
	 * False until the first onResume, so the page can tell whether it is being shown for the first
	 * time.
	 */
	private boolean shown;

	protected abstract BasePage createPage();

	protected abstract void onShare();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootLayout = new RelativeLayout(this);
		// The page is made before any view because its start method supplies the content and
		// refreshTitle reads its title.
		page = createPage();
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setBackgroundColor(Color.parseColor("#38a9f7"));
		backButton = barText(bar, "返回", 0);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleText = barText(bar, null, 1);
		rightButton = barText(bar, "分享", 0);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShare();
			}
		});
		content.addView(bar);
		content.addView(page.start(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		rootLayout.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(rootLayout);
		// Runs after titleText exists; call refreshTitle again whenever the page's title changes.
		refreshTitle();
	}

	private TextView barText(LinearLayout bar, String text, float weight) {
		TextView v = new TextView(this);
		v.setText(text);
		v.setTextColor(Color.WHITE);
		v.setTextSize(18);
		v.setPadding(24, 24, 24, 24);
		// A weight above 0 sets the width to 0, so the title takes the space left between the two
		// buttons; a weight of 0 wraps the text.
		bar.addView(v, new LinearLayout.LayoutParams(weight > 0 ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, weight));
		return v;
	}

	public void refreshTitle() {
		titleText.setText(page.getTitle());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes true on the first resume only, and false on every later one.
		page.show(!shown);
		shown = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page is told it is hidden before it is told it is paused.
		page.onPageHidden();
		page.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		page.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		page.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// back returns true when the page handled the key itself; otherwise the page's result, if
		// there is one, goes back with RESULT_OK before the screen closes.
		if (!page.back()) {
			Intent result = page.getResultIntent();
			if (result != null)
				setResult(RESULT_OK, result);
			finish();
		}
	}
}
