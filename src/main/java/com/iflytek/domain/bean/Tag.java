/*
 * A serializable tag with its name and a getter for that name.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

public class Tag implements Serializable {
	public String tag_name;

	public String getTagName() {
		return tag_name;
	}
}
