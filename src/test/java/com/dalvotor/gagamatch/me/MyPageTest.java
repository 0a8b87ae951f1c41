/*
 * Checks the member's own posts page. It lists only alice's two posts, newest first, with their
 * likers and comments. Its like, comment and delete buttons each change the stub store. The
 * comment editor is never started: its result is handed straight back with a comment extra.
 */
package com.dalvotor.gagamatch.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.news.InputActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

public class MyPageTest extends MeTestCase {

	@Test
	public void myPostsShowLikesAndCommentsAndTakeMine() throws Exception {
		store.addUserPlain("bob", "secret1");
		store.addUserPlain("alice", "secret1");
		Store.Post old = store.addPost("alice", "mood", "", "first mood");
		Store.Post post = store.addPost("alice", "mood", "", "hello world");
		store.like("bob", post);
		store.addComment("bob", post, "", "nice one");
		// Bob's post must stay off alice's page, which is why two rows are expected.
		store.addPost("bob", "mood", "", "not mine");
		MyNewsActivity page = openRow(openMe("alice"), R.id.my_head_layout, MyNewsActivity.class);
		ListView list = (ListView) page.findViewById(R.id.lists);
		// Rows are newest first: the later post is row 0, the first mood row 1.
		waitUntil("my posts", () -> rows(list) == 2);
		View row = row(list, 0);
		assertEquals("hello world", text(row, R.id.content));
		assertEquals("bob", text(row, R.id.zan_names));
		LinearLayout comments = (LinearLayout) row.findViewById(R.id.reply_layout);
		assertEquals("bob:nice one", ((TextView) comments.getChildAt(0)).getText().toString());
		assertEquals("first mood", text(row(list, 1), R.id.content));

		row.findViewById(R.id.zan_image).performClick();
		waitUntil("my like stored", () -> post.likes.contains("alice"));
		// Alice's own like is listed before bob's in the names.
		assertEquals("alice,bob", text(row(list, 0), R.id.zan_names));

		row(list, 0).findViewById(R.id.reply_image).performClick();
		IntentForResult input = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(InputActivity.class.getName(), input.intent.getComponent().getClassName());
		// The editor's result carries the text under "comment", so the page can send it without
		// the editor screen running.
		shadowOf(page).receiveResult(input.intent, Activity.RESULT_OK, new Intent().putExtra("comment", "thanks"));
		waitUntil("my comment stored", () -> post.comments.size() == 2);
		assertEquals("thanks", post.comments.get(1).content);

		// Deletes the older post from row 1 after confirming; the newer post has to survive.
		row(list, 1).findViewById(R.id.delete_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitUntil("the post deleted", () -> !store.posts.contains(old) && rows(list) == 1);
		assertTrue(store.posts.contains(post));
	}
}
