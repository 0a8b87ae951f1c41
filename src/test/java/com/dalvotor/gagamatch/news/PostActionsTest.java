/*
 * Exercises the actions on one post in alice's feed, and every test starts from feed(). That
 * helper seeds bob's post, alicia's like and bob's comment, and keeps them in fields for later
 * checks. Likes and translations are driven by clicks on the row. Comments go through the
 * InputActivity editor, which the inherited comment(Activity, String) helper runs and hands back.
 * Each outcome is checked in the stub store and in the row as row() lays it out again.
 */
package com.dalvotor.gagamatch.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.view.face.FaceView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubserver.Store;

/** What one does to a post in the feed: like, comment, reply and translate. */
public class PostActionsTest extends NewsTestCase {

	/**
	 * Set by feed(); the tests read the store's view of this post through it.
	 */
	private Store.Post post;
	private Store.Comment bobs;

	/** Opens alice's feed with bob's post, alicia's like and bob's first comment on it. */
	private ListView feed() throws InterruptedException {
		store.addUserPlain("bob", "secret1");
		store.addUserPlain("alicia", "secret1");
		post = store.addPost("bob", "mood", "", "hello world");
		store.like("alicia", post); // a name that holds mine is not my like
		bobs = store.addComment("bob", post, "", "first");
		return openFeed("alice");
	}

	/** The text view of the post's comment at that place. */
	private static TextView comment(ListView list, int place) {
		// Each reply entry is a group whose first child holds the text; this overloads the
		// inherited comment helper by parameter types.
		ViewGroup replies = (ViewGroup) row(list, "hello").findViewById(R.id.reply_layout);
		return (TextView) ((ViewGroup) replies.getChildAt(place)).getChildAt(0);
	}

	@Test
	public void likeTogglesOnTheServerAndInTheLikers() throws Exception {
		ListView list = feed();
		// Three clicks go like, unlike, like; before each click the heart shows the opposite of
		// what that click makes.
		for (int i = 0; i < 3; i++) {
			boolean liked = i % 2 == 0;
			View heart = row(list, "hello").findViewById(R.id.zan_image);
			assertEquals(!liked, heart.isSelected());
			heart.performClick();
			waitUntil("like " + i, () -> post.likes.contains("alice") == liked);
			View row = row(list, "hello");
			assertEquals(liked, row.findViewById(R.id.zan_image).isSelected());
			// The liker grid holds alice and alicia when liked, alicia alone when not.
			assertEquals(liked ? 2 : 1, ((GridView) row.findViewById(R.id.zanname_layout)).getAdapter().getCount());
		}
		// Alice ends up before alicia in the store's list.
		assertEquals(Arrays.asList("alice", "alicia"), post.likes);
	}

	@Test
	public void commentAndReplyWithFaces() throws Exception {
		ListView list = feed();
		row(list, "hello").findViewById(R.id.reply_image).performClick();
		// Peek leaves the request queued, so the later comment(menu, …) call can still take it;
		// the copy keeps this editor from sharing that intent.
		InputActivity input = start(InputActivity.class, new Intent(shadowOf(menu).peekNextStartedActivityForResult().intent));
		input.findViewById(R.id.face_function).performClick();
		// The face panel only shows after the main looper has run its delayed work.
		shadowOf(input.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, input.findViewById(R.id.face_line).getVisibility());
		((EditText) input.findViewById(R.id.edit)).setText("me too ");
		// The face at place 2 appends its code [face02] to the typed text.
		tapFace((FaceView) input.findViewById(R.id.face_line), 2);
		assertEquals("me too [face02]", ((EditText) input.findViewById(R.id.edit)).getText().toString());

		comment(menu, "me too [face02]");
		waitUntil("comment stored", () -> post.comments.size() == 2);
		// An empty pid marks a comment on the post itself, not a reply.
		assertEquals("", post.comments.get(1).pid);
		assertEquals("me too [face02]", post.comments.get(1).content);

		// a tap on bob's comment answers him
		TextView first = comment(list, 0);
		// Tapping the last clickable span of bob's comment opens the editor as a reply to him, so
		// the request carries his comment id as Pid.
		ClickableSpan[] spans = ((Spannable) first.getText()).getSpans(0, first.length(), ClickableSpan.class);
		spans[spans.length - 1].onClick(first);
		assertEquals(bobs.id, comment(menu, "sure").getStringExtra("Pid"));
		waitUntil("reply stored", () -> post.comments.size() == 3);
		assertEquals(bobs.id, post.comments.get(2).pid);
		assertEquals("[bob:first][alice:me too [face02]][alice@bob:sure]", texts(row(list, "hello").findViewById(R.id.reply_layout)));
	}

	@Test
	public void translatePostAndCommentForGold() throws Exception {
		ListView list = feed();
		// short of gold: an alert, nothing translated
		row(list, "hello").findViewById(R.id.trans_textview).performClick();
		chooseEnglish();
		waitUntil("alert", () -> lastAlert() != null);
		assertEquals(menu.getString(R.string.money_not_enough), lastAlert());
		// A refused request adds no translation record and shows no translated text.
		assertEquals(0, store.translations.size());
		assertEquals(View.GONE, row(list, "hello").findViewById(R.id.tv_translate_content).getVisibility());

		// The four gold pay for the post and comment translations below, leaving 0.
		store.giveGold("alice", 4);
		row(list, "hello").findViewById(R.id.trans_textview).performClick();
		chooseEnglish();
		waitUntil("post translated", () -> row(list, "hello").findViewById(R.id.tv_translate_content).getVisibility() == View.VISIBLE);
		assertEquals("[en] hello world", ((TextView) row(list, "hello").findViewById(R.id.tv_translate_content)).getText().toString());
		assertEquals(post.id, store.translations.get(0).itemId);

		// A long press on a comment starts its translation through the same language dialog.
		comment(list, 0).performLongClick();
		chooseEnglish();
		waitUntil("comment translated", () -> texts(row(list, "hello").findViewById(R.id.reply_layout)).contains("[[en] first]"));
		assertEquals(bobs.id, store.translations.get(1).itemId);
		assertEquals(0, store.gold("alice"));
	}
}
