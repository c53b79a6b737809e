/*
 * A serializable holder for a scene's number and name.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

public class Scene implements Serializable {
	public int scene_no;
	public String scene_name;
}
