/*
 * Stand-in backend for the app (test source; not the real service): accounts. Login (/author),
 * registration (/MemberThreeFive), third-party login, profile read (/member), password change
 * (/member/ZK/3), member settings (friend policy and push flags), app state, version check,
 * feedback and the help page.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class AccountApi {

	private AccountApi() {
	}

	static void register(StubServer s) {
		s.on("POST", "author", AccountApi::login);
		s.on("PUT", "MemberThreeFive", AccountApi::registerMember);
		s.on("POST", "ThirdPartyLogin", AccountApi::thirdParty);
		s.on("GET", "member", AccountApi::profile);
		s.on("PUT", "member", AccountApi::changePassword);
		s.on("POST", "MemberSetting", AccountApi::memberSetting);
		s.on("PUT", "AppState", AccountApi::appState);
		s.on("GET", "version", AccountApi::version);
		s.on("POST", "message", AccountApi::feedback);
		s.on("GET", "AppWeb", AccountApi::help);
		s.on("POST", "ForgetPassword", AccountApi::forgetPassword);
	}

	/** POST /author {Name, Password (MD5), device keys}: by name or email; a fresh Key each time. */
	static boolean login(Req r) {
		Store st = r.store;
		String name = r.s("Name");
		Store.User u = st.user(name);
		if (u == null)
			u = st.byEmail(name);
		if (u == null || u.system || u.passwordMd5.length() == 0 || !u.passwordMd5.equalsIgnoreCase(r.s("Password")))
			return r.code(StubServer.LOGIN_WRONG);
		st.login(u.name);
		return r.json(loginReply(r, u, true));
	}

	/** PUT /MemberThreeFive {email, password, gender, name, ...}: 8 name taken, 24 email taken. */
	static boolean registerMember(Req r) {
		Store st = r.store;
		String name = r.s("name").trim();
		String password = r.s("password");
		String email = r.s("email").trim();
		if (name.length() == 0 || password.length() == 0)
			return r.code(StubServer.MISSING);
		if (name.contains("/") || name.length() > 40)
			return r.code(StubServer.INVALID);
		if (email.length() > 0 && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return r.code(StubServer.INVALID);
		if (st.user(name) != null)
			return r.code(StubServer.NAME_TAKEN);
		if (st.byEmail(email) != null)
			return r.code(StubServer.ACCOUNT_EXISTS);
		Store.User u = st.addUser(name, password, email, "0".equals(r.s("gender")) ? 0 : 1);
		u.country = r.s("country");
		u.birthday = birthday(r.s("birthday"));
		storeHead(r, u, r.s("head"));
		st.login(u.name);
		st.addNotice(u.name, "Welcome, " + u.name + "! Complete your profile so others can find you.", "Improve");
		return r.json(loginReply(r, u, false));
	}

	/** POST /ThirdPartyLogin {Type, Uid, Name, Sex, Head, Email, ...}: finds or makes the account. */
	static boolean thirdParty(Req r) {
		Store st = r.store;
		String type = r.s("Type"), uid = r.s("Uid");
		if (uid.length() == 0)
			return r.code(StubServer.MISSING);
		Store.User u = null;
		for (Store.User x : st.users.values())
			if (type.equals(x.thirdType) && uid.equals(x.thirdUid))
				u = x;
		if (u == null) {
			String base = r.s("Name").trim().replace("/", "");
			if (base.length() == 0)
				base = "user" + uid;
			String name = base;
			for (int i = 2; st.user(name) != null; i++)
				name = base + i;
			String sex = r.s("Sex").toLowerCase(java.util.Locale.US);
			int gender = sex.equals("0") || sex.startsWith("f") || sex.equals("女") ? 0 : 1;
			u = st.addUser(name, "", st.byEmail(r.s("Email")) == null ? r.s("Email") : "", gender);
			u.thirdType = type;
			u.thirdUid = uid;
			u.modifyName = 1;
			u.modifyPassword = 0;
			storeHead(r, u, r.s("Head"));
		}
		st.login(u.name);
		return r.json(loginReply(r, u, false));
	}

	/**
	 * POST /ForgetPassword {email}: no mail goes out from this stand-in; the request is recorded as a
	 * system notice of the account. 4 when no account has that email.
	 */
	static boolean forgetPassword(Req r) {
		Store st = r.store;
		String email = r.s("email").trim();
		if (email.length() == 0)
			return r.code(StubServer.MISSING);
		Store.User u = st.byEmail(email);
		if (u == null || u.system)
			return r.code(StubServer.NO_USER);
		st.addNotice(u.name, "A new password was requested for this account (" + u.email + ").", "");
		return r.ok();
	}

	/** GET /member/ZK/name: the profile. */
	static boolean profile(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		Store.User u = r.argc() > 1 ? r.store.user(r.arg(1)) : me;
		if (u == null)
			return r.code(StubServer.NO_USER);
		return r.json(profileJson(r, u));
	}

	/** PUT /member/ZK/3 {content: MD5 of the new password}. */
	static boolean changePassword(Req r) {
		if (!"3".equals(r.arg(1)) || r.argc() != 2)
			return false;
		Store.User me = r.me();
		if (me == null)
			return true;
		String md5 = r.s("content").trim();
		if (!md5.matches("[0-9a-fA-F]{32}"))
			return r.code(StubServer.INVALID);
		if (me.modifyPassword == 0)
			return r.code(StubServer.OP_FAILED);
		me.passwordMd5 = md5;
		return r.ok();
	}

	/** POST /MemberSetting/ZK {FriendsType 0 anyone, 1 verify, 2 no one} and/or {IsReceive, IsRing, IsVibrate}. */
	static boolean memberSetting(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		if (r.has("FriendsType")) {
			int t = r.n("FriendsType", -1);
			if (t < 0 || t > 2)
				return r.code(StubServer.INVALID);
			me.friendSetting = t;
		}
		if (r.has("IsReceive"))
			me.isReceive = r.n("IsReceive", 1) == 0 ? 0 : 1;
		if (r.has("IsRing"))
			me.isRing = r.n("IsRing", 1) == 0 ? 0 : 1;
		if (r.has("IsVibrate"))
			me.isVibrate = r.n("IsVibrate", 1) == 0 ? 0 : 1;
		return r.ok();
	}

	/** PUT /AppState/ZK {AppState 0 foreground, 1 background}. */
	static boolean appState(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		me.appState = r.n("AppState", 0);
		return r.ok();
	}

	/**
	 * GET /version/ZK/V1.2/lang/android: Content "title@line@line" and DownLoadUrl of a newer build,
	 * both "" when the caller is current. Works without a key (the ZK segment may be empty).
	 */
	static boolean version(Req r) {
		int n = r.argc();
		String current = n >= 3 ? r.arg(n - 3) : "";
		Store.Version latest = newer(r.store, current);
		if (latest == null)
			return r.ok("Content", "", "DownLoadUrl", "");
		return r.ok("Content", latest.content, "DownLoadUrl", latest.url);
	}

	private static Store.Version newer(Store st, String current) {
		Store.Version best = null;
		for (Store.Version v : st.versions)
			if (compare(v.version, current) > 0 && (best == null || compare(v.version, best.version) > 0))
				best = v;
		return best;
	}

	/** Compares "V1.2.10" style versions by their numbers. */
	static int compare(String a, String b) {
		String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
		String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].length() > 0 ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && y[i].length() > 0 ? Integer.parseInt(y[i]) : 0;
			if (p != q)
				return p < q ? -1 : 1;
		}
		return 0;
	}

	/** POST /message/ZK {data}: stores the feedback. */
	static boolean feedback(Req r) {
		if (r.argc() != 1)
			return false;
		Store.User me = r.me();
		if (me == null)
			return true;
		String text = r.s("data").trim();
		if (text.length() == 0)
			return r.code(StubServer.MISSING);
		Store.Feedback f = new Store.Feedback();
		f.member = me.name;
		f.text = text;
		f.time = r.store.now();
		r.store.feedback.add(f);
		return r.ok();
	}

	/** GET /AppWeb/help_lang.html: a plain help page. */
	static boolean help(Req r) {
		String page = r.arg(0);
		if (!page.startsWith("help_"))
			return false;
		String lang = page.replace("help_", "").replace(".html", "");
		String html = "<!DOCTYPE html><html lang=\"" + lang + "\"><head><meta charset=\"utf-8\"><title>Help</title></head><body>"
				+ "<h2>Help</h2>"
				+ "<p><b>Find</b>: browse people, tap the heart to praise someone, open a page to add a friend.</p>"
				+ "<p><b>Chat</b>: send text, faces, pictures and voice; tap a message to translate it (costs "
				+ r.store.translationPrice + " gold).</p>"
				+ "<p><b>News</b>: share moods, like and comment on posts.</p>"
				+ "<p><b>Me</b>: edit your profile, photos, gifts, visitors and settings; recharge gold and upgrade to VIP.</p>"
				+ "</body></html>";
		return r.send(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	// ------------------------------------------------------------------ shared

	/** Birthday as "yyyy/MM/dd HH:mm:ss" (from yyyy-MM-dd and the like); "" if none or unreadable. */
	static String birthday(String text) {
		long t = Store.parse(text);
		return t < 0 ? "" : Store.fmt(t);
	}

	/** Stores a Base64 head picture; false if the text is no Base64. */
	static boolean storeHead(Req r, Store.User u, String base64) {
		if (base64 == null || base64.trim().length() == 0)
			return true;
		byte[] data = decode(base64);
		if (data == null || data.length == 0)
			return false;
		u.head = r.store.putImage(data);
		u.modifyHeader = 1;
		return true;
	}

	/** Base64 with or without line breaks; null if it is none. */
	static byte[] decode(String base64) {
		try {
			return Base64.getMimeDecoder().decode(base64.trim());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** The reply of login, registration and third-party login. */
	static JSONObject loginReply(Req r, Store.User u, boolean pushFlags) {
		Store st = r.store;
		JSONArray packs = new JSONArray();
		for (String key : u.packages)
			packs.put(J.o("PackageName", key));
		JSONObject o = J.o("Code", StubServer.OK, "Name", u.name, "Key", u.key, "Country", u.country,
				"HeaderUrl", r.img(u.head, "big"), "BgUrl", u.bgUrl, "Birthday", u.birthday, "Email", u.email,
				"Language", u.language, "InCome", u.income, "Appearance", u.appearance, "Weight", u.weight,
				"Gender", u.gender, "Level", u.level, "Stature", u.stature, "SexualOrientation", u.sexualOrientation,
				"Vip", u.vip, "FriendSetting", u.friendSetting, "ModifyName", u.modifyName,
				// the client's ModifyPassword 1 means "no password to change here" (third-party accounts)
				"ModifyPassword", u.modifyPassword == 1 ? 0 : 1, "Gold", u.gold, "IsMobileMember", st.isMember(u),
				"EmotionsPackageList", packs);
		if (pushFlags) {
			J.put(o, "IsReceive", u.isReceive);
			J.put(o, "IsRing", u.isRing);
			J.put(o, "IsVibrate", u.isVibrate);
		}
		return o;
	}

	/** The profile as /member answers it. */
	static JSONObject profileJson(Req r, Store.User u) {
		Store st = r.store;
		return J.o("Code", StubServer.OK, "UserName", u.name, "Name", u.name, "HeaderUrl", r.img(u.head, "big"),
				"Country", u.country, "BgUrl", u.bgUrl, "InCome", u.income, "Birthday", u.birthday,
				"Appearance", u.appearance, "Weight", u.weight, "Email", u.email, "Gender", u.gender, "Gold", u.gold,
				"Language", u.language, "Level", u.level, "Stature", u.stature, "SexualOrientation", u.sexualOrientation,
				"Vip", u.vip, "ModifyHeader", u.modifyHeader, "IsMobileMember", st.isMember(u),
				"FriendSetting", u.friendSetting, "Age", st.age(u));
	}
}
