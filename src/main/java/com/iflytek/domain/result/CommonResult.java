/*
 * An HttpResult subtype that adds no fields or behaviour.
 */
package com.iflytek.domain.result;

import com.iflytek.net.http.HttpResult;

public class CommonResult extends HttpResult {
}
