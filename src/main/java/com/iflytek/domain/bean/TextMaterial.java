package com.iflytek.domain.bean;

public class TextMaterial extends Material {
	public String original;
	public String anchor;
	public int speed;
	public int volumn;
	/**
	 * The final text, and the part of it the user typed.
	 */
	public String destinate;
	public String mDesReplaceable;

	public boolean hasModify() {
		return destinate != null && destinate.length() > 0 && !destinate.equals(original);
	}
}
