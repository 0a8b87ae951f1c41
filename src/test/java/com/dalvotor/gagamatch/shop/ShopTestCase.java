package com.dalvotor.gagamatch.shop;

import android.app.Dialog;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.AppTestCase;
import com.dalvotor.gagamatch.chat.ChatService;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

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

	/** The open confirm dialog's question; taps its OK button. */
	protected static String confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		String question = text(dialog.getWindow().getDecorView(), R.id.txt);
		dialog.findViewById(R.id.ok).performClick();
		return question;
	}
}
