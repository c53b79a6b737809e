/*
 * A serializable holder for a background music item's id, name and audio URL.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

public class BgMusic implements Serializable {
	public String music_id;
	public String music_name;
	public String audio_url;
}
