package com.dalvotor.gagamatch.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.AppTestCase;
import com.dalvotor.gagamatch.chat.ChatService;
import com.dalvotor.gagamatch.chat.TalkActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.database.GagaDBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScratchT9Test extends AppTestCase {

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append('[').append(((TextView) v).getText()).append(']');
		if (v instanceof ListView) {
			ListView lv = (ListView) v;
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				sb.append("{");
				collect(lv.getAdapter().getView(i, null, lv), sb);
				sb.append("}");
			}
			return;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	@Test
	public void face() throws Exception {
		store.addUserPlain("alice", "123456");
		store.giveGold("alice", 25);
		signIn("alice", "123456");
		TalkActivity talk = start(TalkActivity.class, new Intent().putExtra("name", "bob").putExtra("headurl", "http://x/bob.png"));
		talk.findViewById(R.id.bt_toshop_chat).performClick();
		Intent i = nextStarted(talk);
		ShopFaceActivity shop = start(ShopFaceActivity.class, i);
		ListView lv = (ListView) shop.findViewById(R.id.lists);
		waitUntil("packs", () -> lv.getAdapter().getCount() > 2);
		System.out.println("SHOP " + texts(shop.getWindow().getDecorView()));
		View row = lv.getAdapter().getView(1, null, lv);
		row.findViewById(R.id.face_gold).performClick();
		waitUntil("bought", () -> store.user("alice").packages.size() == 1);
		System.out.println("gold " + store.gold("alice") + " prefs " + shop.getSharedPreferences("userinfo", 0).getAll());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
		System.out.println("ROW " + texts(row));
		java.io.File xml = new java.io.File(com.dalvotor.sys.common.Common.ROOT + "/gagaface/bear-face/bear-face.xml");
		waitUntil("xml", () -> xml.exists() && xml.length() > 0);
		waitUntil("img", () -> new java.io.File(com.dalvotor.sys.common.Common.ROOT + "/gagaface/bear-face/image.png").exists());
		TalkActivity t2 = start(TalkActivity.class, new Intent().putExtra("name", "bob").putExtra("headurl", "http://x/bob.png"));
		ViewGroup packs = (ViewGroup) t2.findViewById(R.id.face_content);
		System.out.println("packs " + packs.getChildCount());
		t2.findViewById(R.id.face_function).performClick();
		((ViewGroup) packs.getChildAt(1)).getChildAt(0).performClick();
		com.dalvotor.sys.view.face.FaceView bar = (com.dalvotor.sys.view.face.FaceView) t2.findViewById(R.id.face_line);
		android.support.v4.view.ViewPager fp = (android.support.v4.view.ViewPager) bar.getChildAt(0);
		System.out.println("face pages " + fp.getAdapter().getCount());
		fp.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		fp.layout(0, 0, 480, 400);
		android.widget.GridView grid = (android.widget.GridView) fp.findViewById(R.id.faces);
		System.out.println("grid " + grid.getAdapter().getCount());
		View row2 = lv.getAdapter().getView(3, null, lv);
		row2.performClick();
		Intent det = shadowOf(shop).getNextStartedActivityForResult().intent;
		FaceDetailsActivity d = start(FaceDetailsActivity.class, det);
		System.out.println("DET " + texts(d.getWindow().getDecorView()));
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) d.findViewById(R.id.parentLayout);
		System.out.println("pages " + pager.getAdapter().getCount() + " dots " + ((ViewGroup) d.findViewById(R.id.cursor_ll)).getChildCount());
		d.findViewById(R.id.face_details_gold).performClick();
		settle();
		System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " gold " + store.gold("alice") + " packs " + store.user("alice").packages);
		System.out.println("DET " + texts(d.getWindow().getDecorView()));
	}

	@Test
	public void upgrade() throws Exception {
		store.addUserPlain("alice", "123456");
		store.giveGold("alice", 25);
		signIn("alice", "123456");
		Intent main = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("main " + main);
		org.robolectric.android.controller.ActivityController<com.dalvotor.gagamatch.MenuActivity> mc = Robolectric.buildActivity(com.dalvotor.gagamatch.MenuActivity.class, main).setup();
		com.dalvotor.gagamatch.MenuActivity menu = mc.get();
		menu.findViewById(R.id.layout_me).performClick();
		settle();
		android.widget.ImageView vip = (android.widget.ImageView) menu.findViewById(R.id.my_vip_iv);
		System.out.println("vip icon " + shadowOf(vip.getDrawable()).getCreatedFromResId() + " platinum=" + R.drawable.platinum + " is=" + R.drawable.isplatinum);
		menu.findViewById(R.id.update_privileges).performClick();
		com.dalvotor.gagamatch.upgrade.UpgradeActivity up = start(com.dalvotor.gagamatch.upgrade.UpgradeActivity.class, nextStarted(menu));
		System.out.println("UP " + texts(up.getWindow().getDecorView()));
		up.findViewById(R.id.tv_buy_one).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("DIALOG " + texts(d.getWindow().getDecorView()));
		d.findViewById(R.id.ok).performClick();
		waitUntil("vip", () -> store.isMember(store.user("alice")));
		settle();
		System.out.println("gold " + store.gold("alice") + " local vip " + GagaApplication.getUser_2().getVip_Member() + " alert " + ShadowToast.getLatestToast());
		mc.pause().resume();
		settle();
		System.out.println("vip icon " + shadowOf(vip.getDrawable()).getCreatedFromResId() + " gold " + ((TextView) menu.findViewById(R.id.my_gold)).getText());
		up.findViewById(R.id.tv_buy_three).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		System.out.println("next " + shadowOf(up).getNextStartedActivity());
		up.findViewById(R.id.right_btn).performClick();
		Intent desc = shadowOf(up).getNextStartedActivity();
		System.out.println("next " + desc);
		Activity da = start(com.dalvotor.gagamatch.upgrade.MemberVipDescribeActivity.class, desc);
		System.out.println("DESC " + texts(da.getWindow().getDecorView()));
	}

	@Test
	public void picker() throws Exception {
		store.addUserPlain("alice", "123456");
		store.addUserPlain("bob", "123456");
		store.addUserPlain("carol", "123456");
		store.makeFriends("alice", "bob");
		store.makeFriends("alice", "carol");
		store.giveGold("alice", 300);
		signIn("alice", "123456");
		ShopActivity shop = start(ShopActivity.class, new Intent().putExtra("flagtype", "1"));
		settle();
		System.out.println("SHOP " + texts(shop.getWindow().getDecorView()));
		shop.findViewById(R.id.layout_vip_promote_other).performClick();
		Intent i = nextStarted(shop);
		System.out.println("next " + i + " giftid " + i.getStringExtra("giftid"));
		PersonsActivity p = start(PersonsActivity.class, i);
		ListView lv = (ListView) p.findViewById(R.id.contactslist);
		waitUntil("friends", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		System.out.println("PERSONS " + texts(p.getWindow().getDecorView()));
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.name_layout).performClick();
		System.out.println("result " + shadowOf(p).getResultCode() + " " + shadowOf(p).getResultIntent().getStringExtra("receiveUsername") + " fin " + p.isFinishing());
	}

	@Test
	public void gift() throws Exception {
		store.addUserPlain("bob", "123456");
		store.makeFriends("alice", "bob");
		store.addUserPlain("alice", "123456");
		store.giveGold("alice", 10);
		signIn("alice", "123456");
		System.out.println("local gold " + GagaApplication.getUser_2().getGold());
		TalkActivity talk = start(TalkActivity.class, new Intent().putExtra("name", "bob").putExtra("headurl", "http://x/bob.png"));
		talk.findViewById(R.id.shop_imageview).performClick();
		Intent i = nextStarted(talk);
		ShopGiftActivity shop = start(ShopGiftActivity.class, i);
		ListView lv = (ListView) shop.findViewById(R.id.lists);
		waitUntil("gifts", () -> lv.getAdapter().getCount() > 2);
		System.out.println("SHOP " + texts(shop.getWindow().getDecorView()));
		View row = lv.getAdapter().getView(2, null, lv);
		row.findViewById(R.id.layout_first).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("DIALOG " + texts(d.getWindow().getDecorView()));
		d.findViewById(R.id.ok).performClick();
		waitUntil("gift", () -> store.gifts.size() == 1);
		waitUntil("letter", () -> store.letters.size() == 1);
		settle();
		System.out.println("gold " + store.gold("alice") + " letter type " + store.letters.get(0).letterType + " content " + store.letters.get(0).content + " finished " + shop.isFinishing());
		Intent svc;
		while ((svc = shadowOf(shop).getNextStartedService()) != null && !"REPLY".equals(svc.getStringExtra("Type")))
			System.out.println("skip " + svc);
		System.out.println("svc " + svc);
		ChatService.listener = null;
		Robolectric.buildService(ChatService.class, svc).create().startCommand(0, 1);
		System.out.println("db " + GagaDBHelper.getInstance().getChatMessage("bob", 0, 5));
		TalkActivity talk2 = start(TalkActivity.class, new Intent().putExtra("name", "bob").putExtra("headurl", "http://x/bob.png"));
		settle();
		System.out.println("TALK " + texts(talk2.getWindow().getDecorView()));
		// short of gold
		ShopGiftActivity shop2 = start(ShopGiftActivity.class, i);
		ListView lv2 = (ListView) shop2.findViewById(R.id.lists);
		waitUntil("gifts", () -> lv2.getAdapter().getCount() > 2);
		lv2.getAdapter().getView(3, null, lv2).findViewById(R.id.layout_second).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		d = ShadowDialog.getLatestDialog();
		System.out.println("DIALOG2 " + texts(d.getWindow().getDecorView()));
		d.findViewById(R.id.ok).performClick();
		System.out.println("next " + shadowOf(shop2).getNextStartedActivity()+ " " + shadowOf(shop2).getNextStartedActivity());
		System.out.println("gold " + store.gold("alice") + " gifts " + store.gifts.size());
	}
}
