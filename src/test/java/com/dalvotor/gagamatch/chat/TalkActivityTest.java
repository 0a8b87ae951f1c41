/*
 * Exercises the conversation screen with a bob conversation opened from the main screen after
 * letters to alice are received. It covers typed text with a small face, a bought big face sent as
 * soon as it is tapped, and a gallery picture supplied by a content provider registered here. It
 * also covers receipt while the screen is open, older messages pulled in above, and the copy, shop
 * and delete-history actions. Static helpers read the screen's row list, build one row view and
 * read stored messages; the other chat tests call them too.
 */
package com.dalvotor.gagamatch.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.shop.ShopFaceActivity;
import com.dalvotor.gagamatch.shop.ShopGiftActivity;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.database.GagaDBHelper;
import com.dalvotor.sys.view.face.FaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** The conversation screen: sending text, faces and pictures, receiving, older messages, copy, delete, shops. */
public class TalkActivityTest extends ChatTestCase {

	/**
	 * Returns the activity's own row list object, so later reads see rows added after this call.
	 */
	static List<Map<String, String>> rows(TalkActivity talk) {
		return talk.mList;
	}

	static View row(TalkActivity talk, int position) {
		ListView list = (ListView) talk.findViewById(R.id.mlist);
		// The list's adapter wraps the talk adapter together with header views; taking the wrapped
		// adapter makes positions count message rows only.
		TalkAdapter adapter = (TalkAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return adapter.getView(position, null, list);
	}

	static List<Map<String, String>> stored(String partner) {
		// Gives the partner's messages as the database helper returns them for 0 and 20; callers
		// treat index 0 as the newest.
		return GagaDBHelper.getInstance().getChatMessage(partner, 0, 20);
	}

	/** Taps the face at that place of the face bar's first page. */
	static void tapFace(TalkActivity talk, int place) {
		FaceView bar = (FaceView) talk.findViewById(R.id.face_line);
		View pager = bar.getChildAt(0);
		// The pager has no size in the test, so it is measured and laid out at 480 by 400 before
		// its grid can give item views.
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 480, 400);
		GridView grid = (GridView) pager.findViewById(R.id.faces);
		// The place serves as both the item position and its id.
		grid.performItemClick(grid.getAdapter().getView(place, null, grid), place, place);
	}

	@Test
	public void sendsTextWithSmallFace() throws Exception {
		signInAlice();
		lettersToAlice("bob", "hello");
		receive();
		TalkActivity talk = openTalk(mainScreen(), "bob");
		EditText edit = (EditText) talk.findViewById(R.id.edit);
		edit.setText("hi ");
		talk.findViewById(R.id.face_function).performClick();
		// Runs 100 ms of main-looper time so the face panel is showing before a face is tapped.
		shadowOf(talk.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, talk.findViewById(R.id.face_line).getVisibility());
		tapFace(talk, 3);
		// Tapping face 3 appends its key to the text already typed.
		assertEquals("hi [face03]", edit.getText().toString());
		talk.findViewById(R.id.submit).performClick();

		// Two letters in the store: bob's received one and, at index 1, the one just sent.
		waitUntil("letter stored", () -> store.letters.size() == 2);
		Store.Letter sent = store.letters.get(1);
		assertEquals("hi [face03]", sent.content);
		assertEquals("bob", sent.receiver);
		// State "0" on the stored row carrying the server letter's id means the send finished.
		waitUntil("sent", () -> stored("bob").stream().anyMatch(r -> sent.id.equals(r.get("recordid")) && "0".equals(r.get("state"))));
		// The input box is emptied after a successful send.
		assertEquals("", edit.getText().toString());
		assertEquals("hi [face03]", rows(talk).get(rows(talk).size() - 1).get("content"));
	}

