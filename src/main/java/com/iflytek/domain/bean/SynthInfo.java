/*
 * A serializable holder of synthesis settings: speaker, background music number and URL, rate,
 * volume and text, all stored as strings.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

public class SynthInfo implements Serializable {
	public String speaker_no;
	public String bgmusic_no;
	public String speaking_rate;
	public String speaking_volumn;
	public String speaking_text;
	public String mBgMusicUrl;
}
