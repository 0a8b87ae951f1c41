/*
 * Tests the people page opened from the find tab: its header, the posts, photos and info tabs, the
 * praise and friend buttons, the buttons that open chat, gifts and upgrade, and the report screen.
 * openBobsPage signs in as alice, opens bob's page from his find row and waits until the visitor
 * count reads 1, which shows the page has loaded. Each test fills the store first and calls it
 * before touching the page field. Results are checked both on screen and in the stub store's
 * records of visits, likes, comments, praises, friends, requests and reports.
 */
package com.dalvotor.gagamatch.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.gagamatch.album.ImagePagerActivity;
import com.dalvotor.gagamatch.chat.TalkActivity;
import com.dalvotor.gagamatch.news.InputActivity;
import com.dalvotor.gagamatch.peoplepage.AgainstActivity;
import com.dalvotor.gagamatch.peoplepage.PeoplePageActivity;
import com.dalvotor.gagamatch.shop.ShopGiftActivity;
import com.dalvotor.gagamatch.upgrade.UpgradeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

public class PeoplePageTest extends FindTestCase {

	private PeoplePageActivity page;

	/** Alice opens bob's page from the find tab; the page has loaded his card. */
	private void openBobsPage() throws Exception {
		MenuActivity menu = mainScreen("alice").get();
		menu.findViewById(R.id.layout_find).performClick();
		ListView people = (ListView) menu.findViewById(R.id.xlv_findfm);
		waitUntil("the people", () -> row(people, R.id.tv_name_left, "bob") != null);
		// Tapping bob's left portrait starts the people page, which open then returns as a running
		// activity.
		row(people, R.id.tv_name_left, "bob").findViewById(R.id.iv_portrait_find_left).performClick();
		page = open(menu, PeoplePageActivity.class);
		waitUntil("the card (the visit counted)", () -> text(page.getWindow().getDecorView(), R.id.tv_visitorcount).equals("1"));
	}

	/**
	 * The page's decor view, so lookups reach views anywhere in its window and not only in the
	 * current tab's list.
	 */
	private View bar() {
		return page.getWindow().getDecorView();
	}

