/*
 * An image material that adds poi_data, a decoration path, a replaced image, and source and result
 * image paths.
 */
package com.iflytek.domain.bean;

public class ImageMaterial extends Material {
	public String poi_data;
	public String decoration;
	public String replaced_img;
	public String mSrcImgPath;
	public String mDesImgPath;
}
