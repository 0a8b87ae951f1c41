package com.dalvotor.sys.common;

import com.dalvotor.sys.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * JSON helpers.
 */
public class JsonUtil {

	/**
	 * Each object of the array becomes a map of its values as strings. Text that is no array
	 * gives an empty list.
	 */
	public static List<HashMap<String, String>> getArrayList(String jsonArray) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		if (StringUtil.isBlank(jsonArray))
			return list;
		try {
			JSONArray array = new JSONArray(jsonArray);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj == null)
					continue;
				HashMap<String, String> map = new HashMap<String, String>();
				Iterator<String> keys = obj.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					map.put(key, obj.isNull(key) ? "" : obj.get(key).toString());
				}
				list.add(map);
			}
		} catch (JSONException e) {
			L.e("JsonUtil", e);
		}
		return list;
	}
}
