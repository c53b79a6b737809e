/*
 * Base app config holding website, read back through CacheHelper.getBaseConfig.
 */
package com.iflytek.uvoice.http.result.config;

import com.iflytek.net.http.HttpResult;

public class AppBaseConfigResult extends HttpResult {
	public String website;
}
