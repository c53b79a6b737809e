/*
 * A serializable works record: names, text, audio and background music URLs, speaker and pay
 * fields, and optional text portions for several speakers. The getters return the public fields
 * unchanged.
 */
package com.iflytek.domain.bean;

import java.util.List;
import java.io.Serializable;

public class BaseWorks implements Serializable {
	public String works_id;
	public String works_name;
	public String works_text;
	public int works_type;
	public String audio_url;
	public String bgmusic_name;
	public String bgmusic_no;
	public String bgmusic_audio_url;
	public int is_ring;
	public int scene_no;
	public String speaker_no;
	public String speaker_name;
	public String speaker_img_url;
	public int speaker_rate;
	public int speaker_vip;
	public int pay_amount;
	public List<TextPortion> text_portions;
	/**
	 * True once the works was filled from a server answer.
	 */
	public boolean mHasInfo;

	public BaseWorks() {
	}

	/**
	 * The other fields stay at their defaults, null or 0, until they are set.
	 */
	public BaseWorks(String worksId) {
		works_id = worksId;
	}

	/**
	 * 1 for sample works, 2 for the user's own works.
	 */
	public int getType() {
		// UserWorks overrides this to return 2, so callers can tell the two classes apart without
		// instanceof.
		return 1;
	}

	public String getWorksId() {
		return works_id;
	}

	public String getWorksName() {
		return works_name;
	}

	public String getWorksText() {
		return works_text;
	}

	public int getWorksType() {
		return works_type;
	}

	/**
	 * True when at least one text portion exists, even if there is only one; a null list counts as
	 * none.
	 */
	public boolean hasMultiSpeaker() {
		return textPortionSize() > 0;
	}

	public int textPortionSize() {
		// Null-safe, so callers need not check text_portions first.
		return text_portions == null ? 0 : text_portions.size();
	}

	public int getPayAmount() {
		return pay_amount;
	}

	public String getAudioUrl() {
		return audio_url;
	}

	public String getBgMusicName() {
		return bgmusic_name;
	}

	public String getBgMusicNo() {
		return bgmusic_no;
	}

	public String getBgMusicAudioUrl() {
		return bgmusic_audio_url;
	}

	public int getIsRing() {
		return is_ring;
	}

	public int getSceneNo() {
		return scene_no;
	}

	public String getSpeakerNo() {
		return speaker_no;
	}

	public String getSpeakerName() {
		return speaker_name;
	}

	public String getSpeakerImgUrl() {
		return speaker_img_url;
	}

	public int getSpeakerRate() {
		return speaker_rate;
	}

	public int getSpeakerVip() {
		return speaker_vip;
	}
}
