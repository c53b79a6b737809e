package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.SensitiveWord;

import java.util.List;

import com.iflytek.net.http.HttpResult;

public class CommAduitTextResult extends HttpResult {
	/**
	 * 0 means sensitive words were found, listed in mSenstiveWordList.
	 */
	public int audit_ret;
	public List<SensitiveWord> mSenstiveWordList;
}
