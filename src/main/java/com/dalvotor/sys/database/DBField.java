/*
 * Constants for the local database: the file name, the schema version, and the ordered column-name
 * arrays for the user, contacts and chat-record tables.
 */
package com.dalvotor.sys.database;

public interface DBField {

	/**
	 * As interface fields, these are implicitly public, static and final.
	 */
	String DBNAME = "gagamatch.db";
	int DBVERSION = 6;

	//用户表
	String[] T_USER = { "id", "uname", "upasswd", "autologin", "iscurrent","headerurl","email","gold","gender","vip","level","country","birthday"};
	//好友表
	String[] T_CONTACTS = { "id", "name", "headurl", "createtime", "sort_key",
			"isonlist", "who", "age", "gender", "country", "ismember" };
	//消息表
	String[] T_CHAT_RECORD = { "id", "sender", "receiver", "contenttype",
			"content", "transguid", "transcontent", "image", "state",
			"senderheadurl", "receiverheadurl", "isSee", "createtime",
			"recordid", "updatetime", "isonlist", "hastranslate", "voiceurl",
			"voicetime", "voicelanguage", "voiceresult" };
}
