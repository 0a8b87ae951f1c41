/*
 * Seeds the store with members, posts, likes and a comment, signs in, and drives the notification
 * list and the post detail screen through their views. Each test then checks both the on-screen
 * rows and the store's records. The list test goes from the me tab to the notices, loads a second
 * page, opens a comment's post, answers and likes it, then deletes a notice with a long press. The
 * second test opens the detail screen straight from a post id and toggles a like for a member
 * whose name is a prefix of another's. Every server round trip is followed by waitUntil, so
 * asserts run only once the expected state appears.
 */
package com.dalvotor.gagamatch.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalvotor.gagamatch.MenuActivity;
import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.push.SystemMessageActivity;
import com.dalvotor.sys.push.SystemMessageDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** Notifications: likes and comments on my posts, ten a page; one opens its post to like and answer, a long press deletes one. */
public class SystemMessageTest extends NewsTestCase {

	/**
	 * Returns only once the detail list holds exactly one row, the post, so callers never read
	 * views before the load ends.
	 */
	private SystemMessageDetailActivity detail(Intent intent) throws InterruptedException {
		SystemMessageDetailActivity d = start(SystemMessageDetailActivity.class, intent);
		waitUntil("the post", () -> rows((ListView) d.findViewById(R.id.lists)) == 1);
		return d;
	}

	@Test
	public void listPagesOpensThePostAndDeletes() throws Exception {
		store.addUserPlain("bob", "secret1");
		store.addUserPlain("alice", "secret1");
		// Nine likes, plus one like and one comment below, make eleven notices for alice: a first
		// page of ten leaves one for the second page.
		for (int i = 0; i < 9; i++)
			store.like("bob", store.addPost("alice", "mood", "", "old " + i));
		Store.Post mine = store.addPost("alice", "mood", "", "my day");
		store.like("bob", mine);
		Store.Comment c = store.addComment("bob", mine, "", "nice day");

		signIn("alice", "secret1");
		MenuActivity main = start(MenuActivity.class);
		main.findViewById(R.id.layout_me).performClick();
		waitUntil("the me tab", () -> main.findViewById(R.id.message) != null);
		main.findViewById(R.id.message).performClick();
		// The menu's click only queues an intent; the test starts the notification screen from
		// that queued intent itself.
		SystemMessageActivity notices = start(SystemMessageActivity.class, shadowOf(main).getNextStartedActivity());
		ListView list = (ListView) notices.findViewById(R.id.message_lv);
		waitUntil("the first page", () -> rows(list) == 10);
		// Position 1 holds the newest notice, bob's comment; the comment row hides the like icon,
		// while the like at position 2 shows it.
		View newest = list.getAdapter().getView(1, null, list);
		assertTrue(texts(newest).startsWith("[bob][nice day]"));
		assertEquals(View.GONE, newest.findViewById(R.id.iv_zan).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.iv_zan).getVisibility());
		// Clicking the adapter's last position fetches the next page, which adds the eleventh
		// notice.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitUntil("the second page", () -> rows(list) == 11);

		// the comment opens its post, ready to answer bob
		shadowOf(list).performItemClick(1);
		SystemMessageDetailActivity d = detail(shadowOf(notices).getNextStartedActivity());
		// The detail screen at once opens the reply screen for result with Pid set to bob's
		// comment id, so the answer goes to bob.
		assertEquals(c.id, shadowOf(d).peekNextStartedActivityForResult().intent.getStringExtra("Pid"));
		comment(d, "thank you");
		waitUntil("the answer", () -> mine.comments.size() == 2);
		// The answer's pid is bob's comment, which the post row renders as alice@bob.
		assertEquals(c.id, mine.comments.get(1).pid);
		View row = row((ListView) d.findViewById(R.id.lists), "my day");
		assertEquals("[bob:nice day][alice@bob:thank you]", texts(row.findViewById(R.id.reply_layout)));
		row.findViewById(R.id.zan_image).performClick();
		waitUntil("liked", () -> mine.likes.contains("alice"));

		// a long press deletes one
		int before = store.infos.size();
		// Position 1 is still bob's comment, so its text must be gone from the store, leaving ten
		// rows.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitUntil("deleted", () -> store.infos.size() == before - 1);
		assertEquals(10, rows(list));
		assertFalse(store.infos.stream().anyMatch(i -> i.operateContent.equals("nice day")));
	}

	@Test
	public void likeInThePostFollowsMyOwnName() throws Exception {
		store.addUserPlain("alice", "secret1");
		store.addUserPlain("ali", "secret1");
		Store.Post mine = store.addPost("ali", "mood", "", "mine");
		store.like("alice", mine);
		signIn("ali", "secret1");
		SystemMessageDetailActivity d = detail(new Intent().putExtra("id", mine.newId));
		View heart = row((ListView) d.findViewById(R.id.lists), "mine").findViewById(R.id.zan_image);
		// The heart starts unselected although alice liked the post, so a like counts only for the
		// exact name ali.
		assertFalse(heart.isSelected());
		heart.performClick();
		waitUntil("liked", () -> mine.likes.contains("ali"));
		row((ListView) d.findViewById(R.id.lists), "mine").findViewById(R.id.zan_image).performClick();
		waitUntil("unliked", () -> !mine.likes.contains("ali"));
		// Only alice remains, so the unlike removed ali and nothing else.
		assertEquals("alice", String.join(",", mine.likes));
	}
}
