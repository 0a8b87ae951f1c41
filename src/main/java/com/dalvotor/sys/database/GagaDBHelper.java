/*
 * Stores the app's local accounts, contacts and chat messages in one SQLite database and answers
 * the queries the chat screens need. A single, lazily built helper creates three tables: user
 * accounts, contacts keyed by owning user, and chat records. It also upgrades older schemas step
 * by step. Most contact and chat queries are scoped to the name held by GagaApplication, so rows
 * of several accounts can sit side by side. Nearly every method fetches the helper's shared
 * database object and closes it before returning, and the helper reopens it on the next fetch;
 * methods that return a Cursor or take a database argument leave closing to the caller. The
 * chat-list builders combine contact or chat rows with queryLastMessage,
 * queryUnReadMessageCountByName and addChattingStranger.
 */
package com.dalvotor.sys.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.dalvotor.gagamatch.chat.ContactsObject;
import com.dalvotor.gagamatch.chat.MessageObject;
import com.dalvotor.gagamatch.user.User;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Column names come from the T_USER, T_CONTACTS and T_CHAT_RECORD arrays inherited from DBField,
 * and writes address them by index, so each index must keep pointing at the column its getter
 * fills.
 */
public class GagaDBHelper extends SQLiteOpenHelper implements DBField {
	private static final String TAG = "GagaDBHelper";

	/**
	 * Holds the one helper built by getInstance and stays null until the first call.
	 */
	public static GagaDBHelper instance;

	/**
	 * Synchronized so two threads calling at once cannot both see null and build two helpers. It
	 * asks for schema version 6 of gagamatch.db, and that number drives onCreate or onUpgrade when
	 * the file is first opened.
	 */
	public static synchronized GagaDBHelper getInstance() {
		if (instance == null) {
			instance = new GagaDBHelper(GagaApplication.getInstance().getApplicationContext(), "gagamatch.db", null, 6);
			L.d(TAG, "create gagamatch.db ok");
		}
		return instance;
	}

