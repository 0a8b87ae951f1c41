/*
 * Stand-in backend for the app (test source; not the real service): the Me tab. Profile update
 * (/member POST), head picture and background wall (/member/ZK/1 and /4), one's visitors
 * (/RecentVisitor list, names shown to VIP members only), gifts received (/AllGifts), one's
 * translations (/MineTranslation), activities (/activity) and the photo album (/Photo).
 */
package stubserver;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MeApi {

	private MeApi() {
	}

	static void register(StubServer s) {
		s.on("POST", "member", MeApi::updateProfile);
		s.on("PUT", "member", MeApi::headOrWall);
		s.on("GET", "RecentVisitor", MeApi::visitors);
		s.on("GET", "AllGifts", MeApi::gifts);
		s.on("GET", "MineTranslation", MeApi::translations);
		s.on("GET", "activity", MeApi::activities);
		s.on("GET", "Photo", MeApi::photos);
		s.on("POST", "Photo", MeApi::addPhoto);
	}

	/**
	 * POST /member/ZK {Country, Birthday (yyyy-MM-dd), Language, Stature, Weight ("" = 0), InCome,
	 * Appearance, SexualOrientation "0"/"1"/"2"}: saves what is given.
	 */
	static boolean updateProfile(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		if (r.has("Birthday") && r.s("Birthday").trim().length() > 0) {
			String b = AccountApi.birthday(r.s("Birthday"));
			if (b.length() == 0 || Store.parse(b) > r.store.now())
				return r.code(StubServer.INVALID);
			me.birthday = b;
		}
		int stature = r.n("Stature", 0), weight = r.n("Weight", 0), orientation = r.n("SexualOrientation", me.sexualOrientation);
		if (stature < 0 || stature > 300 || weight < 0 || weight > 500 || orientation < 0 || orientation > 2)
			return r.code(StubServer.INVALID);
		if (r.has("Country"))
			me.country = r.s("Country").trim();
		if (r.has("Language"))
			me.language = r.s("Language").trim();
		if (r.has("Stature"))
			me.stature = stature;
		if (r.has("Weight"))
			me.weight = weight;
		me.income = r.n("InCome", me.income);
		me.appearance = r.n("Appearance", me.appearance);
		me.sexualOrientation = orientation;
		return r.ok();
	}

	/** PUT /member/ZK/1 {content: Base64 picture} → HeadUrl; PUT /member/ZK/4 {content: "img_100".."img_102" or a URL} → BgUrl. */
	static boolean headOrWall(Req r) {
		if (r.argc() != 2 || !("1".equals(r.arg(1)) || "4".equals(r.arg(1))))
			return false;
		Store.User me = r.me();
		if (me == null)
			return true;
		String content = r.s("content").trim();
		if (content.length() == 0)
			return r.code(StubServer.MISSING);
		if ("4".equals(r.arg(1))) {
			if (!content.matches("img_10[0-2]") && !content.startsWith("http"))
				return r.code(StubServer.INVALID);
			me.bgUrl = content;
			return r.ok("BgUrl", me.bgUrl);
		}
		if (!AccountApi.storeHead(r, me, content))
			return r.code(StubServer.UPLOAD_FAILED);
		return r.ok("HeadUrl", r.img(me.head, "big"));
	}

	/**
	 * GET /RecentVisitor/ZK/name/page/size: the caller's own visitors, one row each at their latest
	 * visit, newest first: Visitor, HeaderUrl, DateTime, Status ("1" name shown: the caller is a VIP
	 * member; "0" hidden, Visitor ""). Seen afterwards.
	 */
	static boolean visitors(Req r) {
		if (r.argc() != 4)
			return false;
		Store.User me = r.me();
		if (me == null)
			return true;
		Store.User host = r.store.user(r.arg(1));
		if (host == null)
			return r.code(StubServer.NO_USER);
		if (host != me)
			return r.code(StubServer.OP_FAILED);
		Map<String, Store.Visit> latest = new LinkedHashMap<String, Store.Visit>();
		for (Store.Visit v : Store.reversed(r.store.visits))
			if (v.host.equalsIgnoreCase(me.name) && !latest.containsKey(Store.lc(v.visitor)))
				latest.put(Store.lc(v.visitor), v);
		boolean shown = r.store.isMember(me);
		JSONArray list = J.a(Store.page(new ArrayList<Store.Visit>(latest.values()), r.argInt(2, 1), r.argInt(3, 10)),
				v -> J.o("Visitor", shown ? v.visitor : "", "HeaderUrl", r.head(v.visitor, "small"),
						"DateTime", Store.fmt(v.time), "Status", shown ? "1" : "0"));
		me.visitorsSeen = r.store.now();
		return r.ok("List", list);
	}

	/**
	 * GET /AllGifts/ZK/name/page/size: gifts the member got, newest first: AllList [{Name (giver),
	 * HeadUrl, DateTime, Img (gift picture), GiftName, Level, Type ("0" gift, "1" VIP upgrade given,
	 * Level "2")}], UtcTime. The caller's own list counts as seen.
	 */
	static boolean gifts(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		Store.User u = r.store.user(r.arg(1));
		if (u == null)
			return r.code(StubServer.NO_USER);
		List<Store.GiftRecord> got = Store.newest(r.store.gifts, g -> g.to.equalsIgnoreCase(u.name));
		JSONArray list = J.a(Store.page(got, r.argInt(2, 1), r.argInt(3, 5)), g -> J.o("Name", g.from,
				"HeadUrl", r.head(g.from, "middle"), "DateTime", Store.fmt(g.time), "Img", r.file(g.icon),
				"GiftName", g.giftName, "Level", g.level, "Type", g.type));
		if (u == me)
			me.giftsSeen = r.store.now();
		return r.ok("AllList", list, "UtcTime", Store.fmt(r.store.now()));
	}

	/**
	 * GET /MineTranslation/ZK/page/size: the caller's translations, newest first:
	 * MineTransEntities [{TransContent, Content, TransType, Optime, State (1 done), LetterType (0
	 * text, 1 voice), VoicePath, VoiceTime}].
	 */
	static boolean translations(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		List<Store.Translation> mine = Store.newest(r.store.translations, t -> t.member.equalsIgnoreCase(me.name));
		return r.ok("MineTransEntities", J.a(Store.page(mine, r.argInt(1, 1), r.argInt(2, 10)), t -> J.o("TransContent",
				t.transContent, "Content", t.content, "TransType", t.transType, "Optime", Store.fmt(t.time), "State", 1,
				"LetterType", t.letterType, "VoicePath", t.voicePath, "VoiceTime", t.voiceTime)));
	}

	/**
	 * GET /activity/ZK/lang/page/size: activities, newest first: Id, Title, Content, StartTime,
	 * EndTime, State ("3" not started, "0" running, "1" ended), PicUrl, CreateTime, Remark, Url,
	 * Lang, Code. Seen afterwards.
	 */
	static boolean activities(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		long now = r.store.now();
		List<Store.Activity> shown = Store.newest(r.store.activities,
				a -> a.lang.length() == 0 || a.lang.equalsIgnoreCase(r.arg(1)));
		JSONArray list = J.a(Store.page(shown, r.argInt(2, 1), r.argInt(3, 10)), a -> J.o("Id", a.id, "Title", a.title,
				"Content", a.content, "StartTime", Store.fmt(a.start), "EndTime", Store.fmt(a.end),
				"State", now < a.start ? "3" : now > a.end ? "1" : "0", "PicUrl", r.file(a.picture),
				"CreateTime", Store.fmt(a.created), "Remark", a.remark, "Url", a.url,
				"Lang", a.lang.length() == 0 ? r.arg(1) : a.lang, "Code", a.code));
		me.activitiesSeen = now;
		return r.ok("List", list);
	}

	/**
	 * GET /Photo/ZK/name/page/size: the member's photos, newest first: List [{Id, DisplayUrl
	 * (middle), PreviewUrl (big)}]. GET /Photo/ZK/id: that one photo in List.
	 */
	static boolean photos(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		List<Store.Photo> shown = new ArrayList<Store.Photo>();
		if (r.argc() == 2) {
			Store.Photo ph = r.store.photo(r.arg(1));
			if (ph == null)
				return r.code(StubServer.NOT_FOUND);
			shown.add(ph);
		} else {
			Store.User u = r.store.user(r.arg(1));
			if (u == null)
				return r.code(StubServer.NO_USER);
			shown = Store.page(Store.newest(r.store.photos, ph -> ph.owner.equalsIgnoreCase(u.name)), r.argInt(2, 1),
					r.argInt(3, 9));
		}
		return r.ok("List", J.a(shown, ph -> J.o(photo(r, ph))));
	}

	/** A photo as the album reads it: Id, DisplayUrl (middle), PreviewUrl (big). */
	static Object[] photo(Req r, Store.Photo ph) {
		return new Object[] { "Id", ph.id, "DisplayUrl", r.img(ph.image, "middle"), "PreviewUrl", r.img(ph.image, "big") };
	}

	/** POST /Photo/ZK {Img: Base64, Describe}: adds to the album (and the feed as a photoalbum post). */
	static boolean addPhoto(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		String img = r.s("Img").trim();
		if (img.length() == 0)
			return r.code(StubServer.MISSING);
		byte[] data = AccountApi.decode(img);
		if (data == null || data.length == 0)
			return r.code(StubServer.UPLOAD_FAILED);
		Store.Photo ph = r.store.addPhoto(me.name, data, r.s("Describe"));
		return r.ok(photo(r, ph));
	}
}
