/*
 * A works record of type 2 that adds the sensitive-word check result, the words found, and
 * synth_stauts.
 */
package com.iflytek.domain.bean;

import java.util.List;

public class UserWorks extends BaseWorks {
	/**
	 * 0 none, 1 found, -1 not yet checked.
	 */
	public int sensitive_exist;
	public List<SensitiveWord> sensitive_words_detail;
	public int synth_stauts;

	public UserWorks() {
	}

	public UserWorks(String worksId) {
		super(worksId);
	}

	@Override
	public int getType() {
		// BaseWorks returns 1, so callers use getType to tell the two kinds apart.
		return 2;
	}
}
