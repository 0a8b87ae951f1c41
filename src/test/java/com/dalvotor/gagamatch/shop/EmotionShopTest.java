/*
 * Opens the emotion shop from a conversation and checks the package list, buying from the list and
 * from a package's details, and the gold check. faceShop signs a member in with a given amount of
 * gold and waits until the list has one row per package in the store. bought waits until the app's
 * preferences record the purchase, then lets the download finish. Each test starts with no
 * downloaded faces, so the files and tabs it checks come from its own purchase.
 */
package com.dalvotor.gagamatch.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.chat.TalkActivity;
import com.dalvotor.gagamatch.me.RechargeActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;

/** The emotion shop from a conversation: packages with price or "owned", buying one, its details. */
public class EmotionShopTest extends ShopTestCase {

	@Before
	public void noFacesDownloaded() {
		// Bought packages are downloaded under this folder, as the file checks in the tests show.
		delete(new File(Common.ROOT + "/gagaface"));
	}

	/**
	 * Deletes a file or a whole folder tree. listFiles gives null for a file or a missing path,
	 * which ends the recursion, and each folder is emptied first because File.delete does not
	 * remove a folder that still has content.
	 */
	private static void delete(File file) {
		File[] inside = file.listFiles();
		if (inside != null)
			for (File f : inside)
				delete(f);
		file.delete();
	}

	private TalkActivity conversation() {
		return start(TalkActivity.class, new Intent().putExtra("name", "bob").putExtra("headurl", ""));
	}

	/** alice with that gold opens the emotion shop from her conversation with bob. */
	private ShopFaceActivity faceShop(int gold) throws Exception {
		store.addUserPlain("bob", "123456");
		signInWithGold("alice", gold);
		TalkActivity talk = conversation();
		talk.findViewById(R.id.bt_toshop_chat).performClick();
		ShopFaceActivity shop = open(talk, ShopFaceActivity.class);
		ListView list = (ListView) shop.findViewById(R.id.lists);
		waitUntil("the packages", () -> rows(list) == store.packs.size());
		return shop;
	}

	/** Waits for the app to take the package as bought, then lets its download progress run to the end. */
	private void bought(Activity screen, String pack) throws InterruptedException {
		waitUntil("bought", () -> screen.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("gagaface", "").endsWith("-" + pack));
		// Six seconds of main-looper time let the download progress posted to it run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	@Test
	public void aBoughtPackageShowsItsFacesInTheConversation() throws Exception {
		store.addUserPlain("alice", "123456").packages.add("rabbit");
		ShopFaceActivity shop = faceShop(25);
		ListView list = (ListView) shop.findViewById(R.id.lists);
		View bear = row(list, 0);
		assertEquals("Bear 10", text(bear, R.id.face_name) + " " + text(bear, R.id.face_gold));
		// Row 2 is the package the member already owns, so it shows as owned instead of a price.
		assertEquals(shop.getString(R.string.have_buy), text(row(list, 2), R.id.face_gold));

		bear.findViewById(R.id.face_gold).performClick();
		bought(shop, "bear");
		// The bear costs 10, so 25 gold becomes 15.
		assertEquals(15, store.gold("alice"));
		assertEquals(shop.getString(R.string.have_buy), text(bear, R.id.face_gold));
		File faces = new File(Common.ROOT + "/gagaface/bear-face/bear-face.xml");
		waitUntil("the package downloaded", () -> faces.length() > 0);

		// the conversation's face panel has the package's tab with its 8 faces
		TalkActivity talk = conversation();
		ViewGroup tabs = (ViewGroup) talk.findViewById(R.id.face_content);
		assertEquals(2, tabs.getChildCount());
		talk.findViewById(R.id.face_function).performClick();
		((ViewGroup) tabs.getChildAt(1)).getChildAt(0).performClick();
		View pager = ((ViewGroup) talk.findViewById(R.id.face_line)).getChildAt(0);
		// Nothing lays out the window here, so the pager is measured and laid out at a fixed 480
		// by 400 so that its first page and that page's grid exist.
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 480, 400);
		assertEquals(8, ((GridView) pager.findViewById(R.id.faces)).getAdapter().getCount());
	}

