/*
 * Fills an answer object from JSON by reflection. Only public non-static fields whose name is a
 * key are read. Strings, int, long and boolean are read directly, lists element by element as
 * strings or beans, and any other type as a nested object filled the same way. parse fills first
 * and then calls onParsed, so subclasses can derive values from filled fields.
 */
package com.iflytek.net.http;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * A server answer. Its public fields are filled from the JSON keys of the same name.
 */
public class HttpResult implements Serializable {
	public String status;
	public String message;
	/**
	 * Transient, so it is not serialized with the result; HttpRequest sets it just before
	 * delivery.
	 */
	private transient HttpRequest httpRequest;

	public HttpRequest getHttpRequest() {
		return httpRequest;
	}

	void setHttpRequest(HttpRequest request) {
		httpRequest = request;
	}

	public boolean requestSuccess() {
		// Success is exactly the status string "0000"; a missing status is a failure.
		return "0000".equals(status);
	}

	public String getMessage() {
		return message;
	}

	protected void onParsed() {
	}

	void parse(JSONObject json) throws Exception {
		fill(this, json);
		onParsed();
	}

	private static void fill(Object target, JSONObject json) throws Exception {
		// getFields includes inherited public fields, so status and message are filled for every
		// subclass.
		for (Field f : target.getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers()) || !json.has(f.getName()))
				continue;
			Class<?> type = f.getType();
			if (List.class.isAssignableFrom(type)) {
				// A list field needs a declared type argument such as List<Foo>; a raw List is not
				// a ParameterizedType and the cast throws.
				Class<?> item = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
				JSONArray array = json.getJSONArray(f.getName());
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; i < array.length(); i++)
					list.add(item == String.class ? array.getString(i) : bean(item, array.getJSONObject(i)));
				f.set(target, list);
			} else if (type == String.class) {
				f.set(target, json.getString(f.getName()));
			} else if (type == int.class) {
				f.setInt(target, json.getInt(f.getName()));
			} else if (type == long.class) {
				f.setLong(target, json.getLong(f.getName()));
			} else if (type == boolean.class) {
				f.setBoolean(target, json.getBoolean(f.getName()));
			} else {
				f.set(target, bean(type, json.getJSONObject(f.getName())));
			}
		}
	}

	private static Object bean(Class<?> type, JSONObject json) throws Exception {
		Object o = type.getDeclaredConstructor().newInstance();
		fill(o, json);
		return o;
	}
}
