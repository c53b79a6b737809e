/*
 * The works_qry answer; its onParsed marks the parsed works with mHasInfo, leaving a null works
 * alone.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.net.http.HttpResult;

public class WorksQryResult extends HttpResult {
	public BaseWorks works;

	@Override
	protected void onParsed() {
		if (works != null)
			works.mHasInfo = true;
	}
}
