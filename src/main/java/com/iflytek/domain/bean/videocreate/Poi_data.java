package com.iflytek.domain.bean.videocreate;

import java.util.HashMap;

/**
 * The areas of the decorations that take a user's picture, by key.
 */
public class Poi_data {
	public HashMap<String, Poi> poiMap = new HashMap<String, Poi>();

	public static class Poi {
		public int x, y, width, height;
	}
}
