/*
 * Binds materials to rows built in code. Text materials get view type 1, an EditText and a listen
 * button; image materials get type 2, a picture with pick, re-edit and clear buttons. Each click
 * goes to the OnMaterialClickListener with the holder's material and adapter position. Typing
 * writes straight into the TextMaterial, so the list passed in is edited in place. A row is
 * highlighted only when it is the playing index and a playing item is set.
 */
package com.iflytek.uvoice.create.video;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.base.util.StringUtil;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.peiyin.R;

import java.io.File;
import java.util.List;

/**
 * One row per material: a text row to edit and hear the text, an image row to pick, re-edit, clear
 * and zoom the picture. The row being played is marked.
 */
public class VideoCreateAdapter extends RecyclerView.Adapter<VideoCreateAdapter.Holder> {
	public interface OnMaterialClickListener {
		void onTextMaterialEdited(TextMaterial txtMat, int index);

		void onImageMaterialSelected(ImageMaterial imgMat, int position);

		void onImageMaterialReplace(ImageMaterial imgMat, int index);

		void clearImageMaterial(ImageMaterial img, int index);

		void showZoomImage(Material imgMat, SimpleDraweeView targetImg);
	}

	private final Activity activity;
	private final OnMaterialClickListener listener;
	private final boolean editable;
	private List<Material> materials;
	/**
	 * -1 marks no row. setPlayingIndex and setPlayingMusic do not refresh rows, so callers must
	 * notify the adapter for the highlight to change.
	 */
	private int playingIndex = -1;
	private PlayableItem playingMusic;

	public VideoCreateAdapter(Activity activity, List<Material> materials, OnMaterialClickListener listener,
			boolean editable) {
		this.activity = activity;
		this.materials = materials;
		this.listener = listener;
		this.editable = editable;
	}

	public void setMaterials(List<Material> materials) {
		this.materials = materials;
		notifyDataSetChanged();
	}

	public void setPlayingIndex(int index) {
		playingIndex = index;
	}

	public void setPlayingMusic(PlayableItem music) {
		playingMusic = music;
	}

	@Override
	public int getItemCount() {
		return materials == null ? 0 : materials.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Any material that is not an ImageMaterial is treated as text and cast to TextMaterial
		// when bound.
		return materials.get(position) instanceof ImageMaterial ? 2 : 1;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(new LinearLayout(activity), viewType);
	}

	@Override
	public void onBindViewHolder(Holder h, int position) {
		h.material = materials.get(position);
		h.itemView.setBackgroundColor(position == playingIndex && playingMusic != null ? Color.parseColor("#d6ecfd")
				: Color.WHITE);
		if (h.text != null) {
			TextMaterial t = (TextMaterial) h.material;
			// Raised while setText runs, so afterTextChanged does not write a recycled row's text
			// back as a user edit.
			h.binding = true;
			// Shows the edited text if there is one, else the template's original.
			h.text.setText(t.mDesReplaceable != null ? t.mDesReplaceable : t.original);
			h.binding = false;
		} else {
			ImageMaterial im = (ImageMaterial) h.material;
			// An empty mDesImgPath counts as unset and falls back to edit_ref; with neither, a
			// null URI clears the picture.
			String path = StringUtil.isNotEmpty(im.mDesImgPath) ? im.mDesImgPath : im.edit_ref;
			Uri uri = path == null ? null : Uri.fromFile(new File(path));
			h.image.setImageURI(uri);
			// Stored even when null, so a recycled view never keeps the previous row's URI.
			h.image.setTag(R.id.ic__uri, uri);
			// Re-edit and clear appear only once a replacement picture exists.
			h.replace.setVisibility(StringUtil.isNotEmpty(im.mDesImgPath) ? View.VISIBLE : View.GONE);
			h.clear.setVisibility(h.replace.getVisibility());
		}
	}

	class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, TextWatcher {
		Material material;
		EditText text;
		SimpleDraweeView image;
		TextView play, pick, replace, clear;
		boolean binding;

		Holder(LinearLayout row, int type) {
			super(row);
			row.setPadding(16, 16, 16, 16);
			row.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
					RecyclerView.LayoutParams.WRAP_CONTENT));
			if (type == 1) {
				text = new EditText(activity);
				// Set once at creation: a read-only adapter's text cannot be typed in, but its
				// rows can still be heard.
				text.setEnabled(editable);
				text.addTextChangedListener(this);
				row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				play = button(row, "试听");
			} else {
				image = new SimpleDraweeView(activity);
				image.setOnClickListener(this);
				row.addView(image, 200, 200);
				pick = button(row, "选择图片");
				replace = button(row, "重新编辑");
				clear = button(row, "清除");
			}
		}

		private TextView button(LinearLayout row, String label) {
			TextView v = new TextView(activity);
			v.setText(label);
			v.setTextColor(Color.parseColor("#38a9f7"));
			v.setPadding(24, 24, 24, 24);
			v.setOnClickListener(this);
			row.addView(v);
			return v;
		}

		@Override
		public void onClick(View v) {
			// Read at click time, so it follows moves; it is NO_POSITION (-1) if the row was
			// removed before layout.
			int position = getAdapterPosition();
			if (v == play)
				listener.onTextMaterialEdited((TextMaterial) material, position);
			else if (v == image)
				listener.showZoomImage(material, image);
			else if (v == pick)
				listener.onImageMaterialSelected((ImageMaterial) material, position);
			else if (v == replace)
				listener.onImageMaterialReplace((ImageMaterial) material, position);
			else if (v == clear)
				listener.clearImageMaterial((ImageMaterial) material, position);
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!binding) {
				TextMaterial t = (TextMaterial) material;
				// Each edit updates both the shown text and destinate; VideoSynthHelper speaks
				// destinate when it is not empty, else original.
				t.mDesReplaceable = s.toString();
				t.destinate = t.mDesReplaceable;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
}
