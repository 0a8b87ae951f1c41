package com.dalvotor.gagamatch.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.AppTestCase;
import com.dalvotor.gagamatch.MenuActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class T7ScratchTest extends AppTestCase {

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append('[').append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 1080, 1920);
	}

	@Test
	public void feed() throws Exception {
		store.addUserPlain("bob", "pw");
		signIn("alice", "123456");
		for (int i = 0; i < 7; i++) store.addPost("bob", "mood", "", "post " + i + " [smile]");
		Store.Post p = store.posts.get(6);
		store.like("bob", p);
		Store.Comment c = store.addComment("bob", p, "", "first");
		store.addComment("alice", p, c.id, "answer");
		p.images.add(store.putImage(Store.png(0xff0000, 20, 20)));
		MenuActivity a = start(MenuActivity.class);
		a.findViewById(R.id.layout_news).performClick();
		waitUntil("tab", () -> a.findViewById(R.id.lists) != null);
		ListView list = (ListView) a.findViewById(R.id.lists);
		waitUntil("feed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 4);
		layout(list);
		System.out.println("FEED count=" + list.getAdapter().getCount() + " " + texts(list));
		// load more: footer
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		waitUntil("page 2", () -> list.getAdapter().getCount() == 9);
		layout(list);
		System.out.println("PAGE2 " + texts(list));
		store.addPost("bob", "mood", "", "fresh");
		list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 100, 0));
		list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 0, 400, 0));
		layout(list);
		list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 400, 0));
		waitUntil("refresh", () -> ((NewsObj) list.getAdapter().getItem(1)).getNewsContent().equals("fresh"));
		System.out.println("REFRESH count=" + list.getAdapter().getCount());
		// like post 6 (row 2)
		layout(list);
		View row = rowOf(list, "post 6");
		row.findViewById(R.id.zan_image).performClick();
		waitUntil("liked", () -> p.likes.contains("alice"));
		layout(list);
		row = rowOf(list, "post 6");
		System.out.println("LIKED selected=" + row.findViewById(R.id.zan_image).isSelected() + " likes=" + p.likes + " " + texts(row));
		row.findViewById(R.id.zan_image).performClick();
		waitUntil("unliked", () -> !p.likes.contains("alice"));
		layout(list);
		row = rowOf(list, "post 6");
		System.out.println("UNLIKED selected=" + row.findViewById(R.id.zan_image).isSelected() + " likes=" + p.likes);
		// comment
		row.findViewById(R.id.reply_image).performClick();
		Intent in = shadowOf(a).getNextStartedActivityForResult().intent;
		System.out.println("INPUT intent " + in.getExtras());
		InputActivity ia = start(InputActivity.class, in);
		ia.findViewById(R.id.face_function).performClick();
		settle();
		System.out.println("INPUT face vis=" + ia.findViewById(R.id.face_line).getVisibility());
		((EditText) ia.findViewById(R.id.edit)).setText("my comment");
		ia.findViewById(R.id.submit).performClick();
		shadowOf(a).receiveResult(in, Activity.RESULT_OK, shadowOf(ia).getResultIntent());
		waitUntil("comment", () -> p.comments.size() == 3);
		layout(list);
		row = rowOf(list, "post 6");
		System.out.println("COMMENTED " + texts(row));
		// translate: no gold
		row.findViewById(R.id.trans_textview).performClick();
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.view.ViewGroup) d.findViewById(R.id.language_buttons_wrapper)).getChildAt(2).performClick();
		waitUntil("short alert", () -> ShadowToast.getLatestToast() != null);
		settle();
		System.out.println("SHORT toast=" + toast() + " trans=" + store.translations.size());
		store.giveGold("alice", 10);
		row.findViewById(R.id.trans_textview).performClick();
		d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.view.ViewGroup) d.findViewById(R.id.language_buttons_wrapper)).getChildAt(2).performClick();
		waitUntil("translated", () -> p.transContent.length() > 0);
		settle();
		layout(list);
		row = rowOf(list, "post 6");
		System.out.println("TRANS toast=" + toast() + " gold=" + store.gold("alice") + " " + texts(row));
		// comment translate: long press first comment
		android.view.ViewGroup replies = (android.view.ViewGroup) row.findViewById(R.id.reply_layout);
		((android.view.ViewGroup) replies.getChildAt(0)).getChildAt(0).performLongClick();
		d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.view.ViewGroup) d.findViewById(R.id.language_buttons_wrapper)).getChildAt(2).performClick();
		waitUntil("comment translated", () -> c.transContent.length() > 0);
		settle();
		layout(list);
		row = rowOf(list, "post 6");
		System.out.println("CTRANS " + texts(row));
		// reply to the comment: tap on the comment's text span
		// picture
		row.findViewById(R.id.imagecontent).performClick();
		Intent pic = shadowOf(a).getNextStartedActivity();
		System.out.println("PIC " + pic.getExtras() + " vis=" + row.findViewById(R.id.imagecontent).getVisibility());
		LoadPicActivity lp = start(LoadPicActivity.class, pic);
		waitUntil("pic shown", () -> ((android.widget.ImageView) lp.findViewById(R.id.photo)).getDrawable() != null);
		lp.findViewById(R.id.rightimg_btn).performClick();
		lp.findViewById(R.id.download_imageview).performClick();
		waitUntil("saved", () -> toast() != null && !toast().startsWith("[en]"));
		System.out.println("SAVE toast=" + toast());
	}

	@Test
	public void mood() throws Exception {
		signIn("alice", "123456");
		MenuActivity a = start(MenuActivity.class);
		a.findViewById(R.id.layout_news).performClick();
		waitUntil("tab", () -> a.findViewById(R.id.lists) != null);
		ListView list = (ListView) a.findViewById(R.id.lists);
		waitUntil("feed", () -> list.getAdapter() != null);
		settle();
		a.findViewById(R.id.layout_me).performClick();
		waitUntil("me", () -> a.findViewById(R.id.zan_layout) != null);
		a.findViewById(R.id.zan_layout).performClick();
		Intent pi = shadowOf(a).getNextStartedActivity();
		com.dalvotor.gagamatch.me.PraiseActivity pa = start(com.dalvotor.gagamatch.me.PraiseActivity.class, pi);
		pa.findViewById(R.id.send_mood).performClick();
		Intent wi = shadowOf(pa).getNextStartedActivity();
		com.dalvotor.gagamatch.writemood.WriteModeActivity w = start(com.dalvotor.gagamatch.writemood.WriteModeActivity.class, wi);
		System.out.println("WRITE " + texts(w.getWindow().getDecorView()));
		EditText et = (EditText) w.findViewById(R.id.content_edittext);
		et.setText("hello [face01]");
		System.out.println("COUNT " + ((TextView) w.findViewById(R.id.text_count_textview)).getText());
		// picture via gallery
		w.findViewById(R.id.choose_pic).performClick();
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		d.findViewById(R.id.pick_photo_button).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult fr = shadowOf(w).getNextStartedActivityForResult();
		System.out.println("PICK " + fr.intent + " " + fr.requestCode);
		java.io.File pic = new java.io.File(w.getExternalCacheDir(), "pick.png");
		java.nio.file.Files.write(pic.toPath(), Store.png(0x33cc66, 64, 48));
		shadowOf(w).receiveResult(fr.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(pic)));
		System.out.println("LOADPIC vis " + w.findViewById(R.id.load_pic).getVisibility());
		// translation
		w.findViewById(R.id.translate_imagebutton).performClick();
		d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		System.out.println("TDLG " + d.getClass());
		store.giveGold("alice", 10);
		d.findViewById(R.id.ying).performClick();
		java.lang.reflect.Field ft = com.dalvotor.gagamatch.writemood.WriteModeActivity.class.getDeclaredField("isTranslate"); ft.setAccessible(true);
		waitUntil("translate allowed", () -> { try { return ft.getBoolean(w); } catch (Exception e) { return false; } });
		w.findViewById(R.id.send).performClick();
		waitUntil("finished", () -> w.isFinishing());
		settle();
		for (Store.Post p : store.posts) System.out.println("POST " + p.content + " images=" + p.images + " trans=" + p.transContent);
		System.out.println("TRANSLATIONS " + store.translations.size() + " gold " + store.gold("alice") + " toast=" + toast());
		layout(list);
		System.out.println("FEED " + texts(list));
	}

	@Test
	public void draft() throws Exception {
		signIn("alice", "123456");
		MenuActivity a = start(MenuActivity.class);
		a.findViewById(R.id.layout_news).performClick();
		waitUntil("tab", () -> a.findViewById(R.id.lists) != null);
		ListView list = (ListView) a.findViewById(R.id.lists);
		waitUntil("feed", () -> list.getAdapter() != null);
		settle();
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) a.getSystemService("connectivity");
		android.net.NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		for (String text : new String[] { "gone soon", "try again" }) {
			com.dalvotor.gagamatch.writemood.WriteModeActivity w = start(com.dalvotor.gagamatch.writemood.WriteModeActivity.class, new Intent());
			((EditText) w.findViewById(R.id.content_edittext)).setText(text);
			w.findViewById(R.id.send).performClick();
			waitUntil("finished", () -> w.isFinishing());
			layout(list);
			System.out.println("DRAFT " + texts(list) + " toast=" + toast());
			View row = rowOf(list, text);
			System.out.println("ROW del=" + row.findViewById(R.id.new_image_delete).getVisibility() + " resend=" + row.findViewById(R.id.new_image_resend).getVisibility()+ " zan=" + row.findViewById(R.id.zan_image).getVisibility());
			if (text.startsWith("gone")) {
				row.findViewById(R.id.new_image_delete).performClick();
				layout(list);
				System.out.println("DELETED " + texts(list));
			}
		}
		shadowOf(cm).setActiveNetworkInfo(net);
		layout(list);
		rowOf(list, "try again").findViewById(R.id.new_image_resend).performClick();
		waitUntil("posted", () -> store.posts.size() == 1);
		settle();
		layout(list);
		System.out.println("RESENT type=" + store.posts.get(0).type + " title='" + store.posts.get(0).title + "' " + texts(list) + " toast=" + toast());
	}

	@Test
	public void notices() throws Exception {
		store.addUserPlain("bob", "pw");
		signIn("alice", "123456");
		Store.Post mine = store.addPost("alice", "mood", "", "my day");
		store.like("bob", mine);
		store.addComment("bob", mine, "", "nice day");
		for (int i = 0; i < 10; i++) store.addComment("bob", store.addPost("alice", "mood", "", "old " + i), "", "c" + i);
		MenuActivity a = start(MenuActivity.class);
		a.findViewById(R.id.layout_me).performClick();
		waitUntil("me", () -> a.findViewById(R.id.message) != null);
		a.findViewById(R.id.message).performClick();
		Intent si = shadowOf(a).getNextStartedActivity();
		com.dalvotor.sys.push.SystemMessageActivity sm = start(com.dalvotor.sys.push.SystemMessageActivity.class, si);
		ListView lv = (ListView) sm.findViewById(R.id.message_lv);
		waitUntil("notices", () -> lv.getAdapter().getCount() > 2);
		layout(lv);
		System.out.println("NOTICES count=" + lv.getAdapter().getCount() + " " + texts(lv));
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		waitUntil("page2", () -> lv.getAdapter().getCount() > 12);
		System.out.println("NOTICES2 count=" + lv.getAdapter().getCount());
		// tap the newest (comment from bob on "my day"? newest is c9)
		shadowOf(lv).performItemClick(1);
		Intent di = shadowOf(sm).getNextStartedActivity();
		System.out.println("DETAIL intent " + di.getExtras());
		// long press delete row 1
		int before = store.infos.size();
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		d.findViewById(R.id.ok).performClick();
		waitUntil("deleted", () -> store.infos.size() == before - 1);
		settle();
		System.out.println("DELETED count=" + lv.getAdapter().getCount() + " toast=" + toast());
		// open detail for "my day" like
		Intent di2 = new Intent().putExtra("id", mine.newId).putExtra("replyName", "bob");
		com.dalvotor.sys.push.SystemMessageDetailActivity det = start(com.dalvotor.sys.push.SystemMessageDetailActivity.class, di2);
		ListView dl = (ListView) det.findViewById(R.id.lists);
		waitUntil("detail", () -> dl.getAdapter().getCount() > 2);
		settle();
		layout(dl);
		System.out.println("DETAIL " + texts(dl));
		org.robolectric.shadows.ShadowActivity.IntentForResult ir = shadowOf(det).getNextStartedActivityForResult();
		System.out.println("DETAIL input " + ir.intent.getExtras());
		shadowOf(det).receiveResult(ir.intent, Activity.RESULT_OK, new Intent().putExtra("comment", "thanks"));
		waitUntil("reply", () -> mine.comments.size() == 2);
		System.out.println("REPLY pid=" + mine.comments.get(1).pid + " first=" + mine.comments.get(0).id);
		layout(dl);
		View row = dl.getChildAt(1);
		row.findViewById(R.id.zan_image).performClick();
		waitUntil("liked", () -> mine.likes.contains("alice"));
		layout(dl);
		System.out.println("DETAIL2 " + texts(dl));
	}

	@Test
	public void viewer() throws Exception {
		signIn("alice", "123456");
		Store.Post p = store.addPost("alice", "mood", "", "pic");
		p.images.add(store.putImage(Store.png(0xff0000, 200, 100)));
		MenuActivity a = start(MenuActivity.class);
		a.findViewById(R.id.layout_news).performClick();
		waitUntil("tab", () -> a.findViewById(R.id.lists) != null);
		ListView list = (ListView) a.findViewById(R.id.lists);
		waitUntil("feed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		layout(list);
		rowOf(list, "pic").findViewById(R.id.imagecontent).performClick();
		Intent pic = shadowOf(a).getNextStartedActivity();
		LoadPicActivity lp = start(LoadPicActivity.class, pic);
		android.widget.ImageView photo = (android.widget.ImageView) lp.findViewById(R.id.photo);
		waitUntil("pic shown", () -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() == 200);
		layout(lp.getWindow().getDecorView());
		java.lang.reflect.Field fa = LoadPicActivity.class.getDeclaredField("mPhotoViewAttacher"); fa.setAccessible(true);
		uk.co.senab.photoview.PhotoViewAttacher att = (uk.co.senab.photoview.PhotoViewAttacher) fa.get(lp);
		System.out.println("T " + System.currentTimeMillis() + " SCALE0 " + att.getScale() + " size " + photo.getWidth());
		long t = android.os.SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 300, 300, 0));
		photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, 1, 300, 300, 0));
		photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t + 100, t + 100, 0, 300, 300, 0));
		photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t + 100, t + 150, 1, 300, 300, 0));
		org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		System.out.println("SCALE1 " + att.getScale() + " finishing=" + lp.isFinishing());
		lp.findViewById(R.id.rightimg_btn).performClick();
		lp.findViewById(R.id.download_imageview).performClick();
		waitUntil("saved", () -> toast() != null && (toast().startsWith("Saved") || toast().contains("ail")));
		System.out.println("T " + System.currentTimeMillis() + " SAVE toast=" + toast() + " dir=" + com.dalvotor.sys.GagaApplication.imageDir + " files=" + java.util.Arrays.toString(new java.io.File(android.os.Environment.getExternalStorageDirectory() + com.dalvotor.sys.GagaApplication.imageDir).list()));
	}

	static String toast() {
		android.widget.Toast t = ShadowToast.getLatestToast();
		if (t == null) return null;
		if (t.getView() != null) { View tv = t.getView().findViewById(R.id.toast_hint); if (tv != null) return ((TextView) tv).getText().toString(); }
		return ShadowToast.getTextOfLatestToast();
	}

	View rowOf(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View c = list.getChildAt(i).findViewById(R.id.content);
			if (c instanceof TextView && ((TextView) c).getText().toString().startsWith(text))
				return list.getChildAt(i);
		}
		return null;
	}
}
