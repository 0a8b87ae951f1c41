/*
 * Static helpers shared by the screens: toasts and modal dialogs, language and locale, server time
 * texts, chat faces, layout sizes, picture compression, downloads and unzipping, device facts and
 * card parsing. State lives in static fields: at most one waiting dialog and one loading dialog at
 * a time, and the built-in face keys, read once from the assets. Settings are kept in the
 * "userinfo" preferences under Language, gagaface and Disturb, and downloaded files sit below
 * Common.ROOT. Server times use TIME_FORMAT, with UTC for the server and the device zone for
 * display.
 */
package com.dalvotor.sys.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.text.style.ImageSpan;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.pay.CardInfo;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.face.GaGaFace;
import com.dalvotor.sys.view.AlertDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers of the app: alerts and waiting dialogs, language, time, faces, images, files and
 * device facts.
 */
public class Util {

	private static final String TAG = "Util";
	/** Server times: "yyyy/MM/dd HH:mm:ss". */
	public static final String TIME_FORMAT = "yyyy/MM/dd HH:mm:ss";
	/** Keys of the faces of the face pack that is not downloaded yet, key to file. */
	public static HashMap<String, String> undownloadKey;

	/**
	 * The open waiting dialog, kept so a later CloseWaiting can dismiss it; null when none is
	 * open.
	 */
	private static Dialog waitDialog;
	private static Dialog loadDialog;
	/**
	 * Face keys from the assets, loaded on first use and then reused for the life of the process.
	 */
	private static List<String> faceKeys;
	/** A face of a downloaded gif pack in a text, e.g. "[abc-12]". */
	private static final Pattern GIF_FACE = Pattern.compile("\\[[^\\[\\]\\s]+-[^\\[\\]\\s]+\\]");

	// ------------------------------------------------------------------ alerts

	public static void ShowAlert(Context context, String message) {
		ShowAlert(context, message, -1);
	}

	public static void ShowAlert(Context context, int resId) {
		if (context == null)
			return;
		ShowAlert(context, context.getString(resId), -1);
	}

