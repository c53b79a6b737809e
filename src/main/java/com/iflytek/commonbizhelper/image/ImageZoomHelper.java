package com.iflytek.commonbizhelper.image;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * Shows a picture enlarged over the screen, growing from where its row shows it.
 */
public class ImageZoomHelper {
	public static final int SHOWN = 0, HIDDEN = 1;
	private int state = HIDDEN;
	private View zoomView;

	/**
	 * path is the row's picture URI; without it the file editRef is shown.
	 */
	public void show(ViewGroup container, View target, SimpleDraweeView zoomView, String path, String editRef,
			boolean animate) {
		this.zoomView = zoomView;
		zoomView.setImageURI(path != null ? Uri.parse(path) : Uri.fromFile(new File(editRef)));
		zoomView.setVisibility(View.VISIBLE);
		zoomView.bringToFront();
		if (animate && container.getWidth() > 0) {
			int[] at = new int[2], origin = new int[2];
			target.getLocationInWindow(at);
			container.getLocationInWindow(origin);
			zoomView.startAnimation(new ScaleAnimation((float) target.getWidth() / container.getWidth(), 1,
					(float) target.getHeight() / container.getHeight(), 1, at[0] - origin[0], at[1] - origin[1]));
		}
		state = SHOWN;
	}

	public void hide() {
		zoomView.setVisibility(View.GONE);
		state = HIDDEN;
	}

	public int getState() {
		return state;
	}
}