	/**
	 * 构造方法
	 *
	 * @param context
	 * @param name
	 *            数据库名称
	 * @param factory
	 *            CursorFactory 创建一个cursor对象,null值代表使用系统默认的工厂类
	 * @param version
	 *            版本
	 */
	public GagaDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// Does not open the file; SQLiteOpenHelper opens it on the first getReadableDatabase or
		// getWritableDatabase call.
		super(context, name, factory, version);
	}

	/**
	 * 创建表
	 *
	 * @param sqlDB
	 */
	@Override
	public void onCreate(SQLiteDatabase sqlDB) {

		// Builds the version 6 schema directly, so a fresh install already has the voice columns
		// and the contact age, gender, country and ismember columns that onUpgrade adds to older
		// files.
		String createUser = "CREATE TABLE IF NOT EXISTS T_USER( id INTEGER PRIMARY KEY AUTOINCREMENT, uname TEXT,upasswd TEXT, autologin INTEGER, iscurrent INTEGER, headerurl TEXT, email TEXT,  gold TEXT, gender TEXT,vip TEXT,level TEXT,country TEXT,birthday TEXT);";
		sqlDB.execSQL(createUser);

		L.d(TAG, " CREATE T_USER 成功");

		String createContacts = "CREATE TABLE IF NOT EXISTS T_CONTACTS( id INTEGER PRIMARY KEY AUTOINCREMENT , name TEXT , headurl TEXT ,createtime TEXT,sort_key TEXT,  isonlist INTEGER,who TEXT,age TEXT,gender TEXT,country TEXT,ismember Text)";
		sqlDB.execSQL(createContacts);

		L.d(TAG, " CREATE T_CONTACTS 成功");

		String createChatRecord = "CREATE TABLE IF NOT EXISTS T_CHAT_RECORD( id INTEGER PRIMARY KEY AUTOINCREMENT ,recordid TEXT , sender TEXT , receiver TEXT ,contenttype INTEGER,content TEXT,  transguid TEXT , transcontent TEXT ,image TEXT,state INTEGER,  senderheadurl TEXT , receiverheadurl TEXT , isSee INTEGER,createtime TEXT , updatetime TEXT,isonlist INTEGER,hastranslate INTEGER default 0,voiceurl TEXT,voicetime TEXT,voicelanguage TEXT,voiceresult TEXT)";
		sqlDB.execSQL(createChatRecord);

		L.d(TAG, " CREATE T_CHAT_RECORD 成功");
	}

	/**
	 * 修改表
	 *
	 * @param sqlDB
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqlDB, int oldVersion, int newVersion) {
		// Files at version 3 or lower lose all stored chat rows, because the table is dropped and
		// rebuilt with the full current column set. The version 5 block below requires oldVersion
		// 4, so it is skipped for them; upgrading 3 to 6, for example, recreates T_CHAT_RECORD
		// here and then runs only the contacts block.
		if (oldVersion <= 3) {
			sqlDB.execSQL("DROP TABLE T_CHAT_RECORD");
			String createChatRecord = "CREATE TABLE IF NOT EXISTS T_CHAT_RECORD( id INTEGER PRIMARY KEY AUTOINCREMENT ,recordid TEXT , sender TEXT , receiver TEXT ,contenttype INTEGER,content TEXT,  transguid TEXT , transcontent TEXT ,image TEXT,state INTEGER,  senderheadurl TEXT , receiverheadurl TEXT , isSee INTEGER,createtime TEXT , updatetime TEXT,isonlist INTEGER,hastranslate INTEGER default 0,voiceurl TEXT,voicetime TEXT,voicelanguage TEXT,voiceresult TEXT)";
			sqlDB.execSQL(createChatRecord);

			L.d(TAG, " CREATE T_CHAT_RECORD 成功");
		}
		// Each ALTER block runs only for upgrades that cross its version. SQLite rejects ADD COLUMN for a
		// column that already exists, so these must not run against a table built by onCreate.
		if (oldVersion == 4 && newVersion >= 5) {
			sqlDB.execSQL("ALTER TABLE T_CHAT_RECORD ADD COLUMN voiceurl TEXT");
			sqlDB.execSQL("ALTER TABLE T_CHAT_RECORD ADD COLUMN voicetime TEXT");
			sqlDB.execSQL("ALTER TABLE T_CHAT_RECORD ADD COLUMN voicelanguage TEXT");
			sqlDB.execSQL("ALTER TABLE T_CHAT_RECORD ADD COLUMN voiceresult TEXT");
			L.e(TAG, "执行了 T_CHAT_RECORD 更新,version:5");
		}
		// Every file older than 6 gets the four contact columns, including one that went through
		// the rebuild above, since T_CONTACTS is never rebuilt. A 4 to 6 upgrade runs both ALTER
		// blocks.
		if (oldVersion <= 5 && newVersion >= 6) {
			sqlDB.execSQL("ALTER TABLE T_CONTACTS ADD COLUMN age TEXT");
			sqlDB.execSQL("ALTER TABLE T_CONTACTS ADD COLUMN gender TEXT");
			sqlDB.execSQL("ALTER TABLE T_CONTACTS ADD COLUMN country TEXT");
			sqlDB.execSQL("ALTER TABLE T_CONTACTS ADD COLUMN ismember TEXT");
		}
	}

	/**
	 * Records a login. When the name is already stored, isExist has already made that row current
	 * with the new password and nothing is inserted. Otherwise every row is marked not current and
	 * a new row is added with autologin and iscurrent set to 1, so one row is current after the
	 * call.
	 */
	public synchronized void saveUserInfo(User user) {
		int user_id = isExist(user.getUserName(), user.getUserPasswd());
		if (user_id == 0) {
			// updateData leaves the database open, so the handle fetched on the next line is still
			// usable after isExist closed its own.
			updateData();
			SQLiteDatabase sqliteDatabase = getWritableDatabase();
			ContentValues userValues = new ContentValues();
			userValues.put(T_USER[1], user.getUserName());
			userValues.put(T_USER[2], user.getUserPasswd());
			userValues.put(T_USER[3], "1");
			userValues.put(T_USER[4], "1");
			sqliteDatabase.insert("T_USER", null, userValues);
			sqliteDatabase.close();
		}
	}

	/**
	 * Besides checking, this also writes: when a row with the given name exists, all rows lose the
	 * current flag and that row becomes current with pass as its password. Returns the row id, or
	 * 0 when the name is absent; AUTOINCREMENT ids start at 1, so 0 cannot clash with a real row.
	 */
	public int isExist(String name, String pass) {
		int user_id;
		SQLiteDatabase sqliteDatabase = getWritableDatabase();
		// String.valueOf turns a null name into the text null, so the lookup binds that text
		// instead of a null argument.
		Cursor cursor = sqliteDatabase.rawQuery("select * from T_USER where uname=?", new String[] { String.valueOf(name) });
		if (cursor.moveToFirst()) {
			updateData();
			String sql = "update T_USER set iscurrent = 1,upasswd=?  where uname=?";
			sqliteDatabase.execSQL(sql, new Object[] { String.valueOf(pass), String.valueOf(name) });

			user_id = cursor.getInt(cursor.getColumnIndex("id"));
			cursor.close();
			sqliteDatabase.close();
		} else {
			sqliteDatabase.close();
			cursor.close();
			user_id = 0;
		}
		return user_id;
	}

	/**
	 * Returns one User per stored row, carrying only name and password; an empty table gives an
	 * empty list.
	 */
	public List<User> userList() {
		List<User> usersList = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("T_USER", null, null, null, null, null, null);
		if (cursor != null) {
			usersList = new ArrayList<User>();
			while (cursor.moveToNext()) {
				User user = new User();
				String username = cursor.getString(cursor.getColumnIndex("uname"));
				String userpass = cursor.getString(cursor.getColumnIndex("upasswd"));
				user.setUserName(username);
				user.setUserPasswd(userpass);
				usersList.add(user);
			}
		}
		cursor.close();
		db.close();
		return usersList;
	}

	/**
	 * Removes the stored account row with this name, which is bound through String.valueOf like
	 * the lookups above.
	 */
	public void deleteOne(String name) {
		SQLiteDatabase db = getWritableDatabase();
		String sqlString = "delete from T_USER where uname =?";
		db.execSQL(sqlString, new Object[] { String.valueOf(name) });
		db.close();
	}

	/**
	 * Clears the current flag on every row and leaves the database open, because isExist and
	 * saveUserInfo keep using the same handle right after calling it.
	 */
	public void updateData() {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "update T_USER set iscurrent = 0 where iscurrent = 1";
		db.execSQL(sql);
	}

	/**
	 * Blanks the password of the current row while keeping the row and its current flag; the
	 * database is left open.
	 */
	public void updatePassIsnull() {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "update T_USER set upasswd= '' where iscurrent = 1";
		db.execSQL(sql);
	}

	/**
	 * Returns the first row flagged current, with only name and password filled, or null when no
	 * row is current, for example right after updateData with no new login.
	 */
	public User getUserinfo() {
		User user = new User();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select *  from T_USER where iscurrent = 1 ", null);
		if (cursor.moveToFirst()) {
			String user_name = cursor.getString(cursor.getColumnIndex("uname"));
			String user_pass = cursor.getString(cursor.getColumnIndex("upasswd"));
			user.setUserName(user_name);
			user.setUserPasswd(user_pass);
		} else {
			user = null;
		}
		cursor.close();
		db.close();
		return user;
	}

	/**
	 * 保存联系人信息
	 *
	 * @param list
	 */
	public synchronized void saveContacts(List<ContactsObject> list) {
		// Makes the current user's stored contacts match list by name. Stored names missing from
		// list are deleted; names already stored are left untouched, so their other fields are not
		// refreshed; only new names are inserted. For example, stored {a, b} and list [b, c]
		// deletes a, keeps b as is and inserts c. If list repeats a name, the later element wins
		// because the map keeps its last index.
		SQLiteDatabase sqliteDatabase = getWritableDatabase();

		HashMap<String, Integer> contastsName = new HashMap<String, Integer>();
		List<String> deleteName = new ArrayList<String>();

		String[] columns = { "name" };
		Cursor cursor = sqliteDatabase.query("T_CONTACTS", columns, "who=?", new String[] { GagaApplication.getUserName() }, null, null, "sort_key ASC");
		// contastsName maps each name to its list index; after the scan below it holds only the
		// names not yet stored.
		for (int i = 0; i < list.size(); i++) {
			ContactsObject contactItem = list.get(i);
			contastsName.put(contactItem.getName(), i);
		}
		while (cursor.moveToNext()) {
			String name = cursor.getString(0);
			if (!contastsName.containsKey(name)) {
				deleteName.add(name);
			} else {
				// Removing matched names here is what keeps existing rows from being inserted a
				// second time.
				contastsName.remove(name);
			}
		}
		cursor.close();
		if (deleteName.size() > 0) {
			for (String item : deleteName) {
				String sqlString = "delete from T_CONTACTS where name =? and who=?";
				sqliteDatabase.execSQL(sqlString, new Object[] { String.valueOf(item), String.valueOf(GagaApplication.getUserName()) });
			}
		}

		String sql = "insert into T_CONTACTS(name,headurl,createtime,sort_key,isonlist,who,age,gender,country,ismember) values(?,?,?,?,?,?,?,?,?,?)";
		SQLiteStatement statement = sqliteDatabase.compileStatement(sql);
		// The inserts share one transaction so they commit together rather than one commit per
		// row; the deletes above run outside it and commit on their own.
		sqliteDatabase.beginTransaction();
		if (contastsName.size() > 0) {
			// HashMap key order is unspecified, so rows go in in no particular order; readers sort
			// by sort_key instead.
			for (Iterator<String> iterator = contastsName.keySet().iterator(); iterator.hasNext();) {
				Integer index = contastsName.get(iterator.next());
				ContactsObject contactItem = list.get(index);
				// bindString rejects null, so every ContactsObject field bound here must be
				// non-null.
				statement.bindString(1, contactItem.getName());
				statement.bindString(2, contactItem.getHeadurl());
				statement.bindString(3, contactItem.getCreatetime());
				statement.bindString(4, contactItem.getSortkey());
				// isonlist starts at 0, so a new contact does not appear in getChattingFriends
				// until updateContacts sets it to 1.
				statement.bindString(5, "0");
				statement.bindString(6, contactItem.getWho());
				statement.bindString(7, contactItem.getAge());
				statement.bindString(8, contactItem.getGender());
				statement.bindString(9, contactItem.getCountry());
				statement.bindString(10, contactItem.getIsmember());
				statement.executeInsert();
			}
		}
		sqliteDatabase.setTransactionSuccessful();
		sqliteDatabase.endTransaction();
		sqliteDatabase.close();
	}

	/**
	 * 保存单个联系人，已存在则不保存
	 *
	 * @param contactItem
	 */
	public synchronized void saveContactOnly(ContactsObject contactItem) {
		// Inserts the contact only when the current user has no row with that name; an existing
		// row is left as it is. The new row starts with isonlist 0, as in saveContacts.
		SQLiteDatabase sqliteDatabase = getWritableDatabase();
		Cursor cursor = sqliteDatabase.rawQuery("select * from T_CONTACTS where name=? and who = ?", new String[] { String.valueOf(contactItem.getName()), String.valueOf(GagaApplication.getUserName()) });
		if (cursor.getCount() > 0) {
			cursor.close();
		} else {
			ContentValues contactValues = new ContentValues();
			contactValues.put(T_CONTACTS[1], contactItem.getName());
			contactValues.put(T_CONTACTS[2], contactItem.getHeadurl());
			contactValues.put(T_CONTACTS[3], contactItem.getCreatetime());
			contactValues.put(T_CONTACTS[4], contactItem.getSortkey());
			contactValues.put(T_CONTACTS[5], "0");
			contactValues.put(T_CONTACTS[6], contactItem.getWho());
			contactValues.put(T_CONTACTS[7], contactItem.getAge());
			contactValues.put(T_CONTACTS[8], contactItem.getGender());
			contactValues.put(T_CONTACTS[9], contactItem.getCountry());
			contactValues.put(T_CONTACTS[10], contactItem.getIsmember());
			sqliteDatabase.insert("T_CONTACTS", null, contactValues);
			cursor.close();
			sqliteDatabase.close();
		}
	}

	/**
	 * Sets isonlist for the named contact of the current user and returns how many rows changed, 0
	 * meaning no such contact; passing "1" makes the contact eligible for getChattingFriends.
	 */
	public synchronized int updateContacts(String contactsname, String isonlist) {
		SQLiteDatabase sqliteDatabase = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(T_CONTACTS[5], isonlist);
		int result = sqliteDatabase.update("T_CONTACTS", values, "name=? and who=?", new String[] { contactsname, GagaApplication.getUserName() });
		sqliteDatabase.close();
		return result;
	}

	/**
	 * 获取所有联系人Cursor
	 * 
	 * @return
	 */
	public synchronized Cursor getAllContacts() {
		// Returns a live cursor over the current user's contacts, ordered by sort_key, with
		// columns in the order of the array below. The caller must close it, and the database is
		// not closed here because the cursor still reads from it.
		SQLiteDatabase sqlDB = getReadableDatabase();
		String[] columns = { "name", "headurl", "sort_key", "age", "gender", "country", "ismember" };
		Cursor cursor = sqlDB.query("T_CONTACTS", columns, "who=?", new String[] { GagaApplication.getUserName() }, null, null, "sort_key ASC");
		return cursor;
	}

	/**
	 * 删除一个联系人
	 *
	 */
	public void deleteContact(String username, String contactname) {
		// Unlike most contact methods, the owner comes from the username argument rather than the
		// logged-in user.
		SQLiteDatabase db = getWritableDatabase();
		String sqlString = "delete from T_CONTACTS where name =? and who=?";
		db.execSQL(sqlString, new Object[] { String.valueOf(contactname), String.valueOf(username) });
		db.close();
	}

	/**
	 * 删除所有
	 */
	public void deleteContactAll(SQLiteDatabase db) {
		// Deletes the contacts of every owner, not only the current user, on the database the
		// caller supplies; the caller stays responsible for closing it.
		String sqlString = "delete from T_CONTACTS";
		db.execSQL(sqlString);
	}

	/**
	 * 检查数据库中是否已有该记录
	 */
	public boolean isExistContactName(String name, SQLiteDatabase db) {
		// Returns true when at least one T_USER row has uname equal to name; it runs on the
		// caller's database and leaves it open.
		boolean isExist = false;
		Cursor cursor = db.rawQuery("select * from T_USER where uname=?", new String[] { String.valueOf(name) });
		if (cursor.getCount() > 0) {
			isExist = true;
		}
		cursor.close();
		return isExist;
	}

	/**
	 * 从数据库中搜索某些联系人，获取Cursor
	 * 
	 * @param word
	 * @return
	 */
	public synchronized Cursor srarchFriendContacts(String word) {
		// When StringUtil.isBlank accepts word, this returns all of the user's contacts; otherwise
		// word is wrapped as %word%, so "an" matches any name containing it. Any % or _ in word
		// also acts as a LIKE wildcard. The returned cursor stays open for the caller to close.
		SQLiteDatabase sqlDB = getReadableDatabase();
		String[] columns = { "name", "headurl", "sort_key", "age", "gender", "country", "ismember" };
		String sql = "";
		String[] selectionArgs;
		if (StringUtil.isBlank(word)) {
			sql = "who=?";
			selectionArgs = new String[] { GagaApplication.getUserName() };
		} else {
			sql = "who=? and name like ?";
			selectionArgs = new String[] { GagaApplication.getUserName(), "%" + word + "%" };
		}
		Cursor cursor = sqlDB.query("T_CONTACTS", columns, sql, selectionArgs, null, null, "sort_key ASC");
		return cursor;
	}

	/**
	 * 获取联系人最新时间
	 * 
	 * @return
	 */
	public synchronized String getMaxDateContacts() {
		// Returns the newest createtime among the current user's contacts, passed through
		// Util.LocalToUTC and stripped of every "/", " " and ":". A converted value "12/34 56:78",
		// for instance, becomes "12345678". max() always yields one row, NULL when the user has no
		// contacts, which ends as an empty string.
		SQLiteDatabase sqlDB = getReadableDatabase();
		Cursor cursor = sqlDB.rawQuery("select max(createtime) as maxtime from T_CONTACTS where who =?", new String[] { GagaApplication.getUserName() });
		String result = "";
		while (cursor.moveToNext()) {
			if (cursor.getString(0) == null) {
				result = "";
			} else {
				result = cursor.getString(0);
			}
		}
		cursor.close();
		sqlDB.close();
		result = StringUtil.isBlank(result) ? "" : StringUtil.replace(StringUtil.replace(StringUtil.replace(Util.LocalToUTC(result), "/", ""), " ", ""), ":", "");
		return result;
	}

	/**
	 * 获取曾经聊天过的人在聊天界面显示，按照添加的顺序排序
	 * 
	 * @return
	 */
	public synchronized ArrayList<HashMap<String, String>> getChattingFriends() {
		// Lists contacts with isonlist 1 for the current user, newest createtime first. Each map
		// holds name, headurl (null becomes "") and the lastmsg, issee, createtime and contenttype
		// of the latest exchanged message; addChattingStranger then appends unread senders not
		// already listed. These maps carry no unreadcount key.
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase sqlDB = getReadableDatabase();
		String[] columns = { "name", "headurl" };
		String selection = "isonlist = ? and who = ?";
		String[] selectionArgs = { "1", GagaApplication.getUserName() };
		String groupBy = null;
		String having = null;
		String orderBy = " createtime desc";
		Cursor cursor = sqlDB.query("T_CONTACTS", columns, selection, selectionArgs, groupBy, having, orderBy, null);
		while (cursor.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", cursor.getString(0));
			map.put("headurl", cursor.getString(1) == null ? "" : cursor.getString(1));
			// queryLastMessage closes the database once, so a reference is taken for it first.
			sqlDB.acquireReference();
			// Only four keys are copied from the result, so name and headurl stay the contact's
			// own even when the last message was sent by the current user.
			Map<String, String> temp = queryLastMessage(cursor.getString(0));
			map.put("lastmsg", temp.get("lastmsg"));
			map.put("issee", temp.get("issee"));
			map.put("createtime", temp.get("createtime"));
			map.put("contenttype", temp.get("contenttype"));
			result.add(map);
		}
		cursor.close();
		sqlDB.close();

		return addChattingStranger(result);
	}

	/**
	 * 以聊天记录中的发送人和接收人为聊天列表
	 * 
	 * @return
	 */
	public synchronized ArrayList<HashMap<String, String>> getChattingFriendsFromChat() {
		// Builds the chat list from chat records instead of contacts. Every row the current user
		// sent or received is read newest createtime first, and each partner is kept once, at the
		// most recent message. The partner is the receiver when the user sent the row and the
		// sender otherwise, compared case-insensitively: rows me→bob, alice→me, bob→me give [bob,
		// alice]. Returns an empty list when no user name is set.
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		String username = GagaApplication.getUserName();
		if (username == null || username.equals("")) {
			return result;
		}
		SQLiteDatabase sqlDB = getReadableDatabase();
		String[] columns = { "sender", "senderheadurl", "receiver", "receiverheadurl" };
		String selection = "sender = ? or receiver= ?";
		String[] selectionArgs = { username, username };
		String groupBy = null;
		String having = null;
		String orderBy = " createtime desc";
		Cursor cursor = sqlDB.query("T_CHAT_RECORD", columns, selection, selectionArgs, groupBy, having, orderBy, null);
		while (cursor.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("sender", cursor.getString(0));
			map.put("receiver", cursor.getString(2));
			map.put("senderheadurl", cursor.getString(1));
			map.put("receiverheadurl", cursor.getString(3));
			result.add(map);
		}
		cursor.close();
		// The database is closed before the per-partner lookups; each queryLastMessage and
		// queryUnReadMessageCountByName call reopens it through the helper and closes it again.
		sqlDB.close();

		ArrayList<HashMap<String, String>> resulttemp = new ArrayList<HashMap<String, String>>();
		// The duplicate check scans resulttemp for every row, so cost grows with rows times
		// partners.
		for (int i = 0; i < result.size(); i++) {
			if (result.get(i).get("sender").equalsIgnoreCase(username)) {
				boolean isonly = true;
				for (int j = 0; j < resulttemp.size(); j++) {
					if (result.get(i).get("receiver").equalsIgnoreCase(resulttemp.get(j).get("name"))) {
						isonly = false;
						break;
					}
				}
				if (isonly) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", result.get(i).get("receiver"));
					map.put("headurl", result.get(i).get("receiverheadurl"));
					Map<String, String> temp = queryLastMessage(result.get(i).get("receiver"));
					map.put("lastmsg", temp.get("lastmsg"));
					map.put("issee", temp.get("issee"));
					map.put("createtime", temp.get("createtime"));
					map.put("contenttype", temp.get("contenttype"));
					// The unread count is stored as decimal text under unreadcount.
					String count = queryUnReadMessageCountByName(result.get(i).get("receiver"));
					map.put("unreadcount", count);
					resulttemp.add(map);
				}
			} else if (result.get(i).get("receiver").equalsIgnoreCase(username)) {
				boolean isonly = true;
				for (int j = 0; j < resulttemp.size(); j++) {
					if (result.get(i).get("sender").equalsIgnoreCase(resulttemp.get(j).get("name"))) {
						isonly = false;
						break;
					}
				}
				if (isonly) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", result.get(i).get("sender"));
					map.put("headurl", result.get(i).get("senderheadurl"));
					Map<String, String> temp = queryLastMessage(result.get(i).get("sender"));
					map.put("lastmsg", temp.get("lastmsg"));
					map.put("issee", temp.get("issee"));
					map.put("createtime", temp.get("createtime"));
					map.put("contenttype", temp.get("contenttype"));
					String count = queryUnReadMessageCountByName(result.get(i).get("sender"));
					map.put("unreadcount", count);
					resulttemp.add(map);
				}
			}
		}
		result = addChattingStranger(resulttemp);

		return result;
	}

	/**
	 * 加入有未读消息但尚不在列表中的发送人
	 * 
	 * @param result
	 * @return
	 */
	public synchronized ArrayList<HashMap<String, String>> addChattingStranger(ArrayList<HashMap<String, String>> result) {
		// Appends to the list passed in, and returns it, one entry per distinct sender of unread
		// messages to the current user whose name no entry already has. The appended entry is the
		// raw queryLastMessage map, so its name and headurl are those of that conversation's
		// latest sender, and it has no unreadcount key.
		SQLiteDatabase sqlDB = getReadableDatabase();
		Cursor cursor = sqlDB.rawQuery("select distinct(sender) from t_chat_record where issee ='0' and receiver =?", new String[] { GagaApplication.getUserName() });
		while (cursor.moveToNext()) {
			boolean flag = true;
			for (HashMap<String, String> item : result) {
				if (StringUtil.equals(item.get("name"), cursor.getString(0))) {
					flag = false;
					break;
				}
			}
			if (flag) {
				// Offsets the close inside queryLastMessage so the database behind the still-open
				// cursor survives until the loop ends.
				sqlDB.acquireReference();
				result.add(queryLastMessage(cursor.getString(0)));
			}
		}
		cursor.close();
		sqlDB.close();
		return result;
	}

	/**
	 * 查询和某个人的最后一条聊天记录
	 * 
	 * @param name
	 * @return
	 */
	public synchronized HashMap<String, String> queryLastMessage(String name) {
		// Picks the row with the highest id between name and the current user in either direction,
		// which is the most recently inserted one, not the newest createtime. lastmsg is "..."
		// when content is null; name and headurl belong to that row's sender, which can be the
		// current user. The map is empty when the two have never exchanged a message.
		SQLiteDatabase sqlDB = getReadableDatabase();
		HashMap<String, String> result = new HashMap<String, String>();
		String me = String.valueOf(GagaApplication.getUser_2().getUserName());
		Cursor cursor = sqlDB.rawQuery("select content,isSee,sender,senderheadurl,createtime,contenttype from t_chat_record where (receiver = ? and sender = ?) or (sender = ? and receiver = ?)  order by id desc limit 1", new String[] { name, me, name, me });
		while (cursor.moveToNext()) {
			result.put("lastmsg", cursor.getString(0) == null ? "..." : cursor.getString(0));
			result.put("issee", cursor.getString(1));
			result.put("name", cursor.getString(2));
			result.put("headurl", cursor.getString(3));
			result.put("createtime", cursor.getString(4));
			result.put("contenttype", cursor.getString(5));
		}
		cursor.close();
		sqlDB.close();
		return result;
	}

	/**
	 * 查询和某个人的未读聊天记录数
	 * 
	 * @param name
	 * @return
	 */
	public synchronized String queryUnReadMessageCountByName(String name) {
		// count(*) always yields exactly one row, so the result is the unread count as text, such
		// as "3" or "0"; the ORDER BY and LIMIT do not change that single aggregate row. Unread
		// messages in both directions are counted.
		SQLiteDatabase sqlDB = getReadableDatabase();
		String result = "";
		String me = String.valueOf(GagaApplication.getUser_2().getUserName());
		Cursor cursor = sqlDB.rawQuery("select count(*) from t_chat_record where issee = '0'  and ((receiver = ? and sender = ?) or (sender = ? and receiver = ?) )  order by id desc limit 1", new String[] { name, me, name, me });
		if (cursor.moveToNext()) {
			result = cursor.getInt(0) + "";
		}
		cursor.close();
		sqlDB.close();
		return result;
	}

	/**
	 * 所有的未读聊天记录数
	 * 
	 * @return
	 */
	public synchronized int queryAllUnReadMessageCount() {
		// Totals unread rows wherever the current user is sender or receiver, across all
		// conversations.
		SQLiteDatabase sqlDB = getReadableDatabase();
		int result = 0;
		Cursor cursor = sqlDB.rawQuery("select count(*) from t_chat_record where issee = '0' and (sender = ? or receiver = ?)", new String[] { GagaApplication.getUser_2().getUserName(),
				GagaApplication.getUser_2().getUserName() });
		if (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		sqlDB.close();
		return result;
	}

	/**
	 * 保存聊天信息
	 * 
	 * @param msgObject
	 */
	public synchronized void saveChatMessage(MessageObject msgObject) {
		// Inserts one message as a new row without checking recordid, so saving the same message
		// twice yields two rows; the list overload is the one that matches on recordid. insert
		// reports failure by returning -1 rather than throwing, so the transaction still commits.
		SQLiteDatabase sqliteDatabase = getWritableDatabase();
		sqliteDatabase.beginTransaction();
		ContentValues contactValues = new ContentValues();
		contactValues.put(T_CHAT_RECORD[1], msgObject.getSender());
		contactValues.put(T_CHAT_RECORD[2], msgObject.getReceiver());// 接收人的名字
		contactValues.put(T_CHAT_RECORD[3], msgObject.getContenttype());
		contactValues.put(T_CHAT_RECORD[4], msgObject.getContent());
		contactValues.put(T_CHAT_RECORD[5], msgObject.getTransguid());
		contactValues.put(T_CHAT_RECORD[6], msgObject.getTranscontent());
		contactValues.put(T_CHAT_RECORD[7], msgObject.getImage());
		contactValues.put(T_CHAT_RECORD[8], msgObject.getState());
		contactValues.put(T_CHAT_RECORD[9], msgObject.getSenderheadurl());
		contactValues.put(T_CHAT_RECORD[10], msgObject.getReceiverheadurl());
		contactValues.put(T_CHAT_RECORD[11], msgObject.getIsSee());
		contactValues.put(T_CHAT_RECORD[12], msgObject.getCreatetime());
		contactValues.put(T_CHAT_RECORD[13], msgObject.getRecordid());
		contactValues.put(T_CHAT_RECORD[14], msgObject.getUpdatetime());
		contactValues.put(T_CHAT_RECORD[15], msgObject.getIsonlist());
		contactValues.put(T_CHAT_RECORD[16], msgObject.getHastranslate());
		contactValues.put(T_CHAT_RECORD[17], msgObject.getVoiceurl());
		contactValues.put(T_CHAT_RECORD[18], msgObject.getVoicetime());
		contactValues.put(T_CHAT_RECORD[19], msgObject.getVoicelanguage());
		contactValues.put(T_CHAT_RECORD[20], msgObject.getVoiceresult());
		sqliteDatabase.insert("T_CHAT_RECORD", null, contactValues);
		sqliteDatabase.setTransactionSuccessful();
		sqliteDatabase.endTransaction();
		sqliteDatabase.close();
	}

	/**
	 * 保存聊天信息，已存在的记录按recordid更新
	 * 
	 * @param list
	 */
	public synchronized void saveChatMessage(List<Map<String, String>> list) {
		// Upserts each map by recordid: rows with that recordid are overwritten, and when none
		// matches the map is inserted. The list is walked from last to first, so for new records
		// [m1, m2, m3] m3 goes in first and m1 gets the highest id, which queryLastMessage treats
		// as latest. Each statement commits on its own since no transaction is used.
		SQLiteDatabase sqliteDatabase = getWritableDatabase();
		for (int i = list.size() - 1; i >= 0; i--) {
			Map<String, String> map = list.get(i);

			ContentValues contactValues = new ContentValues();
			// Map keys are the same column names; a missing key stores NULL, and on update that
			// NULL overwrites the stored value.
			contactValues.put(T_CHAT_RECORD[1], map.get(T_CHAT_RECORD[1]));
			contactValues.put(T_CHAT_RECORD[2], map.get(T_CHAT_RECORD[2]));
			contactValues.put(T_CHAT_RECORD[3], map.get(T_CHAT_RECORD[3]));
			contactValues.put(T_CHAT_RECORD[4], map.get(T_CHAT_RECORD[4]));
			contactValues.put(T_CHAT_RECORD[5], map.get(T_CHAT_RECORD[5]));
			contactValues.put(T_CHAT_RECORD[6], map.get(T_CHAT_RECORD[6]));
			contactValues.put(T_CHAT_RECORD[7], map.get(T_CHAT_RECORD[7]));
			contactValues.put(T_CHAT_RECORD[8], map.get(T_CHAT_RECORD[8]));
			contactValues.put(T_CHAT_RECORD[9], map.get(T_CHAT_RECORD[9]));
			contactValues.put(T_CHAT_RECORD[10], map.get(T_CHAT_RECORD[10]));
			contactValues.put(T_CHAT_RECORD[11], map.get(T_CHAT_RECORD[11]));
			contactValues.put(T_CHAT_RECORD[12], map.get(T_CHAT_RECORD[12]));
			contactValues.put(T_CHAT_RECORD[13], map.get(T_CHAT_RECORD[13]));
			contactValues.put(T_CHAT_RECORD[14], map.get(T_CHAT_RECORD[14]));
			// Every stored row gets isonlist 1 and hastranslate 0, even when an update replaces a
			// row whose hastranslate was set.
			contactValues.put(T_CHAT_RECORD[15], "1");
			contactValues.put(T_CHAT_RECORD[16], "0");
			contactValues.put(T_CHAT_RECORD[17], map.get(T_CHAT_RECORD[17]));
			contactValues.put(T_CHAT_RECORD[18], map.get(T_CHAT_RECORD[18]));
			contactValues.put(T_CHAT_RECORD[19], map.get(T_CHAT_RECORD[19]));
			contactValues.put(T_CHAT_RECORD[20], map.get(T_CHAT_RECORD[20]));

			// A null recordid becomes the text null through String.valueOf, so it matches only
			// rows whose recordid is literally that text.
			int result = sqliteDatabase.update("T_CHAT_RECORD", contactValues, T_CHAT_RECORD[13] + "=?", new String[] { String.valueOf(map.get(T_CHAT_RECORD[13])) });
			if (result == 0) {
				sqliteDatabase.insert("T_CHAT_RECORD", null, contactValues);
			}
		}

		sqliteDatabase.close();
	}

	/**
	 * 通过消息id更改消息状态为已读
	 * 
	 * @param recordid
	 */
	public synchronized void updateMessageStateById(String recordid) {
		// Marks every row with this recordid as seen by storing "1" in index 11, the column
		// saveChatMessage fills from getIsSee.
		SQLiteDatabase sqliteDatabase = getWritableDatabase();
		ContentValues contentValue = new ContentValues();
		contentValue.put(T_CHAT_RECORD[11], "1");
		sqliteDatabase.update("T_CHAT_RECORD", contentValue, "recordid = ?", new String[] { recordid });
		sqliteDatabase.close();
	}

	/**
	 * 通过名字更改消息状态为已读
	 * 
	 * @param name
	 */
	public synchronized void updateMessageState(String name) {
		// Marks both directions of the conversation with name as seen in one update; rows whose
		// contenttype is 5 keep their unread state.
		SQLiteDatabase sqliteDatabase = getWritableDatabase();
		ContentValues contentValue = new ContentValues();
		contentValue.put(T_CHAT_RECORD[11], "1");
		sqliteDatabase.update("T_CHAT_RECORD", contentValue, "(sender = ? and receiver = ? and contenttype != '5') or (sender = ? and receiver = ? and contenttype != '5')",
				new String[] { name, GagaApplication.getUserName(), GagaApplication.getUserName(), name });
		sqliteDatabase.close();
	}

	/**
	 * 
	 * 发送消息之后将临时id更改为真实id，并更新状态
	 * 
	 * @param tempid
	 * @param recordid
	 * @param state
	 * @param createtime
	 */
	public synchronized void updateMessage(String tempid, String recordid, String state, String createtime) {
		// Moves a sent message from its temporary recordid to the server's. state is always
		// written, while a null createtime or recordid leaves that column unchanged. Once recordid
		// has been replaced, a second call with the same tempid matches nothing.
		SQLiteDatabase sqliteDatabase = getWritableDatabase();
		ContentValues contentValue = new ContentValues();
		contentValue.put(T_CHAT_RECORD[8], state);
		if (createtime != null) {
			contentValue.put(T_CHAT_RECORD[12], createtime);
		}
		if (recordid != null) {
			contentValue.put(T_CHAT_RECORD[13], recordid);
		}
		sqliteDatabase.update("T_CHAT_RECORD", contentValue, "recordid = ?", new String[] { tempid });
		sqliteDatabase.close();
	}

	/**
	 * 更新翻译内容到数据库
	 * 
	 * @param recordid
	 * @param transcontent
	 */
	public synchronized void saveTranslateChat(String recordid, String transcontent) {
		// Stores translated text for every row with this recordid; the hastranslate flag is set
		// separately by setHasTranslate.
		SQLiteDatabase sqliteDatabase = getWritableDatabase();
		ContentValues contentValue = new ContentValues();
		contentValue.put(T_CHAT_RECORD[6], transcontent);
		sqliteDatabase.update("T_CHAT_RECORD", contentValue, "recordid = ?", new String[] { recordid });
		sqliteDatabase.close();
	}

	/**
	 * 
	 * 查询与某人的聊天记录
	 * 
	 * @param name
	 * @param start
	 * @param size
	 * @return
	 */
	public synchronized List<Map<String, String>> getChatMessage(String name, int start, int size) {
		// Pages through the conversation with name, newest createtime first. limit uses SQLite's
		// "offset,count" form, so start 20 and size 20 returns the 21st to 40th newest messages.
		// createtime is TEXT, so the order is by text comparison. Null transcontent becomes "" and
		// null hastranslate becomes "0"; other fields may be null. Returns an empty list when no
		// user name is set.
		List<Map<String, String>> messageList = new ArrayList<Map<String, String>>();
		String username = GagaApplication.getUserName();
		if (username == null || username.equals("")) {
			return messageList;
		}
		SQLiteDatabase sqlDB = getReadableDatabase();
		String[] columns = { "recordid", "sender", "receiver", "contenttype", "content", "transcontent", "image", "state", "senderheadurl", "receiverheadurl", "isSee", "createtime",
				"hastranslate", "voiceurl", "voicetime", "voicelanguage", "voiceresult"

		};
		String selection = "(receiver = ? and sender = ?) or (sender = ? and receiver = ?)";
		String[] selectionArgs = { name, username, name, username };
		String groupBy = null;
		String having = null;
		String orderBy = " createtime desc";
		String limit = start + "," + size;
		Cursor cursor = sqlDB.query("T_CHAT_RECORD", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		while (cursor.moveToNext()) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("recordid", cursor.getString(0));
			item.put("sender", cursor.getString(1));
			item.put("receiver", cursor.getString(2));
			item.put("contenttype", cursor.getString(3));
			item.put("content", cursor.getString(4));
			item.put("transcontent", cursor.getString(5) == null ? "" : cursor.getString(5));
			item.put("image", cursor.getString(6));
			item.put("state", cursor.getString(7));
			item.put("senderheadurl", cursor.getString(8));
			item.put("receiverheadurl", cursor.getString(9));
			item.put("isSee", cursor.getString(10));
			item.put("createtime", cursor.getString(11));
			if (cursor.getString(12) == null) {
				item.put("hastranslate", "0");
			} else {
				item.put("hastranslate", cursor.getString(12));
			}
			item.put("voiceurl", cursor.getString(13));
			item.put("voicetime", cursor.getString(14));
			item.put("voicelanguage", cursor.getString(15));
			item.put("voiceresult", cursor.getString(16));
			messageList.add(item);
		}
		cursor.close();
		sqlDB.close();
		return messageList;
	}

	/**
	 * 删除和某人的所有聊天记录
	 * 
	 * @param name
	 * @return
	 */
	public synchronized int deleteALLChatRecord(String name) {
		// Deletes every row where name is sender or receiver, whichever account is logged in, and
		// returns how many rows went.
		int columns = 0;
		SQLiteDatabase sqlDB = getWritableDatabase();
		columns = sqlDB.delete("T_CHAT_RECORD", "receiver = ? or sender = ?", new String[] { name, name });
		sqlDB.close();
		return columns;
	}

	/**
	 * 设置翻译状态
	 */
	public synchronized void setHasTranslate(String recordid, int hastranslate) {
		// Stores hastranslate as an integer for rows with this recordid; getChatMessage reads it
		// back as text, so 1 comes back as "1".
		SQLiteDatabase sqliteDatabase = getWritableDatabase();
		ContentValues contentValue = new ContentValues();
		contentValue.put(T_CHAT_RECORD[16], hastranslate);
		sqliteDatabase.update("T_CHAT_RECORD", contentValue, "recordid = ?", new String[] { recordid });
		sqliteDatabase.close();
	}

}
