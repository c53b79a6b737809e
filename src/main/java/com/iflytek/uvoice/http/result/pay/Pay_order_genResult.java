/*
 * The pay_order_gen answer for PayOrderGenRequest: the new works_id.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.net.http.HttpResult;

public class Pay_order_genResult extends HttpResult {
	public String works_id;
}