	@Test
	public void detailsShowPagesOfEightAndSellThePackage() throws Exception {
		// The added package becomes row 3 of the list.
		store.addPack("owl", "Owl", 5, 0x806040, 19);
		ShopFaceActivity shop = faceShop(25);
		ListView list = (ListView) shop.findViewById(R.id.lists);
		row(list, 3).performClick();
		// The shop asks for the details screen with a result, and the test starts that screen
		// itself from the same intent.
		Intent asked = shadowOf(shop).getNextStartedActivityForResult().intent;
		FaceDetailsActivity details = start(FaceDetailsActivity.class, asked);
		assertEquals("Owl", text(details.getWindow().getDecorView(), R.id.face_details_name));
		// The pager has three pages of eight faces, and the cursor row has one mark per page.
		assertEquals(3, ((ViewPager) details.findViewById(R.id.parentLayout)).getAdapter().getCount());
		assertEquals(3, ((ViewGroup) details.findViewById(R.id.cursor_ll)).getChildCount());

		details.findViewById(R.id.face_details_gold).performClick();
		bought(details, "owl");
		// Buying here takes 5 gold from 25.
		assertEquals(20, store.gold("alice"));
		assertEquals(shop.getString(R.string.have_buy), text(details.getWindow().getDecorView(), R.id.face_details_gold));
		waitUntil("the package downloaded", () -> new File(Common.ROOT + "/gagaface/owl-face/owl-face.xml").length() > 0);

		// back in the shop the list is reloaded and shows the package owned
		details.findViewById(R.id.back).performClick();
		// The result is handed back by hand because the details screen was started separately from
		// the shop.
		shadowOf(shop).receiveResult(asked, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
		waitUntil("the list reloaded", () -> shop.getString(R.string.have_buy).equals(text(row(list, 3), R.id.face_gold)));
	}

	@Test
	public void goldIsCheckedBeforeAPackage() throws Exception {
		ShopFaceActivity shop = faceShop(5);
		ListView list = (ListView) shop.findViewById(R.id.lists);
		View bear = row(list, 0);
		bear.findViewById(R.id.face_gold).performClick();
		// 5 gold is less than the bear's 10, so the app says so, starts the recharge screen and
		// buys nothing.
		assertEquals(shop.getString(R.string.notenough), lastAlert());
		assertEquals(RechargeActivity.class.getName(), nextStarted(shop).getComponent().getClassName());
		settle();
		assertTrue(store.user("alice").packages.isEmpty());
		assertTrue(bear.findViewById(R.id.face_gold).isClickable());

		// recharged: the same price button buys now
		store.giveGold("alice", 20);
		// Both the server and the app's own user need the new gold, because the list button checks
		// the app's value before anything is sent.
		GagaApplication.getUser_2().setGold(25);
		bear.findViewById(R.id.face_gold).performClick();
		bought(shop, "bear");

		// the details screen leaves the check to the server, which refuses: nothing is bought
		row(list, 2).performClick();
		FaceDetailsActivity details = start(FaceDetailsActivity.class, shadowOf(shop).getNextStartedActivityForResult().intent);
		details.findViewById(R.id.face_details_gold).performClick();
		// The refusal alert is entry 11 of the status texts; gold, owned packages and the saved
		// purchases all stay unchanged.
		waitUntil("the refusal", () -> details.getResources().getStringArray(R.array.status)[11].equals(lastAlert()));
		settle();
		assertEquals("30", text(details.getWindow().getDecorView(), R.id.face_details_gold));
		assertEquals(15, store.gold("alice"));
		assertFalse(store.user("alice").packages.contains("rabbit"));
		assertFalse(details.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("gagaface", "").contains("rabbit"));
	}
}
