/*
 * The user_works_qry_single answer; onParsed sets mHasInfo on user_works when it is present.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.bean.UserWorks;
import com.iflytek.net.http.HttpResult;

public class User_works_qry_singleResult extends HttpResult {
	public UserWorks user_works;

	@Override
	protected void onParsed() {
		if (user_works != null)
			user_works.mHasInfo = true;
	}
}
