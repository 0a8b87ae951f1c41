/*
 * Drives the mood writer: text with face codes counted against a 240-character limit, one gallery
 * picture, a paid English translation, and sending into the feed or, when sending fails, into a
 * local draft row. The helpers press the writer's own buttons and dialogs in the order a member
 * would, and picture hands back a real PNG file through the activity result. Feed tests start with
 * openFeed, which leaves the feed list and the menu ready. Gold and network state are set on the
 * store or the connectivity shadow just before the step they must affect.
 */
package com.dalvotor.gagamatch.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.me.PraiseActivity;
import com.dalvotor.gagamatch.writemood.WriteModeActivity;
import com.dalvotor.sys.view.face.FaceView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** Writing a mood: text with faces up to 240, one picture, a translation; a failed send waits as a draft. */
public class WriteMoodTest extends NewsTestCase {

	/**
	 * Opened with an empty intent, straight from the test rather than through the menu.
	 */
	private WriteModeActivity writer() {
		return start(WriteModeActivity.class, new Intent());
	}

	private static EditText text(WriteModeActivity w) {
		return (EditText) w.findViewById(R.id.content_edittext);
	}

	/**
	 * The counter holds the characters still free, as text.
	 */
	private static String left(WriteModeActivity w) {
		return ((TextView) w.findViewById(R.id.text_count_textview)).getText().toString();
	}

	/** Chooses a picture from the gallery through the screen's picture menu. */
	private static void picture(WriteModeActivity w) throws Exception {
		w.findViewById(R.id.choose_pic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pick_photo_button).performClick();
		// The pick button starts a gallery request for result; the test answers it with a file
		// URI, after writing a real 64 by 48 PNG there so it can be decoded.
		ShadowActivity.IntentForResult asked = shadowOf(w).getNextStartedActivityForResult();
		File file = new File(w.getExternalCacheDir(), "picked.png");
		Files.write(file.toPath(), Store.png(0x33cc66, 64, 48));
		shadowOf(w).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertEquals(View.VISIBLE, w.findViewById(R.id.load_pic).getVisibility());
	}

	/** Asks for a translation into English, which the server allows while the gold lasts. */
	private void translate(WriteModeActivity w) throws InterruptedException {
		w.findViewById(R.id.translate_imagebutton).performClick();
		// The ying button chooses English; settle lets the translation request finish before the
		// caller goes on.
		ShadowDialog.getLatestDialog().findViewById(R.id.ying).performClick();
		settle();
	}

	private void send(WriteModeActivity w) throws InterruptedException {
		w.findViewById(R.id.send).performClick();
		// The writer closes whether the post is sent or kept as a draft, as the failed-send test
		// shows.
		waitUntil("the writer closes", w::isFinishing);
	}

