package com.iflytek.domain.bean;

import java.io.Serializable;

public class Material implements Serializable {
	/**
	 * 1 text, 2 image.
	 */
	public int type;
	public String source;
	/**
	 * The material's file in the package, as an absolute path.
	 */
	public String edit_ref;
}
