package com.dalvotor.gagamatch.shop;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.AppTestCase;
import com.dalvotor.gagamatch.chat.ChatService;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shop screens: a member with some gold signs in and shops from where the app opens the shop. */
abstract class ShopTestCase extends AppTestCase {

	@Before
	public void resetChat() {
		ChatService.listener = null;
	}

	protected void signInWithGold(String name, int gold) throws InterruptedException {
		if (store.user(name) == null)
			store.addUserPlain(name, "123456");
		store.giveGold(name, gold);
		signIn(name, "123456");
	}

	/** Starts the screen that the activity opened last; fails if it opened another one. */
	protected <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
		Intent next = nextStarted(from);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return start(screen, next);
	}

	/** Row i of a list (after its headers), made by its adapter. */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	protected static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The open confirm dialog's question; taps its OK button. */
	protected static String confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		String question = text(dialog.getWindow().getDecorView(), R.id.txt);
		dialog.findViewById(R.id.ok).performClick();
		return question;
	}

	/** The text of the last alert (Util.ShowAlert), or null. */
	protected static String lastAlert() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : text(toast.getView(), R.id.toast_hint);
	}
}
