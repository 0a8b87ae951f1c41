/*
 * Stand-in backend for the app (test source; not the real service): finding people. The people
 * list (/find), praising a person (/Praise POST) and the list of one's praisers (/Praise GET),
 * visiting a page (/RecentVisitor PUT, with the visited member's card) and reports (/inform).
 */
package stubserver;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

final class FindApi {

	private FindApi() {
	}

	static void register(StubServer s) {
		s.on("GET", "find", FindApi::find);
		s.on("POST", "Praise", FindApi::praisePerson);
		s.on("GET", "Praise", FindApi::praisers);
		s.on("PUT", "RecentVisitor", FindApi::visit);
		s.on("GET", "RecentVisitor", FindApi::visitOnly);
		s.on("POST", "inform", FindApi::inform);
	}

	/**
	 * GET /find/ZK/lang/page/size: other members, newest first: Name, Headurl, Birthday, Gender,
	 * Vip ("0" no), isPraise ("true"/"false": the caller praised them), Country.
	 */
	static boolean find(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		int n = r.argc();
		List<Store.User> others = Store.newest(new ArrayList<Store.User>(r.store.users.values()), u -> !u.system && u != me);
		return r.ok("List", J.a(Store.page(others, r.argInt(n - 2, 1), r.argInt(n - 1, 12)), u -> J.o("Name", u.name,
				"Headurl", r.img(u.head, "middle"), "Birthday", u.birthday, "Gender", String.valueOf(u.gender),
				"Vip", r.store.isMember(u) || u.vip > 0 ? "1" : "0",
				"isPraise", String.valueOf(r.store.personPraise(me.name, u.name) != null), "Country", u.country)));
	}

	/** POST /Praise/ZK/name/flag[/] {}: flag 1 praises the member, 0 takes it back. */
	static boolean praisePerson(Req r) {
		if (r.argc() != 3)
			return false;
		Store.User me = r.me();
		if (me == null)
			return true;
		Store.User u = r.store.user(r.arg(1));
		if (u == null || u.system)
			return r.code(StubServer.NO_USER);
		if (u == me)
			return r.code(StubServer.SELF);
		if ("1".equals(r.arg(2)))
			r.store.praise(me.name, u.name);
		else if ("0".equals(r.arg(2)))
			r.store.praises.remove(r.store.personPraise(me.name, u.name));
		else
			return r.code(StubServer.INVALID);
		return r.ok();
	}

	/**
	 * GET /Praise/ZK/page/size: who praised the caller, newest first: {Code, UtcTime, List
	 * [{praiseId, praiseName, state (0 new, 1 seen), praiseHead, addtime, IsMember}]}; seen afterwards.
	 */
	static boolean praisers(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		List<Store.PersonPraise> mine = Store.newest(r.store.praises, p -> p.to.equalsIgnoreCase(me.name));
		JSONArray list = new JSONArray();
		for (Store.PersonPraise p : Store.page(mine, r.argInt(1, 1), r.argInt(2, 9))) {
			Store.User from = r.store.user(p.from);
			list.put(J.o("praiseId", p.id, "praiseName", p.from, "state", p.state, "praiseHead", r.head(p.from, "middle"),
					"addtime", Store.fmt(p.time), "IsMember", from != null && r.store.isMember(from) ? 1 : 0));
			p.state = 1;
		}
		return r.ok("UtcTime", Store.fmt(r.store.now()), "List", list);
	}

	/**
	 * PUT /RecentVisitor/ZK/name {}: the caller visits the member's page (recorded unless it is
	 * their own) and gets the card: UserName, HeaderUrl, BgUrl, Country, Stature, Weight, Gender,
	 * Age (-1 unknown), VisitorCount, isPraise, IsMobileMember, Firend ("true"/"false").
	 */
	static boolean visit(Req r) {
		return visit(r, true);
	}

	/** GET /RecentVisitor/ZK/name: records the visit only. */
	static boolean visitOnly(Req r) {
		return visit(r, false);
	}

	private static boolean visit(Req r, boolean card) {
		if (r.argc() != 2)
			return false;
		Store.User me = r.me();
		if (me == null)
			return true;
		Store.User u = r.store.user(r.arg(1));
		if (u == null)
			return r.code(StubServer.NO_USER);
		if (u != me)
			r.store.visit(me.name, u.name);
		if (!card)
			return r.ok();
		return r.ok("UserName", u.name, "HeaderUrl", r.img(u.head, "big"), "BgUrl", u.bgUrl, "Country", u.country,
				"Stature", u.stature, "Weight", u.weight, "Gender", u.gender, "Age", r.store.age(u),
				"VisitorCount", u.visitorCount, "isPraise", r.store.personPraise(me.name, u.name) != null,
				"IsMobileMember", r.store.isMember(u), "Firend", String.valueOf(r.store.areFriends(me.name, u.name)));
	}

	/** POST /inform/ZK {Name, Content, Comment "reason;reason;"}: stores the report. */
	static boolean inform(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		Store.User u = r.store.user(r.s("Name"));
		if (u == null)
			return r.code(StubServer.NO_USER);
		if (r.s("Comment").trim().length() == 0 && r.s("Content").trim().length() == 0)
			return r.code(StubServer.MISSING);
		Store.Report rep = new Store.Report();
		rep.from = me.name;
		rep.name = u.name;
		rep.content = r.s("Content");
		rep.comment = r.s("Comment");
		rep.time = r.store.now();
		r.store.reports.add(rep);
		return r.ok();
	}
}
