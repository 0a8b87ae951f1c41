/*
 * Stand-in backend for the app (test source; not the real service): the in-memory store that every
 * handler of StubServer shares. It holds accounts and their session keys (ZK), profiles, gold, VIP,
 * friends and friend requests, letters, posts (moods) with comments and likes, visitors, photos,
 * gifts, translations, notices, emotion packages, cards, pay passwords, versions, feedback and
 * uploaded files. Nothing is kept on disk. The public add/give/set methods are the seeding API for
 * tests; handlers call the same methods under the store's lock.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Store {

	// ------------------------------------------------------------------ records

	/** The key of the placeholder portrait, the head picture of every member who never set one. */
	public static final String NO_HEAD = "img/nohead";

	public static class User {
		public String name, passwordMd5 = "", email = "", key;
		public String country = "", birthday = "", language = "", head = NO_HEAD, bgUrl = "";
		public int gender = 1, stature, weight, income, appearance, sexualOrientation, level = 1, vip, gold;
		public int friendSetting, modifyHeader, modifyName, modifyPassword = 1;
		public int isReceive = 1, isRing = 1, isVibrate = 1, appState;
		/** Mobile member (VIP) until this time; 0 = never. */
		public long vipUntil;
		public String payPasswordMd5;
		/** Set by a card check (forgotten pay password); lets the next set-password call through. */
		public boolean payResetAllowed;
		public String thirdType, thirdUid;
		public boolean system;
		public long created;
		public int visitorCount;
		/** Seen marks: visits, gifts and activities after these times count as new. */
		public long visitorsSeen, giftsSeen, activitiesSeen;
		public final List<String> packages = new ArrayList<String>();
	}

	public static class Letter {
		public String id, tempId, sender, receiver, title = "", content = "", image = "", letterType = "0";
		public String voicePath = "", voiceTime = "0", voiceLanguage = "", voiceResult = "", transContent = "";
		public long time;
		public boolean delivered, read;
	}

	public static class Comment {
		public String id, newId, pid = "", author, content, transContent = "";
		public long time;
	}

	public static class Post {
		/** type: mood, dailyrecord, share, photo or photoalbum. */
		public String id, newId, owner, type, title = "", content = "", transContent = "";
		public final List<String> images = new ArrayList<String>();
		/** Names of the likers, newest first. */
		public final List<String> likes = new ArrayList<String>();
		public final List<Comment> comments = new ArrayList<Comment>();
		public long time;
	}

	public static class Photo {
		public String id, owner, image, describe = "", postNewId;
		public long time;
	}

	public static class Visit {
		public String visitor, host;
		public long time;
	}

	public static class PersonPraise {
		public String id, from, to;
		public int state;
		public long time;
	}

	/** An InfomationCenter entry: type "1" like, "2" comment, "3" reply. */
	public static class Info {
		public String id, member, type, relationId, operateName, operateContent = "";
		public long time;
		public boolean read;
	}

	/** An assistant notice (/appnotice). */
	public static class Notice {
		public String id, receiver, sender = "gagamatch", lang = "en-us", content, linkKey = "", infoType = "0", code = "", type = "0";
		public long time;
		public boolean read;
	}

	public static class FriendRequest {
		public String from, to;
		public long time;
		public boolean seen;
	}

	public static class GiftType {
		public String id, name, icon;
		public int gold, minGold, integral;
	}

	/** A gift received (type "0") or a VIP upgrade given by someone (type "1", level "2"). */
	public static class GiftRecord {
		public String id, from, to, giftId = "", giftName = "", icon = "", type = "0", level = "0";
		public long time;
	}

	public static class EmotionPack {
		public String id, key, name, display;
		public int gold;
		/** Emotion name to stored image key. */
		public final Map<String, String> emotions = new LinkedHashMap<String, String>();
	}

	public static class Translation {
		public String id, member, itemId, tableName, filename, content, transContent, transType, voicePath = "";
		public int letterType, voiceTime, gold;
		public long time;
	}

	public static class Card {
		public String id, owner, cardNumber, month, year, securityCode, telephone, orgCode, holder;
	}

	public static class Order {
		public String id, owner, payType, money, gold, state = "created", cardId = "";
	}

	public static class Version {
		public String version, content, url;
	}

	public static class Activity {
		public String id, title, content, picture = "", url = "", lang = "", code = "", remark = "";
		public long start, end, created;
	}

	public static class Emblem {
		public String title, icon;
	}

	public static class Feedback {
		public String member, text;
		public long time;
	}

	public static class Report {
		public String from, name, content, comment;
		public long time;
	}

	public static class StoredFile {
		public byte[] data;
		public String type;
	}

	// ------------------------------------------------------------------ data

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, User> byKey = new HashMap<String, User>();
	/** name (lower case) to friend name (lower case) to since. */
	public final Map<String, Map<String, Long>> friends = new HashMap<String, Map<String, Long>>();
	public final List<FriendRequest> requests = new ArrayList<FriendRequest>();
	public final List<Letter> letters = new ArrayList<Letter>();
	public final List<Post> posts = new ArrayList<Post>();
	public final List<Photo> photos = new ArrayList<Photo>();
	public final List<Visit> visits = new ArrayList<Visit>();
	public final List<PersonPraise> praises = new ArrayList<PersonPraise>();
	public final List<Info> infos = new ArrayList<Info>();
	public final List<Notice> notices = new ArrayList<Notice>();
	public final Map<String, GiftType> giftTypes = new LinkedHashMap<String, GiftType>();
	public final List<GiftRecord> gifts = new ArrayList<GiftRecord>();
	public final Map<String, EmotionPack> packs = new LinkedHashMap<String, EmotionPack>();
	public final List<Translation> translations = new ArrayList<Translation>();
	public final List<Card> cards = new ArrayList<Card>();
	public final List<Order> orders = new ArrayList<Order>();
	/** Set by tests alone: card charges then pass and credit the gold; otherwise they answer not paid. */
	public volatile boolean cardChargesPass;
	public final List<Version> versions = new ArrayList<Version>();
	public final List<Activity> activities = new ArrayList<Activity>();
	public final List<Emblem> emblems = new ArrayList<Emblem>();
	public final List<Feedback> feedback = new ArrayList<Feedback>();
	public final List<Report> reports = new ArrayList<Report>();
	public final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	/** Upload/download tokens issued by /Token, to their member. */
	public final Map<String, String> tokens = new HashMap<String, String>();

	/** Gold one translation costs. */
	public int translationPrice = 2;
	/** VIP months to gold (/MobileMember and /consume type 1). */
	public final Map<Integer, Integer> vipPrices = new LinkedHashMap<Integer, Integer>();
	/** Super VIP months to gold (/consume type 2). */
	public final Map<Integer, Integer> superVipPrices = new LinkedHashMap<Integer, Integer>();
	/** Added to the clock, so tests can move time on. */
	public long clockOffset;
	private long seq = 1000;

	public Store() {
		vipPrices.put(1, 20);
		vipPrices.put(3, 50);
		vipPrices.put(6, 90);
		vipPrices.put(12, 150);
		superVipPrices.put(1, 199);
		superVipPrices.put(3, 499);
		superVipPrices.put(6, 899);
		superVipPrices.put(12, 1499);
		putFile(NO_HEAD, png(0x8090a8, 64, 64), "image/png");
		User sys = addUser("gagamatch", "", "", 1);
		sys.system = true;
		User help = addUser("gaga-help", "", "", 1);
		help.system = true;
		seedCatalog();
	}

	// ------------------------------------------------------------------ time, ids, helpers

	public synchronized long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	public static String fmt(long time) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(time));
	}

	/** Reads "yyyy/MM/dd[ HH:mm:ss]", "yyyy-MM-dd..." or "yyyyMMddHHmmss" (UTC); -1 if it cannot. */
	public static long parse(String text) {
		if (text == null)
			return -1;
		String t = text.trim().replace('-', '/').replace('T', ' ');
		String[] patterns = { "yyyy/M/d H:m:s", "yyyy/M/d H:m", "yyyy/M/d", "yyyyMMddHHmmss" };
		for (String p : patterns) {
			SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			f.setLenient(false);
			try {
				java.text.ParsePosition pos = new java.text.ParsePosition(0);
				Date d = f.parse(t, pos);
				if (d != null && pos.getIndex() == t.length())
					return d.getTime();
			} catch (Exception e) {
			}
		}
		return -1;
	}

	public synchronized String nextId() {
		return String.valueOf(++seq);
	}

	public static String md5(String plain) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String lc(String s) {
		return s == null ? "" : s.trim().toLowerCase(Locale.US);
	}

	/** Age in whole years from the stored birthday, -1 if none. */
	public synchronized int age(User u) {
		long b = parse(u.birthday);
		if (b < 0)
			return -1;
		Calendar born = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		born.setTimeInMillis(b);
		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		today.setTimeInMillis(now());
		int age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		if (today.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR))
			age--;
		return Math.max(age, 0);
	}

	public synchronized boolean isMember(User u) {
		return u.vipUntil > now();
	}

	public static <T> List<T> page(List<T> list, int pageIndex, int size) {
		if (size <= 0)
			size = 10;
		int from = (Math.max(pageIndex, 1) - 1) * size;
		if (from >= list.size())
			return new ArrayList<T>();
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
	}

	// ------------------------------------------------------------------ accounts

	public synchronized User user(String name) {
		return name == null ? null : users.get(lc(name));
	}

	public synchronized User byKey(String key) {
		return key == null ? null : byKey.get(key);
	}

	public synchronized User byEmail(String email) {
		if (email == null || email.trim().length() == 0)
			return null;
		for (User u : users.values())
			if (!u.system && u.email.equalsIgnoreCase(email.trim()))
				return u;
		return null;
	}

	/** Seeds (or registers) an account; the password is the MD5 hex the app sends. */
	public synchronized User addUser(String name, String passwordMd5, String email, int gender) {
		User u = new User();
		u.name = name.trim();
		u.passwordMd5 = passwordMd5 == null ? "" : passwordMd5;
		u.email = email == null ? "" : email.trim();
		u.gender = gender;
		u.created = now();
		users.put(lc(name), u);
		return u;
	}

	/** Seeds an account whose password is given in plain text. */
	public synchronized User addUserPlain(String name, String password) {
		return addUser(name, md5(password), name + "@example.com", 1);
	}

	/** Issues a fresh session key (ZK) for the member; earlier keys stop working. */
	public synchronized String login(String name) {
		User u = user(name);
		if (u == null)
			throw new IllegalArgumentException("no user " + name);
		if (u.key != null)
			byKey.remove(u.key);
		u.key = UUID.randomUUID().toString().replace("-", "");
		byKey.put(u.key, u);
		return u.key;
	}

	/** The member's key, logging in first if there is none yet. */
	public synchronized String key(String name) {
		User u = user(name);
		return u.key != null ? u.key : login(name);
	}

	public synchronized void giveGold(String name, int gold) {
		user(name).gold += gold;
	}

	public synchronized int gold(String name) {
		return user(name).gold;
	}

	/** Makes the member a VIP (mobile member) for the months given, 0 ends it. */
	public synchronized void setVip(String name, int months) {
		User u = user(name);
		if (months <= 0) {
			u.vipUntil = 0;
			return;
		}
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(Math.max(u.vipUntil, now()));
		c.add(Calendar.MONTH, months);
		u.vipUntil = c.getTimeInMillis();
	}

	// ------------------------------------------------------------------ friends

	public synchronized boolean areFriends(String a, String b) {
		Map<String, Long> m = friends.get(lc(a));
		return m != null && m.containsKey(lc(b));
	}

	public synchronized void makeFriends(String a, String b) {
		long t = now();
		friendsOf(a).put(lc(b), t);
		friendsOf(b).put(lc(a), t);
		for (int i = requests.size() - 1; i >= 0; i--) {
			FriendRequest r = requests.get(i);
			if ((lc(r.from).equals(lc(a)) && lc(r.to).equals(lc(b))) || (lc(r.from).equals(lc(b)) && lc(r.to).equals(lc(a))))
				requests.remove(i);
		}
	}

	public synchronized boolean unfriend(String a, String b) {
		boolean had = areFriends(a, b);
		friendsOf(a).remove(lc(b));
		friendsOf(b).remove(lc(a));
		return had;
	}

	public synchronized Map<String, Long> friendsOf(String name) {
		Map<String, Long> m = friends.get(lc(name));
		if (m == null) {
			m = new LinkedHashMap<String, Long>();
			friends.put(lc(name), m);
		}
		return m;
	}

	public synchronized FriendRequest request(String from, String to) {
		for (FriendRequest r : requests)
			if (lc(r.from).equals(lc(from)) && lc(r.to).equals(lc(to)))
				return r;
		return null;
	}

	public synchronized FriendRequest addFriendRequest(String from, String to) {
		FriendRequest r = request(from, to);
		if (r == null) {
			r = new FriendRequest();
			r.from = user(from).name;
			r.to = user(to).name;
			r.time = now();
			requests.add(r);
		}
		return r;
	}

	// ------------------------------------------------------------------ letters

	public synchronized Letter sendLetter(String from, String to, String content) {
		Letter l = new Letter();
		l.sender = user(from).name;
		l.receiver = user(to).name;
		l.content = content;
		l.tempId = "";
		return addLetter(l);
	}

	public synchronized Letter addLetter(Letter l) {
		l.id = nextId();
		l.time = now();
		letters.add(l);
		return l;
	}

	public synchronized Letter letter(String id) {
		for (Letter l : letters)
			if (l.id.equals(id))
				return l;
		return null;
	}

	// ------------------------------------------------------------------ posts, comments, likes

	/** Seeds a post; type mood, dailyrecord, share, photo or photoalbum. */
	public synchronized Post addPost(String owner, String type, String title, String content) {
		Post p = new Post();
		p.id = UUID.randomUUID().toString();
		p.newId = nextId();
		p.owner = user(owner).name;
		p.type = type;
		p.title = title == null ? "" : title;
		p.content = content == null ? "" : content;
		p.time = now();
		posts.add(p);
		return p;
	}

	public synchronized Post postByNewId(String newId) {
		for (Post p : posts)
			if (p.newId.equals(newId))
				return p;
		return null;
	}

	public synchronized Post postById(String id) {
		for (Post p : posts)
			if (p.id.equals(id))
				return p;
		return null;
	}

	public synchronized Comment comment(String id) {
		for (Post p : posts)
			for (Comment c : p.comments)
				if (c.id.equals(id))
					return c;
		return null;
	}

	/** Likes a post; tells its owner. False if the member liked it already. */
	public synchronized boolean like(String name, Post p) {
		User u = user(name);
		for (String n : p.likes)
			if (lc(n).equals(lc(name)))
				return false;
		p.likes.add(0, u.name);
		if (!lc(p.owner).equals(lc(name)))
			addInfo(p.owner, "1", p.newId, u.name, "");
		return true;
	}

	public synchronized boolean unlike(String name, Post p) {
		for (int i = 0; i < p.likes.size(); i++) {
			if (lc(p.likes.get(i)).equals(lc(name))) {
				p.likes.remove(i);
				return true;
			}
		}
		return false;
	}

	/** Comments on a post (pid: the comment replied to, or ""); tells the owner and the one replied to. */
	public synchronized Comment addComment(String author, Post p, String pid, String content) {
		User u = user(author);
		Comment c = new Comment();
		c.id = nextId();
		c.newId = p.newId;
		c.pid = pid == null ? "" : pid;
		c.author = u.name;
		c.content = content;
		c.time = now();
		p.comments.add(c);
		if (!lc(p.owner).equals(lc(author)))
			addInfo(p.owner, "2", p.newId, u.name, content);
		Comment parent = c.pid.length() > 0 ? comment(c.pid) : null;
		if (parent != null && !lc(parent.author).equals(lc(author)) && !lc(parent.author).equals(lc(p.owner)))
			addInfo(parent.author, "3", p.newId, u.name, content);
		return c;
	}

	public synchronized Info addInfo(String member, String type, String relationId, String operateName, String operateContent) {
		Info i = new Info();
		i.id = nextId();
		i.member = user(member).name;
		i.type = type;
		i.relationId = relationId;
		i.operateName = operateName;
		i.operateContent = operateContent == null ? "" : operateContent;
		i.time = now();
		infos.add(i);
		return i;
	}

	// ------------------------------------------------------------------ photos, visitors, praise

	public synchronized Photo addPhoto(String owner, byte[] image, String describe) {
		Photo ph = new Photo();
		ph.id = nextId();
		ph.owner = user(owner).name;
		ph.image = putImage(image);
		ph.describe = describe == null ? "" : describe;
		ph.time = now();
		photos.add(ph);
		Post p = addPost(owner, "photoalbum", "", ph.describe);
		p.id = ph.id;
		p.images.add(ph.image);
		ph.postNewId = p.newId;
		return ph;
	}

	public synchronized Photo photo(String id) {
		for (Photo p : photos)
			if (p.id.equals(id))
				return p;
		return null;
	}

	public synchronized Visit visit(String visitor, String host) {
		User h = user(host);
		Visit v = new Visit();
		v.visitor = user(visitor).name;
		v.host = h.name;
		v.time = now();
		visits.add(v);
		h.visitorCount++;
		return v;
	}

	public synchronized PersonPraise praise(String from, String to) {
		PersonPraise p = personPraise(from, to);
		if (p == null) {
			p = new PersonPraise();
			p.id = nextId();
			p.from = user(from).name;
			p.to = user(to).name;
			p.time = now();
			praises.add(p);
		}
		return p;
	}

	public synchronized PersonPraise personPraise(String from, String to) {
		for (PersonPraise p : praises)
			if (lc(p.from).equals(lc(from)) && lc(p.to).equals(lc(to)))
				return p;
		return null;
	}

	// ------------------------------------------------------------------ notices, gifts, shop

	public synchronized Notice addNotice(String receiver, String content, String linkKey) {
		Notice n = new Notice();
		n.id = nextId();
		n.receiver = user(receiver).name;
		n.content = content;
		n.linkKey = linkKey == null ? "" : linkKey;
		n.time = now();
		notices.add(n);
		return n;
	}

	public synchronized GiftType addGiftType(String name, int gold, int rgb) {
		GiftType g = new GiftType();
		g.id = String.valueOf(giftTypes.size() + 1);
		g.name = name;
		g.gold = gold;
		g.minGold = gold;
		g.integral = gold * 10;
		g.icon = putFile("shop/gift_" + g.id + ".png", png(rgb, 48, 48), "image/png");
		giftTypes.put(g.id, g);
		return g;
	}

	public synchronized GiftRecord addGift(String from, String to, GiftType g) {
		GiftRecord r = new GiftRecord();
		r.id = nextId();
		r.from = user(from).name;
		r.to = user(to).name;
		if (g != null) {
			r.giftId = g.id;
			r.giftName = g.name;
			r.icon = g.icon;
		}
		r.time = now();
		gifts.add(r);
		return r;
	}

	public synchronized EmotionPack addPack(String key, String name, int gold, int rgb, int count) {
		EmotionPack p = new EmotionPack();
		p.id = String.valueOf(packs.size() + 1);
		p.key = key;
		p.name = name;
		p.gold = gold;
		p.display = putFile("face/" + key + "/display.png", png(rgb, 64, 64), "image/png");
		for (int i = 1; i <= count; i++) {
			int shade = (rgb + i * 0x101010) & 0xffffff;
			p.emotions.put(key + "-" + i, putFile("face/" + key + "/" + key + "-" + i + ".png", png(shade, 48, 48), "image/png"));
		}
		packs.put(p.id, p);
		return p;
	}

	public synchronized EmotionPack packByKey(String key) {
		for (EmotionPack p : packs.values())
			if (p.key.equalsIgnoreCase(key) || p.name.equalsIgnoreCase(key))
				return p;
		return null;
	}

	public synchronized Card addCard(String owner, String cardNumber, String month, String year, String securityCode,
			String telephone, String orgCode, String holder) {
		Card c = new Card();
		c.id = nextId();
		c.owner = user(owner).name;
		c.cardNumber = cardNumber;
		c.month = month;
		c.year = year;
		c.securityCode = securityCode;
		c.telephone = telephone;
		c.orgCode = orgCode;
		c.holder = holder;
		cards.add(c);
		return c;
	}

	public synchronized void setPayPassword(String name, String md5) {
		user(name).payPasswordMd5 = md5;
	}

	public synchronized Version addVersion(String version, String content, String url) {
		Version v = new Version();
		v.version = version;
		v.content = content;
		v.url = url;
		versions.add(v);
		return v;
	}

	public synchronized Activity addActivity(String title, String content, String url, long start, long end) {
		Activity a = new Activity();
		a.id = nextId();
		a.title = title;
		a.content = content;
		a.url = url == null ? "" : url;
		a.start = start;
		a.end = end;
		a.created = now();
		a.code = "A" + a.id;
		activities.add(a);
		return a;
	}

	private void seedCatalog() {
		String[] gifts = { "Rose", "Chocolate", "Cake", "Teddy bear", "Perfume", "Ring", "Diamond", "Sports car" };
		int[] prices = { 2, 5, 8, 10, 30, 50, 100, 200 };
		int[] colours = { 0xe53950, 0x7b4a2a, 0xf4c27a, 0xc8955c, 0xb07ed8, 0xf2d14b, 0x8fd3f4, 0x2d6fd6 };
		for (int i = 0; i < gifts.length; i++)
			addGiftType(gifts[i], prices[i], colours[i]);
		addPack("bear", "Bear", 10, 0xa0703c, 8);
		addPack("cat", "Cat", 20, 0xf0a040, 8);
		addPack("rabbit", "Rabbit", 30, 0xe0e0e0, 8);
		String[] emblems = { "Newcomer", "Chatter", "Globetrotter" };
		for (int i = 0; i < emblems.length; i++) {
			Emblem e = new Emblem();
			e.title = emblems[i];
			e.icon = putFile("shop/emblem_" + i + ".png", png(0x4080c0 + i * 0x202000, 40, 40), "image/png");
			this.emblems.add(e);
		}
	}

	/** The built-in face set served as /ali/ali.zip. */
	public synchronized byte[] aliZip() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			for (int i = 1; i <= 8; i++) {
				zip.putNextEntry(new ZipEntry("ali-" + i + ".png"));
				zip.write(png((0x30a0e0 + i * 0x0f0b05) & 0xffffff, 48, 48));
				zip.closeEntry();
			}
			zip.close();
			return bytes.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A zip of a pack's emotion images, named by emotion. */
	// ------------------------------------------------------------------ files

	/** Stores a file under its key (as the upload does) and returns the key. */
	public synchronized String putFile(String key, byte[] data, String type) {
		StoredFile f = new StoredFile();
		f.data = data;
		f.type = type == null || type.length() == 0 ? sniff(data) : type;
		files.put(key, f);
		return key;
	}

	/** Stores a picture and returns its key "img/n"; it is served as img/n_big.jpg, _middle, _small. */
	public synchronized String putImage(byte[] data) {
		return putFile("img/" + nextId(), data, null);
	}

	/** The file for a key; picture keys also answer with a _big/_middle/_small ending. */
	public synchronized StoredFile file(String key) {
		StoredFile f = files.get(key);
		if (f == null) {
			String base = key.replaceFirst("_(big|middle|small)\\.[A-Za-z]+$", "");
			f = files.get(base);
		}
		return f;
	}

	public static String sniff(byte[] d) {
		if (d == null || d.length < 4)
			return "application/octet-stream";
		if ((d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G')
			return "image/png";
		if ((d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8)
			return "image/jpeg";
		if (d[0] == 'G' && d[1] == 'I' && d[2] == 'F')
			return "image/gif";
		if (d[0] == '#' && d[1] == '!' && d[2] == 'A' && d[3] == 'M')
			return "audio/amr";
		return "application/octet-stream";
	}

	/** A plain one-colour PNG. */
	public static byte[] png(int rgb, int w, int h) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) {
					raw.write((rgb >> 16) & 0xff);
					raw.write((rgb >> 8) & 0xff);
					raw.write(rgb & 0xff);
				}
			}
			Deflater deflater = new Deflater();
			deflater.setInput(raw.toByteArray());
			deflater.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!deflater.finished())
				z.write(buf, 0, deflater.deflate(buf));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			int32(ihdr, w);
			int32(ihdr, h);
			ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void int32(ByteArrayOutputStream o, int v) {
		o.write(v >>> 24);
		o.write(v >>> 16);
		o.write(v >>> 8);
		o.write(v);
	}

	private static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws java.io.IOException {
		int32(o, data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		o.write(t);
		o.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int32(o, (int) crc.getValue());
	}

	/**
	 * Sample data for a server run alone ("demo"): members alice and bob (password 123456, no gold,
	 * friends, a post, a letter and a notice for alice) and carol (needs verification).
	 */
	public synchronized void seedDemo() {
		User alice = addUserPlain("alice", "123456");
		alice.gender = 0;
		alice.country = "France";
		alice.birthday = "1995/04/12 00:00:00";
		User bob = addUserPlain("bob", "123456");
		bob.country = "Canada";
		bob.birthday = "1992/08/30 00:00:00";
		User carol = addUserPlain("carol", "123456");
		carol.gender = 0;
		carol.friendSetting = 1;
		makeFriends("alice", "bob");
		Post p = addPost("bob", "mood", "", "Hello from Canada!");
		like("alice", p);
		addComment("alice", p, "", "Nice to meet you");
		sendLetter("bob", "alice", "Hi Alice, how are you?");
		addNotice("alice", "Welcome to the demo server", "Improve");
		addVersion("V99.0", "New version@Faster chat@Fewer bugs", "http://127.0.0.1/app.apk");
		addActivity("Spring festival", "Send a rose to a friend", "http://127.0.0.1/spring.html", now() - 86400000L, now() + 7 * 86400000L);
	}

	// ------------------------------------------------------------------ lists for tests

	public synchronized List<Post> postsOf(String name) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : posts)
			if (lc(p.owner).equals(lc(name)))
				list.add(p);
		return list;
	}

	/** The items that pass, newest first. */
	public static <T> List<T> newest(List<T> list, Predicate<T> keep) {
		List<T> r = new ArrayList<T>();
		for (T t : reversed(list))
			if (keep.test(t))
				r.add(t);
		return r;
	}

	/** Newest first. */
	public static <T> List<T> reversed(List<T> list) {
		List<T> r = new ArrayList<T>(list);
		Collections.reverse(r);
		return r;
	}
}