	@Test
	public void visitHeaderPostsPhotosAndInfo() throws Exception {
		store.addUserPlain("alice", "secret1").gold = 10;
		Store.User bob = store.addUserPlain("bob", "secret1");
		bob.country = "Canada";
		bob.stature = 180;
		bob.weight = 75;
		// born(30) yields 1 January of the year thirty years back, which the info tab shows as age
		// 30.
		bob.birthday = born(30);
		// A VIP level of 1 makes the VIP image on the page visible.
		store.setVip("bob", 1);
		store.addPhoto("bob", Store.png(0x336699, 8, 8), "");
		Store.Post post = store.addPost("bob", "mood", "", "hello from bob");
		openBobsPage();
		// Opening the page records one visit, made by alice.
		assertEquals("alice", store.visits.get(0).visitor);
		assertEquals("bob", text(bar(), R.id.title));
		assertEquals(View.VISIBLE, page.findViewById(R.id.isvip_imageview).getVisibility());

		ListView list = (ListView) page.findViewById(R.id.lists);
		// The posts tab uses this list view, and the photos tab below uses the same one; post rows
		// are found by their text.
		waitUntil("the posts", () -> row(list, R.id.content, "hello from bob") != null);
		row(list, R.id.content, "hello from bob").findViewById(R.id.zan_image).performClick();
		waitUntil("liked", () -> post.likes.contains("alice"));
		row(list, R.id.content, "hello from bob").findViewById(R.id.reply_image).performClick();
		// The reply button starts the input screen for a result; handing back RESULT_OK with a
		// "comment" extra makes the page send that text as a comment on the post.
		Intent input = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(InputActivity.class.getName(), input.getComponent().getClassName());
		shadowOf(page).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("comment", "hi bob"));
		waitUntil("commented", () -> post.comments.size() == 1 && post.comments.get(0).content.equals("hi bob"));
		row(list, R.id.content, "hello from bob").findViewById(R.id.trans_textview).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.language_buttons_wrapper)).getChildAt(3).performClick();
		// The dialog's fourth language button, child 3, asks for the translation; the expected
		// text is the post prefixed with "[ko]", both in the row's translation view and stored on
		// the post.
		waitUntil("translated", () -> row(list, R.id.tv_translate_content, "[ko] hello from bob") != null);
		assertEquals("[ko] hello from bob", post.transContent);

		page.findViewById(R.id.my_picture_frag).performClick();
		// The list is laid out again before looking for the photo view, since its rows exist only
		// after layout.
		waitUntil("the photos", () -> laidOut(list).findViewById(R.id.image1) != null);
		list.findViewById(R.id.image1).performClick();
		Intent album = nextStarted(page);
		// The album starts at index 0 of bob's photos, and its pager has one page for his single
		// photo.
		assertEquals(0, album.getIntExtra("image_index", -1));
		ImagePagerActivity pager = start(ImagePagerActivity.class, album);
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());

		page.findViewById(R.id.my_info_frag).performClick();
		assertEquals(page.getString(R.string.iamboy), text(bar(), R.id.my_gender));
		assertEquals("30", text(bar(), R.id.my_age));
		// Height and weight come out with cm and kg appended to the stored 180 and 75.
		assertEquals("180cm", text(bar(), R.id.my_height));
		assertEquals("75kg", text(bar(), R.id.my_weight));
		assertEquals("Canada", text(bar(), R.id.my_country));
	}

	@Test
	public void praiseFriendChatGiftAndUpgrade() throws Exception {
		store.addUserPlain("alice", "secret1");
		store.addUserPlain("bob", "secret1");
		store.praise("alice", "bob");
		openBobsPage();
		// bob starts praised in the store, so the page loads with the pressed heart; each tap
		// flips the picture at once and the store follows.
		waitUntil("shown praised", () -> picture(bar(), R.id.iv_click_zan) == R.drawable.other_click_zan_press);
		page.findViewById(R.id.iv_click_zan).performClick();
		assertEquals(R.drawable.other_click_zan_white, picture(bar(), R.id.iv_click_zan));
		waitUntil("praise taken back", () -> store.personPraise("alice", "bob") == null);
		page.findViewById(R.id.iv_click_zan).performClick();
		waitUntil("praised", () -> store.personPraise("alice", "bob") != null);

		// With bob's friend setting untouched, the tap makes them friends directly; a second tap
		// removes the friendship, each time with its own alert and icon.
		page.findViewById(R.id.iv_ismyfriends).performClick();
		waitUntil("friends", () -> store.areFriends("alice", "bob"));
		waitUntil("shown a friend", () -> picture(bar(), R.id.iv_ismyfriends) == R.drawable.other_myfriend_yes);
		assertEquals(page.getString(R.string.operate_success), lastAlert());
		page.findViewById(R.id.iv_ismyfriends).performClick();
		waitUntil("no longer friends", () -> !store.areFriends("alice", "bob"));
		waitUntil("shown not a friend", () -> picture(bar(), R.id.iv_ismyfriends) == R.drawable.other_myfriend_not);
		assertEquals(page.getString(R.string.delete_success), lastAlert());

		// a member who verifies requests: the request waits, the page says so
		store.user("bob").friendSetting = 1;
		page.findViewById(R.id.iv_ismyfriends).performClick();
		waitUntil("request", () -> store.request("alice", "bob") != null);
		waitUntil("told", () -> page.getString(R.string.wait4verify).equals(lastAlert()));
		assertFalse(store.areFriends("alice", "bob"));
		// The icon stays on not-a-friend while the request waits.
		assertEquals(R.drawable.other_myfriend_not, picture(bar(), R.id.iv_ismyfriends));

		page.findViewById(R.id.layout_chat).performClick();
		// Chat passes the name under "name", while gift and upgrade pass it under "peoplename".
		assertEquals("bob", open(page, TalkActivity.class).getIntent().getStringExtra("name"));
		page.findViewById(R.id.layout_gift).performClick();
		assertEquals("bob", open(page, ShopGiftActivity.class).getIntent().getStringExtra("peoplename"));
		page.findViewById(R.id.layout_upgrade).performClick();
		assertEquals("bob", open(page, UpgradeActivity.class).getIntent().getStringExtra("peoplename"));
	}

	/** Reasons go in box order, each followed by ";"; none checked sends nothing. */
	@Test
	public void reportSendsTheCheckedReasons() throws Exception {
		store.addUserPlain("alice", "secret1");
		store.addUserPlain("bob", "secret1");
		openBobsPage();
		page.findViewById(R.id.send_to_up).performClick();
		AgainstActivity report = open(page, AgainstActivity.class);
		report.findViewById(R.id.iv_ok_title).performClick();
		assertEquals(report.getString(R.string.content_notnull), lastAlert());
		// Checking box 4 before box 2 still yields reason 2 and then reason 4, each followed by
		// its ";".
		report.findViewById(R.id.checkbox4).performClick();
		report.findViewById(R.id.checkbox2).performClick();
		report.findViewById(R.id.iv_ok_title).performClick();
		report.findViewById(R.id.iv_ok_title).performClick(); // a second tap before the answer
		// Both taps reach the store, so two identical reports arrive, and the screen also
		// finishes.
		waitUntil("reported", () -> store.reports.size() == 2 && report.isFinishing());
		String reasons = report.getString(R.string.againstcontent2) + ";" + report.getString(R.string.againstcontent4) + ";";
		for (Store.Report r : store.reports) {
			assertEquals("bob", r.name);
			assertEquals(reasons, r.comment);
			// The content field joins the reporter's and the reported user's names with a fixed
			// text and an android suffix.
			assertEquals("alice举报了bob_android", r.content);
		}
		assertEquals(report.getString(R.string.operation_sucess), lastAlert());
	}
}
