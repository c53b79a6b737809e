/*
 * A serializable holder for one sensitive word's text.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

public class SensitiveWord implements Serializable {
	public String text;
}
