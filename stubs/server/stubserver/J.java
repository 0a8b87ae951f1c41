/*
 * Stand-in backend for the app (test source; not the real service): small org.json helpers for the
 * replies of StubServer (org.json here is the implementation inside android-all, which also runs on
 * a plain JVM).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.function.Function;

final class J {

	private J() {
	}

	/** An object of key/value pairs; a null value is written as "". */
	static JSONObject o(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2)
			put(o, (String) kv[i], kv[i + 1]);
		return o;
	}

	static JSONObject put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value == null ? "" : value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	/** An array of one row per item. */
	static <T> JSONArray a(Iterable<T> items, Function<? super T, ?> row) {
		JSONArray a = new JSONArray();
		for (T item : items)
			a.put(row.apply(item));
		return a;
	}

	static JSONObject parse(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}
}
