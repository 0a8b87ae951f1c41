/*
 * Stand-in backend for the app (test source; not the real service): news. The feed
 * (/MessageThreeFiveOne, 5 a page), a member's posts (/message), one post (/Message), likes
 * (/praise), comments and replies (/comment), writing moods with Base64 pictures that are served
 * back as picture URLs (/Mood), deleting posts and photos, and the InfomationCenter of likes,
 * comments and replies on one's posts.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class NewsApi {

	private NewsApi() {
	}

	static void register(StubServer s) {
		s.on("POST", "MessageThreeFiveOne", NewsApi::feed);
		s.on("GET", "message", NewsApi::memberPosts);
		s.on("DELETE", "message", NewsApi::deletePost);
		s.on("GET", "Message", NewsApi::onePost);
		s.on("POST", "praise", NewsApi::like);
		s.on("PUT", "praise", NewsApi::unlike);
		s.on("POST", "comment", NewsApi::comment);
		s.on("PUT", "Mood", NewsApi::writeMood);
		s.on("DELETE", "Mood", NewsApi::deleteMood);
		s.on("GET", "InfomationCenter", NewsApi::infos);
		s.on("DELETE", "InfomationCenter", NewsApi::deleteInfo);
	}

	/**
	 * A post as the lists read it: Id, NewId, Type, Name, HeadUrl, Description, TransContent,
	 * PraiseList [{Name, HeadUrl}] (always an array, newest first), ImgUrl (first picture, "" if
	 * none), ImgList, NewType, DateTime, Title, CommentList [{Id, NewId, Label ("1" comment, "2"
	 * reply), MyName, Time, Content, TransContent, Pid}].
	 */
	static JSONObject post(Req r, Store.Post p) {
		return J.o("Id", p.id, "NewId", p.newId, "Type", p.type, "Name", p.owner, "HeadUrl", r.head(p.owner, "middle"),
				"Description", p.content, "TransContent", p.transContent,
				"PraiseList", J.a(p.likes, name -> J.o("Name", name, "HeadUrl", r.head(name, "middle"))),
				"ImgUrl", firstImage(r, p, "middle"), "ImgList", J.a(p.images, key -> r.img(key, "middle")), "NewType", "0",
				"DateTime", Store.fmt(p.time), "Title", p.title, "CommentList", J.a(p.comments, c -> J.o("Id", c.id,
						"NewId", c.newId, "Label", c.pid.length() > 0 ? "2" : "1", "MyName", c.author, "Time", Store.fmt(c.time),
						"Content", c.content, "TransContent", c.transContent, "Pid", c.pid)));
	}

	/** URL of the post's first picture in a size; "" for none (or no post). */
	static String firstImage(Req r, Store.Post p, String size) {
		return p == null || p.images.isEmpty() ? "" : r.img(p.images.get(0), size);
	}

	/**
	 * POST /MessageThreeFiveOne/ZK {pageSize, addTime (UtcTime of page 1, or "null"), pageIndex,
	 * type ("recomment" everyone's posts, "friend" the caller's and friends')}: posts newest first,
	 * only those made by addTime, so later pages stay in step; UtcTime.
	 */
	static boolean feed(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		long until = Store.parse(r.s("addTime"));
		boolean friendsOnly = "friend".equalsIgnoreCase(r.s("type"));
		List<Store.Post> list = Store.newest(r.store.posts, p -> !(until >= 0 && p.time / 1000 * 1000 > until)
				&& !(friendsOnly && !p.owner.equalsIgnoreCase(me.name) && !r.store.areFriends(me.name, p.owner)));
		return posts(r, Store.page(list, r.n("pageIndex", 1), r.n("pageSize", 5)));
	}

	/** A page of posts with UtcTime. */
	static boolean posts(Req r, List<Store.Post> page) {
		return r.ok("UtcTime", Store.fmt(r.store.now()), "List", J.a(page, p -> post(r, p)));
	}

	/** GET /message/ZK/name/page/size[/1]: the member's posts, newest first (page 0 counts as 1). */
	static boolean memberPosts(Req r) {
		if (r.argc() < 4)
			return false;
		Store.User me = r.me();
		if (me == null)
			return true;
		Store.User u = r.store.user(r.arg(1));
		if (u == null)
			return r.code(StubServer.NO_USER);
		return posts(r, Store.page(Store.reversed(r.store.postsOf(u.name)), r.argInt(2, 1), r.argInt(3, 5)));
	}

	/** GET /Message/ZK/RelationId: one post (by NewId, else Id) as Data, with UtcTime. */
	static boolean onePost(Req r) {
		if (r.argc() != 2)
			return false;
		Store.User me = r.me();
		if (me == null)
			return true;
		Store.Post p = find(r.store, r.arg(1));
		if (p == null)
			return r.code(StubServer.NOT_FOUND);
		return r.ok("UtcTime", Store.fmt(r.store.now()), "Data", post(r, p));
	}

	static Store.Post find(Store st, String id) {
		Store.Post p = st.postByNewId(id);
		return p != null ? p : st.postById(id);
	}

	/** DELETE /message/ZK/NewId: deletes the caller's own post. */
	static boolean deletePost(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		Store.Post p = find(r.store, r.arg(1));
		if (p == null)
			return r.code(StubServer.NOT_FOUND);
		if (!p.owner.equalsIgnoreCase(me.name))
			return r.code(StubServer.OP_FAILED);
		remove(r.store, p);
		return r.ok();
	}

	static void remove(Store st, Store.Post p) {
		st.posts.remove(p);
		if ("photoalbum".equals(p.type))
			st.photos.remove(st.photo(p.id));
		for (int i = st.infos.size() - 1; i >= 0; i--)
			if (st.infos.get(i).relationId.equals(p.newId))
				st.infos.remove(i);
	}

	/** POST /praise/ZK {somethingid: NewId}: likes a post (the owner is told in the InfomationCenter). */
	static boolean like(Req r) {
		return r.argc() == 1 && like(r, r.s("somethingid"), true);
	}

	/** PUT /praise/ZK/NewId {Zk, Id}: takes the like back. */
	static boolean unlike(Req r) {
		return like(r, r.argc() > 1 ? r.arg(1) : r.s("Id"), false);
	}

	private static boolean like(Req r, String id, boolean like) {
		Store.User me = r.me();
		if (me == null)
			return true;
		Store.Post p = find(r.store, id);
		if (p == null)
			return r.code(StubServer.NOT_FOUND);
		if (like)
			r.store.like(me.name, p);
		else
			r.store.unlike(me.name, p);
		return r.ok("PraiseCount", p.likes.size());
	}

	/**
	 * POST /comment/ZK {Type "0".."4" (mood, dailyrecord, share, photo, photoalbum) or "", Pid
	 * (comment replied to, or ""), InfoId (photoalbum: the photo Id, else the post's NewId),
	 * Content}: Id, Time of the new comment.
	 */
	static boolean comment(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		String content = r.s("Content").trim();
		if (content.length() == 0)
			return r.code(StubServer.MISSING);
		String infoId = r.s("InfoId");
		Store.Post p = "4".equals(r.s("Type")) ? r.store.postById(infoId) : r.store.postByNewId(infoId);
		if (p == null)
			p = find(r.store, infoId);
		String pid = r.s("Pid").trim();
		if ("null".equals(pid))
			pid = "";
		if (p == null && pid.length() > 0) {
			Store.Comment parent = r.store.comment(pid);
			if (parent != null)
				p = r.store.postByNewId(parent.newId);
		}
		if (p == null)
			return r.code(StubServer.NOT_FOUND);
		if (pid.length() > 0 && r.store.comment(pid) == null)
			return r.code(StubServer.NOT_FOUND);
		Store.Comment c = r.store.addComment(me.name, p, pid, content);
		return r.ok("Id", c.id, "NewId", p.newId, "Time", Store.fmt(c.time));
	}

	/**
	 * PUT /Mood/ZK {Id, Title, Type (0 mood, 1 diary), Content, Img (Base64 pictures joined by
	 * ",", or "-1"/"" for none)}: Id, NewId, ImgUrl. A translation already made for that Id is kept
	 * on the mood.
	 */
	static boolean writeMood(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		String content = r.s("Content").trim();
		String img = r.s("Img").trim();
		List<byte[]> pictures = new ArrayList<byte[]>();
		if (img.length() > 0 && !"-1".equals(img)) {
			for (String part : img.split(",")) {
				if (part.trim().length() == 0)
					continue;
				byte[] data = AccountApi.decode(part);
				if (data == null || data.length == 0)
					return r.code(StubServer.UPLOAD_FAILED);
				pictures.add(data);
			}
		}
		if (content.length() == 0 && pictures.isEmpty())
			return r.code(StubServer.MISSING);
		String id = r.s("Id").trim();
		Store.Post p = r.store.addPost(me.name, "1".equals(r.s("Type")) ? "dailyrecord" : "mood", r.s("Title"), content);
		if (id.length() > 0 && r.store.postById(id) == null)
			p.id = id;
		for (Store.Translation t : r.store.translations)
			if (t.itemId != null && t.itemId.equals(p.id))
				p.transContent = t.transContent; // asked for before the mood was sent, under its Id
		for (byte[] data : pictures)
			p.images.add(r.store.putImage(data));
		return r.ok("Id", p.id, "NewId", p.newId, "ImgUrl", firstImage(r, p, "middle"));
	}

	/** DELETE /Mood/ZK/id/kind: kind 2 deletes the caller's photo (and its album post), else the post with that Id or NewId. */
	static boolean deleteMood(Req r) {
		if (!"2".equals(r.arg(2)))
			return deletePost(r);
		Store.User me = r.me();
		if (me == null)
			return true;
		Store.Photo ph = r.store.photo(r.arg(1));
		if (ph == null)
			return r.code(StubServer.NOT_FOUND);
		if (!ph.owner.equalsIgnoreCase(me.name))
			return r.code(StubServer.OP_FAILED);
		r.store.photos.remove(ph);
		Store.Post p = r.store.postByNewId(ph.postNewId);
		if (p != null)
			remove(r.store, p);
		return r.ok();
	}

	/**
	 * GET /InfomationCenter/ZK/page/size: likes ("1"), comments ("2") and replies ("3") on the
	 * caller's posts, newest first: Id, InfomationContent and InfomationImage (the post), Member,
	 * OperateDate, OperateLogo, OperateName, Type, RelationId (the post's NewId), OperateContent,
	 * ServerUtcDate; read afterwards.
	 */
	static boolean infos(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		List<Store.Info> mine = Store.newest(r.store.infos, i -> i.member.equalsIgnoreCase(me.name));
		String now = Store.fmt(r.store.now());
		JSONArray list = new JSONArray();
		for (Store.Info i : Store.page(mine, r.argInt(1, 1), r.argInt(2, 10))) {
			Store.Post p = r.store.postByNewId(i.relationId);
			list.put(J.o("Id", i.id, "InfomationContent", p == null ? "" : p.content,
					"InfomationImage", firstImage(r, p, "small"), "Member", i.member, "OperateDate", Store.fmt(i.time), "OperateLogo", r.head(i.operateName, "middle"),
					"OperateName", i.operateName, "Type", i.type, "RelationId", i.relationId,
					"OperateContent", i.operateContent, "ServerUtcDate", now));
			i.read = true;
		}
		return r.ok("List", list);
	}

	/** DELETE /InfomationCenter/ZK/id, or all of the caller's with no id. */
	static boolean deleteInfo(Req r) {
		Store.User me = r.me();
		if (me == null)
			return true;
		boolean all = r.argc() < 2, found = false;
		for (int k = r.store.infos.size() - 1; k >= 0; k--) {
			Store.Info i = r.store.infos.get(k);
			if (i.member.equalsIgnoreCase(me.name) && (all || i.id.equals(r.arg(1)))) {
				r.store.infos.remove(k);
				found = true;
			}
		}
		return all || found ? r.ok() : r.code(StubServer.NOT_FOUND);
	}
}
