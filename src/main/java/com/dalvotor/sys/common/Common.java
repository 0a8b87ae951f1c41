package com.dalvotor.sys.common;

import android.os.Environment;

import com.dalvotor.gagamatch.me.PhotoObject;

import java.util.ArrayList;

/**
 * App-wide settings and state: the server address, the sdcard folder, the app state, the unread
 * counters shown on the badges and the notice switches.
 */
public class Common {

	/** API base, ends with "/". Set from the string resource server_url when the app starts. */
	public static String GAGAURL = "http://127.0.0.1:8080/";

	/** The app's folder on external storage, with no trailing slash. */
	public static String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gagamatch";

	/** 0 = foreground, 1 = went to background. */
	public static int AppState = 0;

	// unread counters
	public static int Chat_Unread = 0;
	public static int Chat_Btn_Unread = 0;
	public static int Friend_Unread = 0;
	public static int Me_Btn_Unread = 0;
	public static int Vistor_Unread = 0;
	public static int Gift_Unread = 0;
	public static int Activity_Unread = 0;
	public static int Message_List_Unread = 0;
	public static int Zan_News_Unread = 0;
	public static int Reply_Unread = 0;

	// notice switches (from the login reply IsReceive / IsRing / IsVibrate)
	public static boolean Notice = true;
	public static boolean Sound = true;
	public static boolean Shake = true;
	/** Do-not-disturb at night. */
	public static boolean Disturb = false;
	/** A people page was opened from the contacts screen. */
	public static boolean COMEIN = false;

	// Type values of the information center messages
	public static String NEW_ZAN = "1";
	public static String NEW_COMMENT = "2";
	public static String NEW_REPLY = "3";

	/** Photos of my album; element 0 is the upload placeholder. */
	public static ArrayList<PhotoObject> photossave = new ArrayList<PhotoObject>();

	/** Badge of the chat tab: unread letters and friend requests. */
	public static int getChatSum() {
		return Chat_Unread + Friend_Unread;
	}

	/** Badge of the message row: new praises and replies. */
	public static int getMsgListSum() {
		return Zan_News_Unread + Reply_Unread;
	}

	/** Badge of the me tab. */
	public static int getMeSum() {
		return Vistor_Unread + getMsgListSum() + Gift_Unread + Activity_Unread;
	}
}
