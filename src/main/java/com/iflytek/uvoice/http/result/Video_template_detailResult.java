/*
 * VideoTemplateDetailRequest's answer, cached per template id by CacheHelper.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.net.http.HttpResult;

public class Video_template_detailResult extends HttpResult {
	public VideoTemplate template;
}
