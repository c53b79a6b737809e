/*
 * One span of text together with the number and name of the speaker who reads it; BaseWorks keeps
 * a list of these.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

public class TextPortion implements Serializable {
	public String text;
	public String speaker_no;
	public String speaker_name;
}