	@Test
	public void moodWithFacePictureAndTranslationAppearsInTheFeed() throws Exception {
		ListView list = openFeed("alice");
		// Five gold; the translation costs two, leaving the three checked after sending.
		store.giveGold("alice", 5);
		menu.findViewById(R.id.layout_me).performClick();
		waitUntil("the me tab", () -> menu.findViewById(R.id.zan_layout) != null);
		menu.findViewById(R.id.zan_layout).performClick();
		PraiseActivity praise = start(PraiseActivity.class, shadowOf(menu).getNextStartedActivity());
		praise.findViewById(R.id.send_mood).performClick();
		WriteModeActivity w = start(WriteModeActivity.class, shadowOf(praise).getNextStartedActivity());

		text(w).setText("sunny ");
		w.findViewById(R.id.face_imagebutton).performClick();
		// Advances the main looper 300 ms so the face panel's delayed work has run before a face
		// is tapped.
		shadowOf(w.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
		tapFace((FaceView) w.findViewById(R.id.face_view), 1);
		assertEquals("sunny [face01]", text(w).getText().toString());
		// "sunny " is six characters and the face counts as one: 240 - 7 = 233.
		assertEquals("233", left(w));
		picture(w);
		translate(w);
		send(w);

		// the first mood of a member is posted with its own translation
		assertEquals(1, store.posts.size());
		Store.Post p = store.posts.get(0);
		assertEquals("mood", p.type);
		assertEquals("sunny [face01]", p.content);
		assertEquals(1, p.images.size());
		assertEquals("[en] sunny [face01]", p.transContent);
		assertEquals(3, store.gold("alice"));
		waitUntil("the feed shows it", () -> row(list, "sunny") != null);
		View row = row(list, "sunny");
		assertEquals("[en] sunny [face01]", ((TextView) row.findViewById(R.id.tv_translate_content)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.imagecontent).getVisibility());
		// The sent mood has no resend button; only draft rows show one.
		assertEquals(View.GONE, row.findViewById(R.id.new_image_resend).getVisibility());
	}

	@Test
	public void faceCountsAsOneOfThe240Characters() throws Exception {
		signIn("alice", "secret1");
		WriteModeActivity w = writer();
		FaceView faces = (FaceView) w.findViewById(R.id.face_view);
		String full = "x".repeat(239);
		text(w).setText(full);
		// 239 characters leave one free, which the face then takes, reaching 0.
		assertEquals("1", left(w));
		tapFace(faces, 4);
		assertEquals(full + "[face04]", text(w).getText().toString());
		assertEquals("0", left(w));
		tapFace(faces, 5); // no room: the face is not added
		text(w).setSelection(text(w).length());
		text(w).getText().insert(text(w).getSelectionStart(), "y"); // nor a typed letter
		assertEquals(full + "[face04]", text(w).getText().toString());

		// 240 faces are 1920 characters of code text, yet each counts as one, so nothing is left.
		text(w).setText("[face01]".repeat(240));
		assertEquals("0", left(w));
		text(w).setText("z".repeat(300)); // a long paste is cut to 240
		assertEquals(240, text(w).length());
		assertEquals("0", left(w));
	}

	@Test
	public void failedSendBecomesADraftToDeleteOrResend() throws Exception {
		ListView list = openFeed("alice");
		ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the send fails; the saved info is put back before the resend.
		shadowOf(cm).setActiveNetworkInfo(null);
		WriteModeActivity w = writer();
		text(w).setText("first try");
		send(w);
		View draft = row(list, "first try");
		assertEquals(View.VISIBLE, draft.findViewById(R.id.new_image_delete).getVisibility());
		// A draft shows delete and hides the heart, and INVISIBLE keeps its space in the row.
		assertEquals(View.INVISIBLE, draft.findViewById(R.id.zan_image).getVisibility());
		draft.findViewById(R.id.new_image_delete).performClick();
		assertNull(row(list, "first try"));

		w = writer();
		text(w).setText("second try");
		picture(w);
		send(w);
		// Nothing reached the store while offline, picture included.
		assertEquals(0, store.posts.size());
		shadowOf(cm).setActiveNetworkInfo(online);
		row(list, "second try").findViewById(R.id.new_image_resend).performClick();
		// The draft row vanishes once sent; the store then holds its text and its one picture.
		waitUntil("the draft is sent", () -> row(list, "second try") == null);
		assertEquals(1, store.posts.size());
		assertEquals("mood", store.posts.get(0).type);
		assertEquals("second try", store.posts.get(0).content);
		assertEquals(1, store.posts.get(0).images.size());
	}

	@Test
	public void goldGoneBeforeSendingKeepsADraft() throws Exception {
		ListView list = openFeed("alice");
		store.giveGold("alice", 2);
		WriteModeActivity w = writer();
		text(w).setText("pay later");
		translate(w);
		// The two gold pay for the translation request, then are taken away before sending.
		store.giveGold("alice", -2);
		send(w);
		waitUntil("the alert", () -> w.getString(R.string.money_not_enough).equals(lastAlert()));
		// Neither a post nor a translation is stored after the failed send, and the text waits as
		// a draft with resend.
		assertTrue(store.posts.isEmpty() && store.translations.isEmpty());
		assertEquals(View.VISIBLE, row(list, "pay later").findViewById(R.id.new_image_resend).getVisibility());
	}
}
