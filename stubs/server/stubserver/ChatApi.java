/*
 * Stand-in backend for the app (test source; not the real service): chat. Letters (/letter: send,
 * fetch undelivered, mark read), upload tokens (/Token), the file store (/upload: multipart POST,
 * GET serves the bytes back), friends (/friend: list, delete, search, add with the
 * friend policy; /friendapply: requests), assistant notices (/appnotice), translations
 * (/translation: charges gold; the translated text is a marked stand-in, not a real translation)
 * and a user search.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

final class ChatApi {

	private ChatApi() {
	}

	static void register(StubServer s) {
		s.on("POST", "letter", ChatApi::sendLetter);
		s.on("GET", "letter", ChatApi::fetchLetters);
		s.on("PUT", "letter", ChatApi::markRead);
		s.on("GET", "Token", ChatApi::token);
		s.on("POST", "upload", ChatApi::upload);
		s.on("GET", "upload", ChatApi::download);
		s.on("GET", "friend", ChatApi::friends);
		s.on("DELETE", "friend", ChatApi::deleteFriend);
		s.on("POST", "friend", ChatApi::search);
		s.on("PUT", "friend", ChatApi::addFriend);
		s.on("GET", "friendapply", ChatApi::requests);
		s.on("DELETE", "friendapply", ChatApi::refuse);
		s.on("GET", "appnotice", ChatApi::notices);
		s.on("PUT", "appnotice", ChatApi::counts);
		s.on("POST", "translation", ChatApi::translate);
		s.on("PUT", "translation", ChatApi::checkTranslate);
		s.on("GET", "userSearch", ChatApi::userSearch);
	}

	// ------------------------------------------------------------------ letters

	/**
	 * POST /letter/ZK {TempId, Receiver, Title, Content, LetterType ("0" text/picture, "1" voice,
	 * "2" gift), Image (Base64 or ""), VoicePath, VoiceTime, VoiceLanguage, VoiceResult}
	 * → TempId, Id, DateTime (UTC).
	 */
	static boolean sendLetter(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		Store.User to = r.store.user(r.s("Receiver"));
		if (to == null)
			return r.code(StubServer.NO_USER);
		Store.Letter l = new Store.Letter();
		l.tempId = r.s("TempId", "Recordid");
		l.sender = me.name;
		l.receiver = to.name;
		l.title = r.s("Title");
		l.content = r.s("Content");
		l.letterType = r.s("LetterType", "Type", "ContentType");
		if (!l.letterType.matches("[0125]"))
			l.letterType = "0";
		if ("5".equals(l.letterType))
			l.letterType = "1";
		String image = r.s("Image");
		if (image.startsWith("http") || image.startsWith("file:"))
			image = "";
		if (image.length() > 0) {
			byte[] data = AccountApi.decode(image);
			if (data == null || data.length == 0)
				return r.code(StubServer.UPLOAD_FAILED);
			l.image = r.store.putImage(data);
		}
		l.voicePath = r.s("VoicePath", "Voiceurl");
		l.voiceTime = r.s("VoiceTime").length() == 0 ? "0" : r.s("VoiceTime");
		l.voiceLanguage = r.s("VoiceLanguage");
		l.voiceResult = r.s("VoiceResult");
		if ("1".equals(l.letterType) && l.voicePath.length() == 0)
			return r.code(StubServer.MISSING);
		if ("0".equals(l.letterType) && l.content.trim().length() == 0 && l.image.length() == 0)
			return r.code(StubServer.MISSING);
		r.store.addLetter(l);
		return r.ok("TempId", l.tempId, "Id", l.id, "DateTime", Store.fmt(l.time));
	}

	/**
	 * GET /letter/ZK: the letters not yet delivered to the caller, newest first, as rows of the
	 * app's chat table (T_CHAT_RECORD keys: recordid, sender, receiver, contenttype "0" text, "1"
	 * picture, "2" gift, "5" voice, content, image (picture URL, "middle" size), voiceurl, ...);
	 * they count as delivered afterwards. UtcTime is the server time.
	 */
	static boolean fetchLetters(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		JSONArray list = new JSONArray();
		for (Store.Letter l : Store.newest(r.store.letters, x -> !x.delivered && x.receiver.equalsIgnoreCase(me.name))) {
			String type = "1".equals(l.letterType) ? "5" : "2".equals(l.letterType) ? "2" : l.image.length() > 0 ? "1" : "0";
			list.put(J.o("recordid", l.id, "sender", l.sender, "receiver", l.receiver, "contenttype", type,
					"content", l.content, "transguid", "", "transcontent", l.transContent, "image", r.img(l.image, "middle"),
					"state", "0", "senderheadurl", r.head(l.sender, "middle"),
					"receiverheadurl", r.img(me.head, "middle"), "isSee", "0", "createtime", Store.fmt(l.time),
					"updatetime", "", "isonlist", "1", "hastranslate", l.transContent.length() > 0 ? "1" : "0",
					"voiceurl", l.voicePath, "voicetime", l.voiceTime, "voicelanguage", l.voiceLanguage,
					"voiceresult", l.voiceResult, "title", l.title));
			l.delivered = true;
		}
		return r.ok("UtcTime", Store.fmt(r.store.now()), "List", list);
	}

	/** PUT /letter/ZK/id {"Change": true}: the caller has read (heard) it. */
	static boolean markRead(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		Store.Letter l = r.store.letter(r.arg(1));
		if (l == null || !l.receiver.equalsIgnoreCase(me.name))
			return r.code(StubServer.NOT_FOUND);
		l.read = true;
		l.delivered = true;
		return r.ok();
	}

	// ------------------------------------------------------------------ files

	/** GET /Token/ZK: an upload/download token for the caller. */
	static boolean token(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		String token = "up-" + UUID.randomUUID().toString().replace("-", "");
		r.store.tokens.put(token, me.name);
		return r.ok("Token", token);
	}

	/** POST /upload (multipart form: token, key, file) as the Qiniu form upload. Answers key and hash. */
	static boolean upload(Req r) {
		Map<String, Multipart.Part> parts = Multipart.parse(r.raw, r.header("Content-Type"));
		String token = parts.containsKey("token") ? parts.get("token").text() : "";
		String key = parts.containsKey("key") ? parts.get("key").text() : "";
		Multipart.Part file = parts.get("file");
		if (file == null)
			return error(r, 400, StubServer.MISSING, "no file");
		byte[] data = file.data;
		String type = file.type;
		if (!r.store.tokens.containsKey(token))
			return error(r, 401, StubServer.SESSION, "bad token");
		if (key.length() == 0)
			key = "u/" + r.store.nextId();
		if (key.contains("..") || key.startsWith("/"))
			return error(r, 400, StubServer.INVALID, "bad key");
		if (type == null || type.length() == 0 || type.equals("application/octet-stream"))
			type = Store.sniff(data);
		r.store.putFile(key, data, type);
		return r.ok("key", key, "hash", Store.md5(new String(data, StandardCharsets.ISO_8859_1)), "url", r.file(key));
	}

	private static boolean error(Req r, int status, int code, String message) {
		return r.send(status, "application/json; charset=UTF-8",
				J.o("Code", code, "error", message).toString().getBytes(StandardCharsets.UTF_8));
	}

	/** GET /upload/key: the stored bytes (pictures also as key_big.jpg, _middle, _small). */
	static boolean download(Req r) {
		String token = r.query("token");
		if (token.length() > 0 && !r.store.tokens.containsKey(token))
			return error(r, 401, StubServer.SESSION, "bad token");
		Store.StoredFile f = r.store.file(r.rest(0));
		if (f == null)
			return error(r, 404, StubServer.NOT_FOUND, "no such file");
		return r.send(200, f.type, f.data);
	}

	// ------------------------------------------------------------------ friends

	/** A friend or candidate row as the contact lists read it. */
	static JSONObject contact(Req r, Store.User u, long since) {
		return J.o("Name", u.name, "HeadUrl", r.img(u.head, "middle"), "CTime", Store.fmt(since), "age", age(r, u), "gender", String.valueOf(u.gender), "Country", u.country,
				"IsMember", r.store.isMember(u) ? "1" : "0");
	}

	/** Age in whole years as text; "" when unknown. */
	static String age(Req r, Store.User u) {
		int age = r.store.age(u);
		return age < 0 ? "" : String.valueOf(age);
	}

	/**
	 * GET /friend/ZK/[maxtime yyyyMMddHHmmss]: List of groups {Key (first letter), List of friends
	 * {Name, HeadUrl, CTime, age, gender, Country, IsMember}}; with a maxtime only friends made after it.
	 */
	static boolean friends(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		long after = r.arg(1).length() > 0 ? Store.parse(r.arg(1)) : -1;
		TreeMap<String, JSONArray> groups = new TreeMap<String, JSONArray>();
		for (Map.Entry<String, Long> e : r.store.friendsOf(me.name).entrySet()) {
			Store.User f = r.store.user(e.getKey());
			if (f == null || (after >= 0 && e.getValue() / 1000 * 1000 <= after))
				continue;
			String key = f.name.substring(0, 1).toUpperCase(java.util.Locale.US);
			if (!key.matches("[A-Z]"))
				key = "#";
			if (!groups.containsKey(key))
				groups.put(key, new JSONArray());
			groups.get(key).put(contact(r, f, e.getValue()));
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<String, JSONArray> g : groups.entrySet())
			list.put(J.o("Key", g.getKey(), "List", g.getValue()));
		return r.ok("List", list);
	}

	/** DELETE /friend/ZK/name: ends the friendship both ways. */
	static boolean deleteFriend(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		Store.User f = r.store.user(r.arg(1));
		if (f == null)
			return r.code(StubServer.NO_USER);
		return r.store.unfriend(me.name, f.name) ? r.ok() : r.code(StubServer.NOT_FRIEND);
	}

	/**
	 * PUT /friend/ZK/name {Zk, Username}: 1 friends now (their policy lets anyone add, or they had
	 * asked the caller), 9 already friends, 15 a request waits for their answer, 16 they take no
	 * requests, 25 oneself.
	 */
	static boolean addFriend(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		Store.User f = r.store.user(r.arg(1).length() > 0 ? r.arg(1) : r.s("Username"));
		if (f == null || f.system)
			return r.code(StubServer.NO_USER);
		if (f == me)
			return r.code(StubServer.SELF);
		if (r.store.areFriends(me.name, f.name))
			return r.code(StubServer.ALREADY_FRIENDS);
		if (r.store.request(f.name, me.name) != null || f.friendSetting == 0) {
			r.store.makeFriends(me.name, f.name);
			return r.ok();
		}
		if (f.friendSetting == 2)
			return r.code(StubServer.REFUSES_FRIENDS);
		r.store.addFriendRequest(me.name, f.name);
		return r.code(StubServer.WAIT_VERIFY);
	}

	/** GET /friendapply/ZK: the requests waiting for the caller's answer (contact rows, CTime = asked at); seen afterwards. */
	static boolean requests(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		JSONArray list = new JSONArray();
		for (Store.FriendRequest q : Store.newest(r.store.requests, x -> x.to.equalsIgnoreCase(me.name))) {
			Store.User from = r.store.user(q.from);
			if (from != null)
				list.put(contact(r, from, q.time));
			q.seen = true;
		}
		return r.ok("List", list);
	}

	/** DELETE /friendapply/ZK/name: refuses that member's request. */
	static boolean refuse(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		Store.FriendRequest q = r.store.request(r.arg(1), me.name);
		if (q == null)
			return r.code(StubServer.NOT_FOUND);
		r.store.requests.remove(q);
		return r.ok();
	}

	/**
	 * POST /friend/ZK {Gender "1"/"0"/"", Name, Country, minAge, maxAge, PageIndex|Pageindex,
	 * Pagesize}: members who match ("Type":"result"); when nobody matches the first page, others to
	 * try ("Type":"recomment"). Rows: Name, Headurl, Age, Country, Gender, isFriends, isAuth, IsMember.
	 */
	static boolean search(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		if (r.argc() != 1)
			return false;
		String gender = r.s("Gender").trim(), name = r.s("Name").trim().toLowerCase(java.util.Locale.US);
		String country = r.s("Country").trim().toLowerCase(java.util.Locale.US);
		int min = r.n("minAge", 0), max = r.n("maxAge", 200);
		int page = r.has("PageIndex") ? r.n("PageIndex", 1) : r.n("Pageindex", 1);
		int size = r.n("Pagesize", 10);
		List<Store.User> found = new ArrayList<Store.User>();
		List<Store.User> others = new ArrayList<Store.User>();
		for (Store.User u : Store.reversed(new ArrayList<Store.User>(r.store.users.values()))) {
			if (u.system || u == me)
				continue;
			others.add(u);
			int age = r.store.age(u);
			if (gender.length() > 0 && !gender.equals(String.valueOf(u.gender)))
				continue;
			if (name.length() > 0 && !u.name.toLowerCase(java.util.Locale.US).contains(name))
				continue;
			if (country.length() > 0 && !u.country.toLowerCase(java.util.Locale.US).contains(country))
				continue;
			if (age >= 0 && (age < min || age > max))
				continue;
			found.add(u);
		}
		String type = "result";
		List<Store.User> rows = Store.page(found, page, size);
		if (found.isEmpty() && page <= 1) {
			type = "recomment";
			rows = Store.page(others, 1, size);
		}
		return r.ok("Type", type, "List", J.a(rows, u -> J.o("Name", u.name, "Headurl", r.img(u.head, "small"),
				"Age", age(r, u), "Country", u.country, "Gender", String.valueOf(u.gender),
				"isFriends", r.store.areFriends(me.name, u.name) ? "1" : "0",
				"isAuth", r.store.request(me.name, u.name) != null ? "1" : "0", "IsMember", r.store.isMember(u) ? "1" : "0")));
	}

	/** GET /userSearch/ZK/key/page/size: members whose name contains the key. */
	static boolean userSearch(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		String key = r.arg(1).toLowerCase(java.util.Locale.US);
		List<Store.User> found = new ArrayList<Store.User>();
		for (Store.User u : r.store.users.values())
			if (!u.system && u != me && key.length() > 0 && u.name.toLowerCase(java.util.Locale.US).contains(key))
				found.add(u);
		return r.ok("List", J.a(Store.page(found, r.argInt(2, 1), r.argInt(3, 5)), u -> contact(r, u, u.created)));
	}

	// ------------------------------------------------------------------ notices

	/**
	 * GET /appnotice/ZK/lang/0/page/size: the caller's notices, newest first {Id, Type, Sender,
	 * Receiver, Lang, Content, State ("0" unread), CreateTime, InfoType, LinkKey, Code}, utcTime,
	 * utcYesterdayTime. A page of more than one (the notices screen) marks what it shows read; the
	 * one-notice teaser of the chat tab does not.
	 */
	static boolean notices(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		int n = r.argc();
		int page = n >= 3 ? r.argInt(n - 2, 1) : 1, size = n >= 3 ? r.argInt(n - 1, 10) : 10;
		JSONArray list = new JSONArray();
		for (Store.Notice x : Store.page(Store.newest(r.store.notices, y -> y.receiver.equalsIgnoreCase(me.name)), page, size)) {
			list.put(J.o("Id", x.id, "Type", x.type, "Sender", x.sender, "Receiver", x.receiver,
					"Lang", n >= 2 ? r.arg(1) : x.lang, "Content", x.content, "State", x.read ? "1" : "0",
					"CreateTime", Store.fmt(x.time), "InfoType", x.infoType, "LinkKey", x.linkKey, "Code", x.code));
			if (size > 1)
				x.read = true;
		}
		long now = r.store.now();
		return r.ok("List", list, "utcTime", Store.fmt(now), "utcYesterdayTime", Store.fmt(now - 24L * 3600 * 1000));
	}

	/**
	 * PUT /appnotice/ZK {}: the counters of the Me tab: FriendCount, VisitorCount, PraisedCount,
	 * ApplyFriendCount (requests not seen), NewPraiseMood and NewCommentType (unread InfomationCenter
	 * likes / comments and replies), NewVisitorCount, GiftCount, ActivityCount (new since last listed).
	 */
	static boolean counts(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		Store st = r.store;
		int apply = 0, likes = 0, comments = 0, newVisitors = 0, gifts = 0, activities = 0, praised = 0;
		for (Store.FriendRequest q : st.requests)
			if (q.to.equalsIgnoreCase(me.name) && !q.seen)
				apply++;
		for (Store.Info i : st.infos)
			if (i.member.equalsIgnoreCase(me.name) && !i.read) {
				if ("1".equals(i.type))
					likes++;
				else
					comments++;
			}
		for (Store.Visit v : st.visits)
			if (v.host.equalsIgnoreCase(me.name) && v.time > me.visitorsSeen)
				newVisitors++;
		for (Store.GiftRecord g : st.gifts)
			if (g.to.equalsIgnoreCase(me.name) && g.time > me.giftsSeen)
				gifts++;
		for (Store.Activity a : st.activities)
			if (a.created > me.activitiesSeen)
				activities++;
		for (Store.PersonPraise p : st.praises)
			if (p.to.equalsIgnoreCase(me.name))
				praised++;
		return r.ok("FriendCount", st.friendsOf(me.name).size(), "VisitorCount", me.visitorCount, "PraisedCount", praised,
				"ApplyFriendCount", apply, "NewPraiseMood", likes, "NewCommentType", comments,
				"NewVisitorCount", newVisitors, "GiftCount", gifts, "ActivityCount", activities);
	}

	// ------------------------------------------------------------------ translation

	/**
	 * POST /translation/ZK {ItemId, Content, TransType "src@dst", TableName (letter, mood,
	 * dailyrecord, share, photo, photoalbum, Mood, MoodComment), Filename, TargetMember, LetterType}:
	 * charges Store.translationPrice gold (11 when short), records it for /MineTranslation, keeps the
	 * text on the letter, post or comment, and answers TranslationList (the text) and Gold.
	 */
	static boolean translate(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		Store st = r.store;
		String itemId = r.s("ItemId"), table = r.s("TableName");
		String content = r.s("Content").trim();
		Store.Letter letter = "letter".equalsIgnoreCase(table) ? st.letter(itemId) : null;
		Store.Comment comment = table.toLowerCase(java.util.Locale.US).contains("comment") ? st.comment(itemId) : null;
		Store.Post post = letter == null && comment == null ? (st.postById(itemId) != null ? st.postById(itemId) : st.postByNewId(itemId)) : null;
		if (content.length() == 0 && letter != null)
			content = letter.voiceResult.length() > 0 ? letter.voiceResult : letter.content;
		if (content.length() == 0 && comment != null)
			content = comment.content;
		if (content.length() == 0 && post != null)
			content = post.content;
		if (content.length() == 0)
			return r.code(StubServer.MISSING);
		if (me.gold < st.translationPrice)
			return r.code(StubServer.GOLD_SHORT);
		String transType = r.s("TransType");
		String target = transType.contains("@") ? transType.substring(transType.indexOf('@') + 1) : transType;
		String text = "[" + (target.length() == 0 ? "en" : target) + "] " + content;
		me.gold -= st.translationPrice;
		Store.Translation t = new Store.Translation();
		t.id = st.nextId();
		t.member = me.name;
		t.itemId = itemId;
		t.tableName = table;
		t.filename = r.s("Filename");
		t.content = content;
		t.transContent = text;
		t.transType = transType;
		t.gold = st.translationPrice;
		t.time = st.now();
		t.letterType = r.n("LetterType", 0) == 0 ? 0 : 1;
		if (letter != null) {
			letter.transContent = text;
			if ("1".equals(letter.letterType)) {
				t.letterType = 1;
				t.voicePath = letter.voicePath;
				t.voiceTime = Integer.parseInt("0" + letter.voiceTime.replaceAll("[^0-9]", ""));
			}
		} else if (comment != null)
			comment.transContent = text;
		else if (post != null)
			post.transContent = text;
		st.translations.add(t);
		return r.ok("TranslationList", text, "Gold", me.gold);
	}

	/** PUT /translation/ZK {...}: whether the caller can pay for a translation (1) or not (11); nothing is charged. */
	static boolean checkTranslate(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		return me.gold >= r.store.translationPrice ? r.ok("Gold", me.gold) : r.code(StubServer.GOLD_SHORT);
	}
}