	@Test
	public void sendsBigFaceAtOnce() throws Exception {
		signInAlice();
		// a bought face pack: its list (the gif itself is not there, the row fetches it)
		File pack = new File(Common.ROOT + "/gagaface/cat-face");
		// The pack sits in a folder under the app root, with an XML list mapping the key [cat-1]
		// to a gif address.
		pack.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(pack, "cat-face.xml"))) {
			out.write(("<gagaface><face><key>[cat-1]</key><url>" + Common.GAGAURL + "upload/none.gif</url></face></gagaface>").getBytes("UTF-8"));
		}
		// The saved "gagaface" preference names the bought pack, so the face bar gets a tab for
		// it.
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("gagaface", "-cat").commit();
		lettersToAlice("bob", "hello");
		receive();
		TalkActivity talk = openTalk(mainScreen(), "bob");
		android.view.ViewGroup packs = (android.view.ViewGroup) talk.findViewById(R.id.face_content);
		// Two tabs: the built-in faces and the cat pack.
		assertEquals(2, packs.getChildCount());
		talk.findViewById(R.id.face_function).performClick();
		((android.view.ViewGroup) packs.getChildAt(1)).getChildAt(0).performClick();
		// With the cat tab chosen, tapping its first face sends [cat-1] without any press of
		// submit.
		tapFace(talk, 0);

		waitUntil("face letter", () -> store.letters.size() == 2 && "[cat-1]".equals(store.letters.get(1).content));
		waitUntil("sent", () -> "0".equals(stored("bob").get(0).get("state")));
		View face = row(talk, rows(talk).size() - 1);
		// A big face row shows the wv view in place of the text layout.
		assertEquals(View.VISIBLE, face.findViewById(R.id.wv).getVisibility());
		assertEquals(View.GONE, face.findViewById(R.id.text_content_layout).getVisibility());
	}

	/** Answers the gallery's query for the picked picture's file. */
	public static class Gallery extends ContentProvider {
		/**
		 * The file path every query reports; the test sets it before the pick.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Every query gets one row with the path in the media DATA column, whatever the uri or
			// selection.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void sendsPictureFromGallery() throws Exception {
		signInAlice();
		lettersToAlice("bob", "send me a photo");
		receive();
		TalkActivity talk = openTalk(mainScreen(), "bob");
		File picture = new File(talk.getCacheDir(), "beach.png");
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.path = picture.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");

		talk.findViewById(R.id.more_function).performClick();
		assertEquals(View.VISIBLE, talk.findViewById(R.id.tip_talk).getVisibility());
		talk.findViewById(R.id.picture_imageview).performClick();
		// The picture button starts a pick for a result; the test feeds the result back directly
		// with a media uri.
		Intent pick = shadowOf(talk).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(talk).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		waitUntil("picture letter", () -> store.letters.size() == 2 && store.letters.get(1).image.length() > 0);
		// The picture was uploaded: the store holds a file under the letter's image key.
		assertTrue(store.file(store.letters.get(1).image) != null);
		waitUntil("sent", () -> "0".equals(stored("bob").get(0).get("state")));
		Map<String, String> mine = stored("bob").get(0);
		assertEquals("1", mine.get("contenttype"));
		// Locally the message keeps the picked file's uri, not the server key.
		assertEquals(Uri.fromFile(picture).toString(), mine.get("image"));
		View shown = row(talk, rows(talk).size() - 1);
		assertEquals(View.VISIBLE, shown.findViewById(R.id.send_image_content).getVisibility());
	}

	@Test
	public void receivesWhileOpenAndLoadsOlder() throws Exception {
		signInAlice();
		// Six old letters, but the screen opens with only the newest five, old 2 to old 6.
		lettersToAlice("bob", "old 1", "old 2", "old 3", "old 4", "old 5", "old 6");
		receive();
		TalkActivity talk = openTalk(mainScreen(), "bob");
		assertEquals(5, rows(talk).size());
		assertEquals("old 2", rows(talk).get(0).get("content"));

		NotificationManager notices = (NotificationManager) talk.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing notifications first lets the zero count below show that none was posted for the
		// new letter.
		notices.cancelAll();
		store.sendLetter("bob", "alice", "are you there?");
		receive();
		waitUntil("new letter shown", () -> rows(talk).get(rows(talk).size() - 1).get("content").equals("are you there?"));
		assertEquals("the open screen is told, no notification", 0, shadowOf(notices).size());

		// scrolled to the top, pull the list down: the older ones come in above
		ListView list = (ListView) talk.findViewById(R.id.mlist);
		// Scrolls far past the top so the list rests at its first row before the pull.
		list.scrollListBy(-10000);
		shadowOf(talk.getMainLooper()).idle();
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Dragging from y 10 to y 800 pulls the list down from the top, which loads the next older
		// page.
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 800, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 800, 0));
		// Five shown, plus the new letter, plus old 1 loaded, gives 7, with old 1 first.
		waitUntil("older shown", () -> rows(talk).size() == 7);
		assertEquals("old 1", rows(talk).get(0).get("content"));

		// leaving marks the conversation read
		talk.findViewById(R.id.back).performClick();
		assertEquals(0, GagaDBHelper.getInstance().queryAllUnReadMessageCount());
	}

	@Test
	public void copiesDeletesHistoryAndOpensShops() throws Exception {
		signInAlice();
		lettersToAlice("bob", "copy me");
		receive();
		TalkActivity talk = openTalk(mainScreen(), "bob");

		View text = row(talk, 0).findViewById(R.id.text_content_layout);
		long now = SystemClock.uptimeMillis();
		// A press held through 2 seconds of looper time opens the copy popup.
		text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(talk.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		android.widget.PopupWindow copy = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		copy.getContentView().findViewById(R.id.popup_window_menu).performClick();
		ClipboardManager clipboard = (ClipboardManager) talk.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		talk.findViewById(R.id.more_function).performClick();
		talk.findViewById(R.id.shop_imageview).performClick();
		Intent gifts = shadowOf(talk).getNextStartedActivity();
		assertEquals(ShopGiftActivity.class.getName(), gifts.getComponent().getClassName());
		// The gift shop is told whom the gift is for.
		assertEquals("bob", gifts.getStringExtra("peoplename"));
		talk.findViewById(R.id.bt_toshop_chat).performClick();
		assertEquals(ShopFaceActivity.class.getName(), shadowOf(talk).getNextStartedActivity().getComponent().getClassName());

		talk.findViewById(R.id.config).performClick();
		// Confirming the history delete clears both the database and the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertEquals(0, stored("bob").size());
		assertEquals(0, rows(talk).size());
		assertEquals(talk.getString(R.string.deleterecordok), lastAlert());
	}
}
