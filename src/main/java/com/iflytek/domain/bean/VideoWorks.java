/*
 * A serializable holder for four strings describing one video works.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

public class VideoWorks implements Serializable {
	public String id;
	public String name;
	public String thumb_url;
	public String mLocalPath;
}
