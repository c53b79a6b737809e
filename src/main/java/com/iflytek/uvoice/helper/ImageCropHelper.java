package com.iflytek.uvoice.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.iflytek.base.system.PathManager;
import com.iflytek.base.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture with the system picker (or re-edits one through the system crop screen) and
 * saves it, cropped to the wanted aspect when width and height are given, as the save path.
 */
public class ImageCropHelper {
	public interface OnImageCropListener {
		void onImageReplaced(Bitmap decorationBmp, String srcImgPath, String desImgPath);
	}

	public static final int REQUEST_PICK = 101, REQUEST_EDIT = 102;
	private final OnImageCropListener listener;
	private Activity activity;
	private int width, height;
	protected String srcPath, savePath;

	public ImageCropHelper(OnImageCropListener listener) {
		this.listener = listener;
	}

	public void pickImage(Activity activity, int width, int height, String savePath) {
		prepare(activity, width, height, null, savePath);
		activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
	}

	public void cropImage(Activity activity, int width, int height, String srcPath, String savePath) {
		prepare(activity, width, height, srcPath, savePath);
		activity.startActivityForResult(new Intent("com.android.camera.action.CROP")
				.setDataAndType(Uri.fromFile(new File(srcPath)), "image/*"), REQUEST_EDIT);
	}

	private void prepare(Activity activity, int width, int height, String srcPath, String savePath) {
		this.activity = activity;
		this.width = width;
		this.height = height;
		this.srcPath = srcPath;
		this.savePath = savePath;
	}

	/**
	 * The picker's answer is copied into the app's image folder as the source; the crop screen's
	 * answer, or the source itself, is what gets saved.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || (requestCode != REQUEST_PICK && requestCode != REQUEST_EDIT))
			return;
		try {
			if (requestCode == REQUEST_PICK) {
				srcPath = PathManager.getInstance().getImageDir() + "src_" + System.currentTimeMillis();
				copy(activity, data.getData(), srcPath);
			}
			String edited = srcPath;
			if (requestCode == REQUEST_EDIT && data != null && data.getData() != null) {
				edited = savePath + ".edit";
				copy(activity, data.getData(), edited);
			}
			Bitmap picture = BitmapFactory.decodeFile(edited);
			Bitmap result = render(picture);
			try (OutputStream out = new FileOutputStream(savePath)) {
				result.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			listener.onImageReplaced(decoration(), srcPath, savePath);
		} catch (Exception e) {
			new File(savePath).delete();
		}
	}

	private static void copy(Activity activity, Uri uri, String path) throws java.io.IOException {
		try (InputStream in = activity.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(path)) {
			FileUtil.copy(in, out);
		}
	}

	/**
	 * The middle of the picture in the wanted aspect.
	 */
	protected Bitmap render(Bitmap picture) {
		if (width <= 0 || height <= 0)
			return picture;
		int w = picture.getWidth(), h = picture.getHeight();
		int cw = Math.min(w, h * width / height), ch = Math.min(h, w * height / width);
		return Bitmap.createBitmap(picture, (w - cw) / 2, (h - ch) / 2, cw, ch);
	}

	protected Bitmap decoration() {
		return null;
	}
}