	/**
	 * A toast with the app's look. yOffset >= 0 puts it at that distance below the top, -1 in
	 * the middle.
	 */
	public static void ShowAlert(final Context context, final String message, final int yOffset) {
		// A null context or message shows nothing.
		if (context == null || message == null)
			return;
		// Toasts are built on the main thread; a call from any other thread reposts itself there
		// with the same arguments and returns at once.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					ShowAlert(context, message, yOffset);
				}
			});
			return;
		}
		// The toast is created on the application context when there is one, while the layout is
		// inflated from the given context so its theme applies.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		View view = LayoutInflater.from(context).inflate(R.layout.show_alert_message_layout, null);
		TextView hint = (TextView) view.findViewById(R.id.toast_hint);
		hint.setText(message);
		Toast toast = new Toast(app);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		// With a yOffset of 50 the toast spans the width 50 pixels below the top; any negative
		// value centres it.
		if (yOffset >= 0) {
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, yOffset);
		} else {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}

	public static void ShowWaiting(Context context) {
		ShowWaiting(context, true);
	}

	/** A modal spinner; one at a time. Contexts that are no Activity show nothing. */
	public static void ShowWaiting(Context context, boolean cancelable) {
		// A dialog needs an Activity window, so other contexts and a finishing Activity return
		// without showing anything.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing())
			return;
		// Closing first keeps the single static slot: a second call replaces the spinner instead
		// of leaving the first open with no reference to it.
		CloseWaiting();
		try {
			waitDialog = new AlertDialog(context, R.style.AlertDialog, cancelable);
			waitDialog.setCancelable(cancelable);
			waitDialog.show();
		} catch (RuntimeException e) {
			// When show fails the slot is cleared, so CloseWaiting finds nothing stale.
			L.e(TAG, e);
			waitDialog = null;
		}
	}

	public static void CloseWaiting() {
		if (waitDialog != null) {
			try {
				// dismiss can throw once the owning window is gone; the error is logged and the
				// slot is cleared anyway.
				if (waitDialog.isShowing())
					waitDialog.dismiss();
			} catch (RuntimeException e) {
				L.e(TAG, e);
			}
			waitDialog = null;
		}
	}

	public static void ShowLoadWaiting(Context context) {
		ShowLoadWaiting(context, true);
	}

	/** The "loading" dialog (layout alert_dialog_load). */
	public static void ShowLoadWaiting(Context context, boolean cancelable) {
		if (!(context instanceof Activity) || ((Activity) context).isFinishing())
			return;
		// Same single-slot rule as ShowWaiting but with its own slot, so a loading dialog and a
		// waiting dialog can be open together.
		CloseLoadWaiting();
		try {
			loadDialog = new Dialog(context, R.style.AlertDialog);
			loadDialog.setContentView(R.layout.alert_dialog_load);
			loadDialog.setCancelable(cancelable);
			// A cancelable dialog also closes on a touch outside it.
			loadDialog.setCanceledOnTouchOutside(cancelable);
			loadDialog.show();
		} catch (RuntimeException e) {
			L.e(TAG, e);
			loadDialog = null;
		}
	}

	public static void CloseLoadWaiting() {
		if (loadDialog != null) {
			try {
				if (loadDialog.isShowing())
					loadDialog.dismiss();
			} catch (RuntimeException e) {
				L.e(TAG, e);
			}
			loadDialog = null;
		}
	}

	// ------------------------------------------------------------------ network

	public static boolean isNetworkAvailable(Context context) {
		if (context == null)
			return false;
		// Looked up through the application context so no Activity is needed for the service.
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// True only for an active network that is connected; a missing service or no active
		// network gives false.
		return info != null && info.isConnected();
	}

	// ------------------------------------------------------------------ resources, language

	public static String[] getArray(Context context, int resId) {
		return context.getResources().getStringArray(resId);
	}

	/** The chosen language (zh, tw, en, ko, ru, de, es, ja), or the device's. */
	public static String getLanguage(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// A language saved with SaveLanguage wins over the device locale.
		String saved = sp.getString("Language", "");
		if (StringUtil.isNotBlank(saved))
			return saved;
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		// Chinese in Taiwan, Hong Kong or Macau maps to "tw", any other Chinese region to "zh";
		// zh-HK gives "tw".
		if ("zh".equals(lang)) {
			String country = locale.getCountry();
			if ("TW".equalsIgnoreCase(country) || "HK".equalsIgnoreCase(country) || "MO".equalsIgnoreCase(country))
				return "tw";
			return "zh";
		}
		if ("en".equals(lang) || "ko".equals(lang) || "ru".equals(lang) || "de".equals(lang) || "es".equals(lang)
				|| "ja".equals(lang))
			return lang;
		// Any device language outside the supported set falls back to English.
		return "en";
	}

	public static void SaveLanguage(Context context, String language) {
		SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is stored before this returns.
		sp.edit().putString("Language", language).commit();
	}

	/**
	 * Any code not listed, "en" included, gives Locale.US.
	 */
	private static Locale toLocale(String language) {
		if ("zh".equals(language))
			return Locale.SIMPLIFIED_CHINESE;
		if ("tw".equals(language))
			return Locale.TRADITIONAL_CHINESE;
		if ("ko".equals(language))
			return Locale.KOREAN;
		if ("ja".equals(language))
			return Locale.JAPANESE;
		if ("de".equals(language))
			return Locale.GERMAN;
		if ("es".equals(language))
			return new Locale("es", "ES");
		if ("ru".equals(language))
			return new Locale("ru", "RU");
		return Locale.US;
	}

	/** Shows the app in the given language from now on. */
	@SuppressWarnings("deprecation")
	public static void ChangeLanguage(Context context, String language) {
		if (context == null)
			return;
		Locale locale = toLocale(language);
		// The default locale is set too, so locale-dependent formatting outside the resources
		// follows the choice.
		Locale.setDefault(locale);
		Resources res = context.getResources();
		// A copy is edited so the configuration object held by the Resources is not changed in
		// place before updateConfiguration.
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
		Context app = context.getApplicationContext();
		// The application context has its own Resources; updating them as well makes strings read
		// through it come out in the new language.
		if (app != null && app != context) {
			Resources appRes = app.getResources();
			Configuration appConfig = new Configuration(appRes.getConfiguration());
			appConfig.locale = locale;
			appRes.updateConfiguration(appConfig, appRes.getDisplayMetrics());
		}
	}

	/** prefix + language + sep + region in lower case, e.g. "en-us", "zh-tw". */
	public static String getLanguageParam(Context context, String prefix, String sep) {
		// Example: prefix "lang=", separator "_" and language "tw" give "lang=zh_tw"; an unknown
		// language gives "en", the separator and "us".
		String language = getLanguage(context);
		String param;
		if ("zh".equals(language))
			param = "zh" + sep + "cn";
		else if ("tw".equals(language))
			param = "zh" + sep + "tw";
		else if ("ko".equals(language))
			param = "ko" + sep + "kr";
		else if ("ja".equals(language))
			param = "ja" + sep + "jp";
		else if ("de".equals(language))
			param = "de" + sep + "de";
		else if ("es".equals(language))
			param = "es" + sep + "es";
		else if ("ru".equals(language))
			param = "ru" + sep + "ru";
		else
			param = "en" + sep + "us";
		// A null prefix counts as empty.
		return (prefix == null ? "" : prefix) + param;
	}

	/**
	 * "en" and any unknown code both give "en".
	 */
	private static String transCode(String language) {
		if ("zh".equals(language))
			return "cn";
		if ("tw".equals(language))
			return "tr";
		if ("ko".equals(language))
			return "ko";
		if ("ru".equals(language))
			return "rs";
		if ("de".equals(language))
			return "gm";
		if ("es".equals(language))
			return "sp";
		if ("ja".equals(language))
			return "jp";
		return "en";
	}

	/** Source code of a translation from the app language: cn/tr/en/ko/rs/gm/sp/jp. */
	public static String getTransLanguage(Context context) {
		return transCode(getLanguage(context));
	}

	/** Source code of a translation of a voice message in the given voice language. */
	public static String getDefaultTransLanguage(String voiceLanguage) {
		return transCode(voiceLanguage);
	}

	/** Language of voice messages: "zh" for both Chinese, otherwise the app language. */
	public static String getDefaultLanguage(Context context) {
		String language = getLanguage(context);
		// Both Chinese variants share one voice language.
		if ("zh".equals(language) || "tw".equals(language))
			return "zh";
		return language;
	}

	// ------------------------------------------------------------------ time

	private static SimpleDateFormat serverFormat(TimeZone zone) {
		// A new formatter for each call, since a SimpleDateFormat cannot be shared between
		// threads; the zone decides how the same text is read or written.
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
		format.setTimeZone(zone);
		return format;
	}

	/** A server (UTC) time in local time; text it cannot read comes back unchanged. */
	public static String getLocalDataTime(String utcTime) {
		if (StringUtil.isBlank(utcTime))
			return utcTime;
		try {
			// Read as UTC and written in the device zone: 10:00:00 UTC becomes 18:00:00 on a
			// device at UTC+8.
			Date date = serverFormat(TimeZone.getTimeZone("UTC")).parse(utcTime.trim());
			return serverFormat(TimeZone.getDefault()).format(date);
		} catch (ParseException e) {
			return utcTime;
		}
	}

	/** A local time in UTC; text it cannot read comes back unchanged. */
	public static String LocalToUTC(String localTime) {
		if (StringUtil.isBlank(localTime))
			return localTime;
		try {
			// The reverse of getLocalDataTime: 18:00:00 read at UTC+8 is written as 10:00:00.
			Date date = serverFormat(TimeZone.getDefault()).parse(localTime.trim());
			return serverFormat(TimeZone.getTimeZone("UTC")).format(date);
		} catch (ParseException e) {
			return localTime;
		}
	}

	/** Short display of a time: "HH:mm" today, "MM/dd HH:mm" this year, else "yyyy/MM/dd". */
	public static String getRuleDate(String time) {
		// Blank input gives "", while text that cannot be read comes back unchanged.
		if (StringUtil.isBlank(time))
			return "";
		Date date;
		try {
			// Read in the device zone, so the input is expected to be local, such as the output of
			// getLocalDataTime.
			date = serverFormat(TimeZone.getDefault()).parse(time.trim());
		} catch (ParseException e) {
			return time;
		}
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar now = Calendar.getInstance();
		// Same year and same day of year means today: an earlier hour today shows "HH:mm",
		// yesterday "MM/dd HH:mm", any earlier year "yyyy/MM/dd".
		if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			if (then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR))
				return new SimpleDateFormat("HH:mm", Locale.US).format(date);
			return new SimpleDateFormat("MM/dd HH:mm", Locale.US).format(date);
		}
		return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(date);
	}

	/** Now in local time, "yyyy/MM/dd HH:mm:ss". */
	public static String GetTime() {
		return serverFormat(TimeZone.getDefault()).format(new Date());
	}

	/** Now in UTC, "yyyy/MM/dd HH:mm:ss". */
	public static String getUTCTime() {
		return serverFormat(TimeZone.getTimeZone("UTC")).format(new Date());
	}

	private static Date parseDay(String time) throws ParseException {
		// Dashes become slashes and everything after the first space is dropped, so "yyyy-MM-dd
		// HH:mm:ss" and "yyyy/MM/dd" reduce to the same day.
		String t = time.trim().replace('-', '/');
		int space = t.indexOf(' ');
		if (space > 0)
			t = t.substring(0, space);
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		// Strict parsing rejects impossible days such as month 13 instead of rolling them into the
		// next year.
		format.setLenient(false);
		return format.parse(t);
	}

	/** 0 when both times fall on the same day, -1 when the first is earlier, 1 when later. */
	public static int compare_date(String time1, String time2) {
		try {
			Date d1 = parseDay(time1);
			Date d2 = parseDay(time2);
			// Both dates are midnight of their day in the same zone, so equal millis mean the same
			// day.
			if (d1.getTime() == d2.getTime())
				return 0;
			return d1.getTime() < d2.getTime() ? -1 : 1;
		} catch (Exception e) {
			// Any failure, a null time included (its trim throws), gives -2, a value no real
			// comparison returns.
			return -2;
		}
	}

	/** The day of a time, "yyyy/MM/dd". */
	public static String parseDateToDay(String time) {
		if (StringUtil.isBlank(time))
			return "";
		try {
			// Normalises any form that parseDay accepts to "yyyy/MM/dd"; unreadable text comes
			// back unchanged.
			return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(parseDay(time));
		} catch (ParseException e) {
			return time;
		}
	}

	// ------------------------------------------------------------------ faces

	/** Keys of the built-in faces; line n of assets/face_en.ini is face_nn.png. */
	private static synchronized List<String> getFaceKeys(Context context) {
		// Synchronized so the asset is read only once; a failed read still caches whatever keys
		// were read, possibly none, and is not retried.
		if (faceKeys != null)
			return faceKeys;
		List<String> keys = new ArrayList<String>();
		try {
			InputStream is = context.getAssets().open("face_en.ini");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			// Line order matters: the key on the first line draws face_00.png, the one on the
			// eighth line face_07.png.
			while ((line = reader.readLine()) != null) {
				keys.add(line.trim());
			}
			reader.close();
		} catch (IOException e) {
			L.e(TAG, e.toString());
		}
		faceKeys = keys;
		return faceKeys;
	}

	/** The text with the built-in faces' keys drawn as their pictures. */
	public static SpannableString getMessage(Context context, String text) {
		if (text == null)
			text = "";
		SpannableString spannable = new SpannableString(text);
		if (context == null || text.length() == 0)
			return spannable;
		List<String> keys = getFaceKeys(context);
		if (keys.isEmpty())
			return spannable;
		// Faces are drawn 20dp square, 40 pixels at density 2.
		int size = dip2px(context, 20);
		int i = 0;
		while (i < text.length()) {
			int found = -1;
			int foundLength = 0;
			// Every key is tried at each position and the longest match wins, so a key that begins
			// a longer key cannot cut it short.
			for (int k = 0; k < keys.size(); k++) {
				String key = keys.get(k);
				if (key.length() > foundLength && text.startsWith(key, i)) {
					found = k;
					foundLength = key.length();
				}
			}
			// No key starts here, so the scan moves on one character.
			if (found < 0) {
				i++;
				continue;
			}
			Drawable drawable = null;
			try {
				// The index of the key in the list picks the picture, as two digits: key 5 reads
				// face_05.png.
				InputStream is = context.getAssets().open("face_" + String.format(Locale.US, "%02d", found) + ".png");
				drawable = Drawable.createFromStream(is, null);
				is.close();
			} catch (IOException e) {
				L.e(TAG, e.toString());
			}
			// When the picture is missing the key stays plain text, but the scan still jumps past
			// it, so no shorter key inside it is matched.
			if (drawable != null) {
				drawable.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), i, i + foundLength,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			i += foundLength;
		}
		return spannable;
	}

	/** The text with its faces drawn, as getMessage. */
	public static SpannableString getMessageExpression(Context context, String text) {
		return getMessage(context, text);
	}

	/**
	 * Splits a chat text into its pieces in order: plain text (type "0") and faces of downloaded
	 * gif packs (type "3"). Each map holds one piece and its type.
	 */
	public static List<Map<String, String>> getSentences(Context context, String content) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (content == null)
			return list;
		// GIF_FACE matches a bracketed token with a dash and no spaces or inner brackets, such as
		// "[abc-12]".
		Matcher matcher = GIF_FACE.matcher(content);
		int last = 0;
		while (matcher.find()) {
			// Text between faces becomes its own piece: "hi[abc-12]!" gives {"hi":"0"},
			// {"[abc-12]":"3"}, {"!":"0"}.
			if (matcher.start() > last) {
				Map<String, String> text = new LinkedHashMap<String, String>();
				text.put(content.substring(last, matcher.start()), "0");
				list.add(text);
			}
			Map<String, String> face = new LinkedHashMap<String, String>();
			// Each map holds a single entry, whose key is the piece and whose value is its type.
			face.put(matcher.group(), "3");
			list.add(face);
			last = matcher.end();
		}
		// The text after the last face; empty content yields an empty list.
		if (last < content.length()) {
			Map<String, String> text = new LinkedHashMap<String, String>();
			text.put(content.substring(last), "0");
			list.add(text);
		}
		return list;
	}

	/** Removes the last face key (or else the last character) of the field's text. */
	public static void RemoveEndFace(EditText edit) {
		Editable text = edit.getText();
		int length = text.length();
		if (length == 0)
			return;
		String str = text.toString();
		if (str.endsWith("]")) {
			// Only the last '[' is tried, so "[x][y]" checks "[y]".
			int start = str.lastIndexOf('[');
			if (start >= 0) {
				String key = str.substring(start);
				// The cached keys are used when loaded; otherwise they are loaded from the field's
				// context.
				List<String> keys = faceKeys;
				if (keys == null)
					keys = getFaceKeys(edit.getContext());
				// A bracketed ending that is neither a built-in key nor a gif face, such as
				// "[note]", loses only its last character.
				if (keys.contains(key) || GIF_FACE.matcher(key).matches()) {
					text.delete(start, length);
					return;
				}
			}
		}
		text.delete(length - 1, length);
	}

	/** Reads a pack's list: &lt;gagaface&gt;&lt;face&gt;&lt;key/&gt;&lt;url/&gt;&lt;/face&gt;... */
	public static List<GaGaFace> getface(InputStream inputStream) throws Exception {
		List<GaGaFace> list = new ArrayList<GaGaFace>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			GaGaFace face = null;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// key and url count only inside an open face element; elsewhere they are ignored.
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("face".equals(name)) {
						face = new GaGaFace();
					} else if (face != null && "key".equals(name)) {
						face.setKey(parser.nextText().trim());
					} else if (face != null && "url".equals(name)) {
						face.setUrl(parser.nextText().trim());
					}
				} else if (event == XmlPullParser.END_TAG && "face".equals(parser.getName())) {
					if (face != null)
						list.add(face);
					face = null;
				}
				event = parser.next();
			}
		} finally {
			// The stream is closed here even when parsing throws; the exception still reaches the
			// caller.
			inputStream.close();
		}
		return list;
	}

	private static List<String> boughtFaces(Context context) {
		List<String> names = new ArrayList<String>();
		if (context == null)
			return names;
		SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Bought packs are one dash-separated string: "cats-dogs" gives cats and dogs, blank parts
		// are dropped, and a pack name containing a dash would be split.
		String saved = sp.getString("gagaface", "");
		for (String name : saved.split("-")) {
			if (StringUtil.isNotBlank(name))
				names.add(name.trim());
		}
		return names;
	}

	/** The downloaded face pack folders ROOT/gagaface/&lt;pack&gt;-face of the packs bought. */
	public static List<File> getBuyFace(Context context) {
		List<File> files = new ArrayList<File>();
		List<String> bought = boughtFaces(context);
		for (String name : bought) {
			// Only packs whose folder exists count, so a bought pack not downloaded yet is left
			// out, and a name listed twice appears once.
			File dir = new File(Common.ROOT + "/gagaface/" + name + "-face");
			if (dir.isDirectory() && !files.contains(dir))
				files.add(dir);
		}
		return files;
	}

	/** Whether the member has bought the face pack (name with or without "-face"). */
	public static boolean isUserDownload(String user, String pack) {
		// The user argument is only checked for being blank; the bought list comes from the
		// preferences of the application instance.
		if (StringUtil.isBlank(user) || StringUtil.isBlank(pack) || GagaApplication.getInstance() == null)
			return false;
		// "cats-face" and "cats" both check "cats"; five is the length of "-face".
		String name = pack.endsWith("-face") ? pack.substring(0, pack.length() - 5) : pack;
		return boughtFaces(GagaApplication.getInstance()).contains(name);
	}

	/** Fills the map with the files of the unzipped pack in ROOT/uface: name without ending to path. */
	public static void readUndownloadResource(Context context, HashMap<String, String> map) {
		File dir = new File(Common.ROOT + "/uface");
		File[] files = dir.listFiles();
		// listFiles gives null when the folder is missing or unreadable, and the map is then left
		// as it was.
		if (files == null)
			return;
		for (File file : files) {
			String name = file.getName();
			// Subfolders and the zip itself are skipped, leaving the unpacked files.
			if (file.isDirectory() || name.endsWith(".zip"))
				continue;
			int dot = name.lastIndexOf('.');
			// The key is the name up to its last dot, so "smile.gif" maps to "smile"; a name whose
			// only dot comes first keeps the whole name, and a later file with the same base name
			// replaces the earlier entry.
			map.put(dot > 0 ? name.substring(0, dot) : name, file.getAbsolutePath());
		}
	}

	// ------------------------------------------------------------------ layout

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 15dp at density 1.5 is 22.5, which becomes 23.
		return (int) (dpValue * scale + 0.5f);
	}

	private static int screenWidthDp(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width in dp, truncated: 1080 pixels at density 3 is 360.
		return (int) (dm.widthPixels / dm.density);
	}

	/** Avatars that fit in one row of a post (beside the portrait and the heart). */
	public static int getNumCount(Context context) {
		// 100dp are kept for the portrait and heart, 40dp per avatar: 360dp gives (360 - 100) / 40
		// = 6, and narrow screens still get one.
		int count = (screenWidthDp(context) - 100) / 40;
		return count < 1 ? 1 : count;
	}

	/** Avatars that fit in one row across the screen. */
	public static int getNumCountAll(Context context) {
		// 40dp of margin: 360dp gives (360 - 40) / 40 = 8.
		int count = (screenWidthDp(context) - 40) / 40;
		return count < 1 ? 1 : count;
	}

	/** Fades the (message) view in and shows it. */
	public static void addAnimation(View view) {
		AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
		alpha.setDuration(300);
		view.setAnimation(alpha);
		view.setVisibility(View.VISIBLE);
	}

	// ------------------------------------------------------------------ images

	private static byte[] compress(String path, int sample, int quality) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A sample below 1 is treated as 1, full size.
		opts.inSampleSize = sample < 1 ? 1 : sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		// An unreadable file gives an empty array, not null.
		if (bitmap == null)
			return new byte[0];
		// Rotated by the EXIF angle before encoding, since the new JPEG carries no orientation tag
		// and would otherwise show sideways.
		bitmap = rotaingImageView(readPictureDegree(path), bitmap);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	private static int sampleFor(String path, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Reads only the size, without decoding pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		int side = Math.max(opts.outWidth, opts.outHeight);
		// The sample doubles until the longest side fits: a 4000-pixel side with a limit of 1024
		// goes 4000, 2000, 1000, giving 4; an unreadable file reports -1 and keeps 1.
		while (side / sample > maxSide)
			sample *= 2;
		return sample;
	}

	/** The picture as JPEG, at most about 1024 pixels a side. */
	public static byte[] CompressBitmap(String path) {
		return compress(path, sampleFor(path, 1024), 80);
	}

	public static byte[] CompressBitmapNew(String path) {
		// Same steps with a 1280-pixel limit and quality 90.
		return compress(path, sampleFor(path, 1280), 90);
	}

	/** The picture as JPEG decoded at 1/sample size with the given quality. */
	public static byte[] CompressBitmapNew(String path, int sample, int quality) {
		return compress(path, sample, quality);
	}

	/** The rotation stored in the picture's EXIF data. */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Mirrored and any other orientations count as 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// A multiple of 360 returns the same bitmap; other angles return a new bitmap and leave
		// the input as is.
		if (bitmap == null || angle % 360 == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static void bitmapSaveSdcard(String path, Bitmap bitmap) {
		if (bitmap == null)
			return;
		FileOutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			// The ending, in any case, picks the format: "a.PNG" is saved as PNG and every other
			// path as JPEG, at quality 100.
			bitmap.compress(path.toLowerCase(Locale.US).endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			L.e(TAG, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Opens the system cropper on the picture; the result (request 103) is written to
	 * externalCacheDir/crop.png. From a fragment when one is given, else from the activity.
	 */
	public static void cropPhoto(android.support.v4.app.Fragment fragment, Activity activity, Uri uri, int aspectX,
			int aspectY, int outputX, int outputY) {
		// With a fragment its Activity hosts the crop; a fragment that is not attached gives null
		// and nothing happens.
		Activity host = fragment != null ? fragment.getActivity() : activity;
		if (host == null)
			return;
		File out = new File(host.getExternalCacheDir(), "crop.png");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// With return-data false and EXTRA_OUTPUT, the cropper writes the file instead of putting
		// the bitmap into the result.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		try {
			if (fragment != null)
				fragment.startActivityForResult(intent, 103);
			else
				activity.startActivityForResult(intent, 103);
		} catch (RuntimeException e) {
			// A device with no crop activity throws ActivityNotFoundException, a RuntimeException,
			// which is logged here.
			L.e(TAG, e);
		}
	}

	// ------------------------------------------------------------------ files

	/**
	 * Downloads url to ROOT/type/name. An existing file is kept unless replace is set. Returns
	 * whether the file is there.
	 */
	public static boolean DownlaodFile(String url, String type, String name, boolean replace) {
		File dir = new File(Common.ROOT, type);
		File file = new File(dir, name);
		// Without replace an existing file counts as done and no request is made.
		if (file.exists() && !replace)
			return true;
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		// The body is written to name.tmp first, so a failed transfer never leaves a partial file
		// under the real name.
		File tmp = new File(dir, name + ".tmp");
		try {
			dir.mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 gives false and writes nothing.
			if (conn.getResponseCode() != 200)
				return false;
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Closed before the rename; out is nulled so the finally block does not close it
			// again.
			out.close();
			out = null;
			// The old file is removed first because renameTo may fail onto an existing file.
			if (file.exists())
				file.delete();
			return tmp.renameTo(file);
		} catch (IOException e) {
			L.e(TAG, e);
			// A failed transfer leaves no temporary file behind.
			tmp.delete();
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
			if (conn != null)
				conn.disconnect();
		}
	}

	/** Unzips the zip file into its own folder. */
	public static void UzipFile(String zipPath) {
		File zip = new File(zipPath);
		if (!zip.exists())
			return;
		// Entries go into the folder that holds the zip.
		File dir = zip.getParentFile();
		ZipInputStream in = null;
		try {
			// The trailing separator makes a sibling folder whose name starts the same, such as
			// "face2" next to "face", fail the prefix check.
			String base = dir.getCanonicalPath() + File.separator;
			in = new ZipInputStream(new java.io.FileInputStream(zip));
			ZipEntry entry;
			byte[] buffer = new byte[4096];
			while ((entry = in.getNextEntry()) != null) {
				// An entry named "../x.png" resolves above the folder and is skipped below.
				File target = new File(dir, entry.getName());
				// entries may not leave the folder
				if (!target.getCanonicalPath().startsWith(base))
					continue;
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are made because a zip may list a file without, or before, its
				// folder entry.
				target.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(target);
				try {
					int len;
					// read returns -1 at the end of the current entry, not of the whole zip.
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			}
		} catch (IOException e) {
			// An error stops the unzip; files already written stay in place.
			L.e(TAG, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	// ------------------------------------------------------------------ device, account

	public static String getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// "" instead of null when there is no version name or the lookup fails.
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMobileVersion() {
		return Build.VERSION.RELEASE;
	}

	@SuppressWarnings("deprecation")
	public static String getLocalMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			// "" when the wifi info or its address is missing, or when the lookup throws.
			return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/** Forgets the saved password of the current login. */
	public static void ClearUserAndPassword(Context context) {
		com.dalvotor.sys.database.GagaDBHelper.getInstance().updatePassIsnull();
	}

	/** Keeps the do-not-disturb switch. */
	public static void saveDisturbSet(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Stored under the key and file that GagaApplication.onCreate reads back into
		// Common.Disturb at start.
		sp.edit().putBoolean("Disturb", Common.Disturb).commit();
	}

	public static void HideKeyboard(Context context, View view) {
		if (context == null || view == null)
			return;
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	// ------------------------------------------------------------------ pay

	/** The cards of a "List" JSON array. */
	public static Collection<CardInfo> parstCardList(String json) {
		List<CardInfo> cards = new ArrayList<CardInfo>();
		// Blank text gives an empty list, and text that is no JSON array gives an empty list after
		// logging.
		if (StringUtil.isBlank(json))
			return cards;
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				// Elements that are not objects are skipped.
				JSONObject obj = array.optJSONObject(i);
				if (obj == null)
					continue;
				CardInfo card = new CardInfo();
				// Either "Id" or "id" is accepted, "Id" first; missing fields become "" through
				// optString.
				card.setId(obj.has("Id") ? obj.optString("Id") : obj.optString("id"));
				card.setCardNumber(obj.optString("cardNumber"));
				card.setCreditholderName(obj.optString("creditholderName"));
				card.setOrgCode(obj.optString("orgCode"));
				card.setSecurityCode(obj.optString("securityCode"));
				card.setCardExpirationMonth(obj.optString("cardExpirationMonth"));
				card.setCardExpirationYear(obj.optString("cardExpirationYear"));
				card.setTelephone(obj.optString("telephone"));
				cards.add(card);
			}
		} catch (JSONException e) {
			L.e(TAG, e);
		}
		return cards;
	}
}
