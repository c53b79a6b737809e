/*
 * Parses the config text once, in the constructor, into material objects chosen by type and a map
 * of picture areas by key.
 */
package com.iflytek.domain.bean.videocreate;

import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.TextMaterial;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A material package's config.txt: {"materials":[...], "poi_data":{key:{x,y,width,height}}}. File
 * names in it are resolved against the package folder.
 */
public class VideotmpConfig {
	/**
	 * Never null; it is empty when the text has no materials or cannot be parsed.
	 */
	public List<Material> materials = new ArrayList<Material>();
	/**
	 * Stays null when the text has no poi_data object.
	 */
	public Poi_data poiData;

	public VideotmpConfig(String content, String dir) {
		try {
			JSONObject json = new JSONObject(content);
			JSONArray list = json.optJSONArray("materials");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				Material m;
				// A missing type reads as 0 and, like any value other than 1 or 2, produces a
				// plain Material.
				int type = o.optInt("type");
				if (type == 1) {
					TextMaterial t = new TextMaterial();
					t.original = o.optString("original");
					t.anchor = o.optString("anchor");
					t.speed = o.optInt("speed");
					t.volumn = o.optInt("volumn");
					m = t;
				} else if (type == 2) {
					ImageMaterial im = new ImageMaterial();
					im.poi_data = o.optString("poi_data", null);
					// Paths are joined by concatenation, so dir needs a trailing separator:
					// "/p/pkg/" and "bg.png" give "/p/pkg/bg.png".
					im.decoration = o.has("decoration") ? dir + o.getString("decoration") : null;
					m = im;
				} else {
					m = new Material();
				}
				m.type = type;
				m.source = o.optString("source", null);
				m.edit_ref = o.has("edit_ref") ? dir + o.getString("edit_ref") : null;
				materials.add(m);
			}
			JSONObject pois = json.optJSONObject("poi_data");
			if (pois != null) {
				poiData = new Poi_data();
				for (Iterator<String> keys = pois.keys(); keys.hasNext();) {
					String key = keys.next();
					JSONObject p = pois.getJSONObject(key);
					Poi_data.Poi poi = new Poi_data.Poi();
					// Missing coordinates and sizes read as 0.
					poi.x = p.optInt("x");
					poi.y = p.optInt("y");
					poi.width = p.optInt("width");
					poi.height = p.optInt("height");
					poiData.poiMap.put(key, poi);
				}
			}
		} catch (JSONException e) {
			// Any parse error empties the list, so materialSize reports 0; poiData keeps whatever
			// was read before the error.
			materials.clear();
		}
	}

	public int materialSize() {
		return materials.size();
	}
}
