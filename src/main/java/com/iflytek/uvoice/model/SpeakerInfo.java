/*
 * Serializable speaker record: number, name, image URL and an int vip value.
 */
package com.iflytek.uvoice.model;

import java.io.Serializable;

public class SpeakerInfo implements Serializable {
	public String speakerNo;
	public String speakerName;
	public String imgUrl;
	public int vip;
}
