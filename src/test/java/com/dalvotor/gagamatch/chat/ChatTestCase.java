package com.dalvotor.gagamatch.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.AppTestCase;
import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.sys.common.Common;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stubserver.Store;

/** Chat screens: alice signs in (her ChatService runs as the app started it) and chats with bob. */
public abstract class ChatTestCase extends AppTestCase {

	protected ServiceController<ChatService> chatService;

	@Before
	public void resetChat() {
		ChatService.listener = null;
		TalkAdapter.currentAudioPlayer = null;
		Common.Chat_Unread = 0;
		Common.Friend_Unread = 0;
		Common.COMEIN = false;
	}

	@After
	public void stopChat() {
		if (chatService != null)
			chatService.destroy();
		Common.Chat_Unread = 0;
		Common.Friend_Unread = 0;
	}

	/** alice logs in; the chat service that the login started runs from then on. */
	protected void signInAlice() throws InterruptedException {
		store.addUserPlain("bob", "123456");
		signIn("alice", "123456");
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ChatService.class.getName(), started.getComponent().getClassName());
		chatService = Robolectric.buildService(ChatService.class, started).create().startCommand(0, 1);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the main screen the login opened
	}

	/** Letters to alice sent before now, a minute apart, in this order. */
	protected void lettersToAlice(String from, String... contents) {
		for (int i = 0; i < contents.length; i++) {
			store.clockOffset = (i - contents.length) * 60000L;
			store.sendLetter(from, "alice", contents[i]);
		}
		store.clockOffset = 0;
	}

	/** The next round of the chat service's receiving, until the server has delivered all of alice's letters. */
	protected void receive() throws InterruptedException {
		waitUntil("letters delivered", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(ChatService.RECEIVE_DELAY, TimeUnit.MILLISECONDS);
			synchronized (store) {
				for (Store.Letter l : store.letters)
					if (l.receiver.equals("alice") && !l.delivered)
						return false;
				return true;
			}
		});
		settle();
	}

	/** Runs a service start that a screen asked for (e.g. ChatService with a Type). */
	protected void runStartedService() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(ChatService.class, started).create().startCommand(0, 2);
	}

	protected ActivityController<MenuActivity> mainController;

	/** The main screen on the chat tab. */
	protected MenuActivity mainScreen() throws InterruptedException {
		mainController = Robolectric.buildActivity(MenuActivity.class).setup();
		settle();
		return mainController.get();
	}

	/** The main screen comes back to the front (after another screen closed). */
	protected void backToMainScreen() throws InterruptedException {
		mainController.pause().resume();
		settle();
	}

	/** From the chat tab, taps the conversation with that partner and opens it. */
	protected TalkActivity openTalk(MenuActivity menu, String partner) throws InterruptedException {
		ListView list = (ListView) menu.findViewById(R.id.chatlist);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (partner.equals(text(row, R.id.name))) {
				list.performItemClick(row, i, i);
				return start(TalkActivity.class, nextStarted(menu));
			}
		}
		throw new AssertionError("no conversation with " + partner);
	}
}
