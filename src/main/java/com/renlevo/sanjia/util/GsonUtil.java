/*
 * Gson helpers: one parses text that must be a JSON object, the other maps a JSON array onto a
 * list of Classify.
 */
package com.renlevo.sanjia.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import tv.raldalia.m.bean.Classify;

public class GsonUtil {
	public static JsonObject getJsonObject(String json) {
		return JsonParser.parseString(json).getAsJsonObject();
	}

	public static List<Classify> json2ListClassify(String json) {
		// The anonymous TypeToken keeps List<Classify> as the type at runtime, so Gson builds
		// Classify elements.
		return new Gson().fromJson(json, new TypeToken<List<Classify>>() {
		}.getType());
	}
}
