/*
 * Stand-in backend for the app (test source; not the real service): the shop. Gifts (list, and
 * giving one for gold: /giftthreefive, /GiftThreeFive, older /gift list), emblems, emotion
 * packages (list, buy for gold, the built-in /ali/ali.zip), and VIP
 * (/MobileMember 1/3/6/12 months for 20/50/90/150 gold; older /consume).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ShopApi {

	private ShopApi() {
	}

	static void register(StubServer s) {
		s.on("GET", "giftthreefive", ShopApi::giftList);
		s.on("GET", "gift", ShopApi::giftList);
		s.on("PUT", "GiftThreeFive", ShopApi::giveGift);
		s.on("GET", "EmblemShop", ShopApi::emblems);
		s.on("GET", "Emotions", ShopApi::emotions);
		s.on("POST", "Emotions", ShopApi::packagesByName);
		s.on("GET", "ali", ShopApi::aliZip);
		s.on("PUT", "MobileMember", ShopApi::mobileMember);
		s.on("PUT", "consume", ShopApi::consume);
	}

	// ------------------------------------------------------------------ gifts

	/**
	 * GET /giftthreefive/ZK/lang/page (10 a page), GET /gift/ZK/lang/page:
	 * List [{Id, Name, Icon, Gold, MinGold, Integral}].
	 */
	static boolean giftList(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		List<Store.GiftType> all = new ArrayList<Store.GiftType>(r.store.giftTypes.values());
		JSONArray list = new JSONArray();
		for (Store.GiftType g : Store.page(all, r.argInt(2, 1), 10))
			list.put(J.o("Id", g.id, "Name", g.name, "Icon", r.file(g.icon), "Gold", String.valueOf(g.gold),
					"MinGold", String.valueOf(g.minGold), "Integral", String.valueOf(g.integral)));
		return r.ok("List", list, "DateTime", Store.fmt(r.store.now()));
	}

	/**
	 * PUT /GiftThreeFive/ZK/receiver/giftId/lang {}: takes the gift's gold
	 * (11 when short), adds it to the receiver's gifts and tells them with a notice; Gold left.
	 */
	static boolean giveGift(Req r) {
		if (r.argc() < 3)
			return false;
		Store.User me = r.me();
		if (me == null)
			return true;
		Store.User to = r.store.user(r.arg(1));
		if (to == null || to.system)
			return r.code(StubServer.NO_USER);
		if (to == me)
			return r.code(StubServer.SELF);
		Store.GiftType g = r.store.giftTypes.get(r.arg(2));
		if (g == null)
			return r.code(StubServer.NOT_FOUND);
		if (me.gold < g.gold)
			return r.code(StubServer.GOLD_SHORT);
		me.gold -= g.gold;
		r.store.addGift(me.name, to.name, g);
		r.store.addNotice(to.name, me.name + " sent you a gift: " + g.name, "gift");
		return r.ok("Gold", me.gold);
	}

	/** GET /EmblemShop/ZK/lang/page: List [{Title, Icon}]. */
	static boolean emblems(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		JSONArray list = new JSONArray();
		for (Store.Emblem e : r.store.emblems)
			list.put(J.o("Title", e.title, "Icon", r.file(e.icon)));
		return r.ok("List", list);
	}

	// ------------------------------------------------------------------ emotions

	static JSONObject pack(Req r, Store.EmotionPack p, Store.User me, boolean shop) {
		JSONArray emotions = new JSONArray();
		for (Map.Entry<String, String> e : p.emotions.entrySet())
			emotions.put(J.o("PackageId", p.id, "Ename", e.getKey(), "Eurl", r.file(e.getValue())));
		return J.o("PackageId", p.id, "Gold", p.gold, "IsBuy", me.packages.contains(p.key),
				"PackageName", shop ? p.name : p.key, "EnPackageName", p.key, "DisplayImg", r.file(p.display),
				"EmotionList", emotions);
	}

	/**
	 * GET /Emotions/ZK/lang/page/size/: PackageList [{PackageId, Gold, IsBuy, PackageName,
	 * EnPackageName, DisplayImg, EmotionList [{Ename, Eurl}]}].
	 * GET /Emotions/ZK/name/packageId/: buys the package for its gold (11 when short).
	 */
	static boolean emotions(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		if (r.argc() == 3) {
			Store.EmotionPack p = r.store.packs.get(r.arg(2));
			if (p == null)
				return r.code(StubServer.NOT_FOUND);
			if (me.packages.contains(p.key))
				return r.ok("Gold", me.gold);
			if (me.gold < p.gold)
				return r.code(StubServer.GOLD_SHORT);
			me.gold -= p.gold;
			me.packages.add(p.key);
			return r.ok("Gold", me.gold);
		}
		JSONArray list = new JSONArray();
		for (Store.EmotionPack p : Store.page(new ArrayList<Store.EmotionPack>(r.store.packs.values()), r.argInt(2, 1),
				r.argInt(3, 10)))
			list.put(pack(r, p, me, true));
		return r.ok("PackageList", list);
	}

	/**
	 * POST /Emotions {zk, packagename (names joined by "-" or ","; blank: all bought)}: the
	 * packages the member bought among them, PackageName being the folder name.
	 */
	static boolean packagesByName(Req r) {
		Store.User me = r.store.byKey(r.s("zk"));
		if (me == null)
			return r.code(StubServer.SESSION);
		String names = r.s("packagename").trim();
		JSONArray list = new JSONArray();
		for (String key : new ArrayList<String>(me.packages)) {
			boolean wanted = names.length() == 0;
			for (String n : names.split("[-,]"))
				wanted |= n.trim().equalsIgnoreCase(key);
			Store.EmotionPack p = r.store.packByKey(key);
			if (wanted && p != null)
				list.put(pack(r, p, me, false));
		}
		return r.ok("PackageList", list);
	}

	/** GET /ali/ali.zip: the built-in face set. */
	static boolean aliZip(Req r) {
		if (!"ali.zip".equals(r.arg(0)))
			return false;
		return r.send(200, "application/zip", r.store.aliZip());
	}

	// ------------------------------------------------------------------ VIP

	/**
	 * PUT /MobileMember/ZK/months/name {}: the caller pays 20/50/90/150 gold for 1/3/6/12 months of
	 * VIP for that member (11 when short). Given to someone else, it shows in their gifts (type "1",
	 * level "2") with a notice.
	 */
	static boolean mobileMember(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		return upgrade(r, me, r.arg(2), r.argInt(1, -1), r.store.vipPrices, false);
	}

	/** PUT /consume/ZK/type/months/name (older screens): type 1 VIP as above, type 2 super VIP for 199/499/899/1499 gold. */
	static boolean consume(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		boolean superVip = "2".equals(r.arg(1));
		if (!superVip && !"1".equals(r.arg(1)))
			return r.code(StubServer.INVALID);
		String name = r.store.user(r.arg(3)) != null ? r.arg(3) : me.name;
		return upgrade(r, me, name, r.argInt(2, -1), superVip ? r.store.superVipPrices : r.store.vipPrices, superVip);
	}

	private static boolean upgrade(Req r, Store.User me, String name, int months, Map<Integer, Integer> prices, boolean superVip) {
		Store.User to = r.store.user(name);
		if (to == null || to.system)
			return r.code(StubServer.NO_USER);
		Integer price = prices.get(months);
		if (price == null)
			return r.code(StubServer.INVALID);
		if (me.gold < price)
			return r.code(StubServer.GOLD_SHORT);
		me.gold -= price;
		r.store.setVip(to.name, months);
		if (superVip)
			to.vip = 2;
		if (to != me) {
			Store.GiftRecord g = r.store.addGift(me.name, to.name, null);
			g.type = "1";
			g.level = "2";
			g.giftName = "VIP";
			r.store.addNotice(to.name, me.name + " made you a VIP member for " + months + " months", "gift");
		}
		return r.ok("Gold", me.gold, "VipEnd", Store.fmt(to.vipUntil));
	}
}
