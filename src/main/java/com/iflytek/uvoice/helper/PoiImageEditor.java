/*
 * Composes a picked or re-edited picture into one region of a decoration image, reusing
 * ImageCropHelper's pick, crop and save flow. pickImage and editImage store the decoration path
 * and Poi, then start the base flow with width and height 0. The base onActivityResult then calls
 * render and afterwards hands decoration() to the listener.
 */
package com.iflytek.uvoice.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.iflytek.domain.bean.videocreate.Poi_data;

/**
 * Places a picked picture into the POI area of a decoration, drawn over it.
 */
public class PoiImageEditor extends ImageCropHelper {
	public interface OnImageEditListener extends OnImageCropListener {
	}

	private String decorationPath;
	private Poi_data.Poi poi;
	private Bitmap decoration;

	public PoiImageEditor(OnImageEditListener listener) {
		super(listener);
	}

	public void pickImage(Activity activity, String decoration, Poi_data.Poi poi, String savePath) {
		this.decorationPath = decoration;
		this.poi = poi;
		pickImage(activity, 0, 0, savePath);
	}

	public void editImage(Activity activity, String decoration, Poi_data.Poi poi, String srcPath, String savePath) {
		this.decorationPath = decoration;
		this.poi = poi;
		cropImage(activity, 0, 0, srcPath, savePath);
	}

	@Override
	protected Bitmap render(Bitmap picture) {
		decoration = BitmapFactory.decodeFile(decorationPath);
		Bitmap result = Bitmap.createBitmap(decoration.getWidth(), decoration.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(decoration, 0, 0, null);
		// Example: x 10, y 20, width 100, height 50 gives Rect(10, 20, 110, 70), and the picture
		// is stretched to fill it whatever its own aspect.
		canvas.drawBitmap(picture, null, new Rect(poi.x, poi.y, poi.x + poi.width, poi.y + poi.height), null);
		return result;
	}

	@Override
	protected Bitmap decoration() {
		return decoration;
	}
}
