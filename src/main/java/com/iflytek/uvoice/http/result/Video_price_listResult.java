/*
 * Template price list whose isFree counts a list as free unless some amount is positive.
 */
package com.iflytek.uvoice.http.result;

import java.io.Serializable;
import java.util.List;

import com.iflytek.net.http.HttpResult;

public class Video_price_listResult extends HttpResult {
	public List<Price> price_list;

	public static class Price implements Serializable {
		public int amount;
	}

	public boolean isFree() {
		// Null or empty list counts as free; amounts [0, 5] give false at 5.
		if (price_list != null)
			for (Price p : price_list)
				if (p.amount > 0)
					return false;
		return true;
	}
}
