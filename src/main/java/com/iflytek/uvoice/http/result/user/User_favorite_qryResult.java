/*
 * isStored is true only when stored equals 1; any other value counts as not stored.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.net.http.HttpResult;

public class User_favorite_qryResult extends HttpResult {
	public int stored;

	public boolean isStored() {
		return stored == 1;
	}
}
