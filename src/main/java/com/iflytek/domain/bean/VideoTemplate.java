/*
 * A serializable video template: name, description, video and thumbnail URLs, price texts, use
 * count, material package URL and materials, plus fields for the local package paths.
 */
package com.iflytek.domain.bean;

import java.util.List;
import java.io.Serializable;

public class VideoTemplate implements Serializable {
	public String id;
	public String name;
	public String description;
	public String video_url;
	public String thumb_url;
	public String price_desc;
	public String price_desc_prediscount;
	public long used_times;
	public String material_package_url;
	public String watermark_type;
	public List<Material> materials;
	public List<Material> mSameMaterials;
	public String mMaterialZipFilePath;
	public String mMaterialFilePath;

	public VideoTemplate() {
	}

	/**
	 * All other fields stay null or 0 until they are filled.
	 */
	public VideoTemplate(String id) {
		this.id = id;
	}
}
