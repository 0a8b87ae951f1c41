package com.dalvotor.gagamatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.chat.ChatFragmet;
import com.dalvotor.gagamatch.chat.ContactsActivity;
import com.dalvotor.gagamatch.find.FindFragment;
import com.dalvotor.gagamatch.find.SearchFriendsActivity;
import com.dalvotor.gagamatch.me.MyFragment;
import com.dalvotor.gagamatch.news.NewsFragment;
import com.dalvotor.gagamatch.user.User;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.database.GagaDBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The main screen: four tabs with their fragments, title buttons and unread badges. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = new StubServer();
		server.start(0);
		Common.GAGAURL = server.baseUrl();
		GagaDBHelper.instance = null;
		server.store().addUserPlain("dora", "secret1");
		User user = new User();
		user.setUserName("dora");
		GagaApplication.setUser(user);
		GagaApplication.setUserName("dora");
		GagaApplication.setZK(server.store().key("dora"));
	}

	@After
	public void tearDown() {
		Common.Chat_Unread = 0;
		Common.Friend_Unread = 0;
		Common.Vistor_Unread = 0;
		server.stop();
		GagaDBHelper.instance = null;
	}

	private void settle(long millis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Fragment[] tabs(MenuActivity activity) throws Exception {
		java.lang.reflect.Field field = MenuActivity.class.getDeclaredField("fragments");
		field.setAccessible(true);
		return (Fragment[]) field.get(activity);
	}

	private Fragment shown(MenuActivity activity) throws Exception {
		Fragment found = null;
		for (Fragment f : tabs(activity)) {
			if (f != null && f.isAdded() && !f.isHidden()) {
				assertTrue("one tab at a time", found == null);
				found = f;
			}
		}
		return found;
	}

	@Test
	public void tabsShowTheirFragmentsAndTitles() throws Exception {
		MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		settle(300);
		TextView title = (TextView) activity.findViewById(R.id.title);
		assertEquals(MenuActivity.TAB_CHAT, activity.getCurrentTab());
		assertTrue(shown(activity) instanceof ChatFragmet);
		assertEquals(activity.getString(R.string.chat), title.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.friends_btn).getVisibility());

		activity.findViewById(R.id.layout_find).performClick();
		settle(300);
		assertTrue(shown(activity) instanceof FindFragment);
		assertEquals(activity.getString(R.string.find), title.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.search_btn).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.friends_btn).getVisibility());

		activity.findViewById(R.id.layout_news).performClick();
		settle(300);
		assertTrue(shown(activity) instanceof NewsFragment);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.news_add).getVisibility());

		activity.findViewById(R.id.layout_me).performClick();
		settle(300);
		assertTrue(shown(activity) instanceof MyFragment);

		// back to a tab made before: the same fragment comes back
		activity.findViewById(R.id.layout_find).performClick();
		settle(100);
		assertTrue(shown(activity) instanceof FindFragment);
		Fragment find = tabs(activity)[MenuActivity.TAB_FIND];
		activity.findViewById(R.id.layout_chat).performClick();
		activity.findViewById(R.id.layout_find).performClick();
		settle(100);
		assertTrue(find == shown(activity));
	}

	@Test
	public void titleButtonsOpenTheirScreens() throws Exception {
		MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		settle(200);
		activity.findViewById(R.id.friends_btn).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(ContactsActivity.class.getName(), next.getComponent().getClassName());

		activity.findViewById(R.id.layout_find).performClick();
		settle(200);
		activity.findViewById(R.id.search_btn).performClick();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchFriendsActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void badgesShowUnreadCounts() throws Exception {
		Common.Friend_Unread = 3;
		Common.Vistor_Unread = 120;
		MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		settle(200);
		TextView meBadge = (TextView) activity.findViewById(R.id.tv_me_new_msg);
		assertEquals(View.VISIBLE, meBadge.getVisibility());
		assertEquals("99+", meBadge.getText().toString());
		TextView friends = (TextView) activity.findViewById(R.id.title_friends_notice);
		assertEquals(View.VISIBLE, friends.getVisibility());
		assertEquals("3", friends.getText().toString());
	}

	@Test
	public void chatExtraSelectsChatTab() throws Exception {
		MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		activity.findViewById(R.id.layout_me).performClick();
		settle(100);
		Intent intent = new Intent(activity, MenuActivity.class);
		intent.putExtra("chat", "1");
		activity.onNewIntent(intent);
		assertEquals(MenuActivity.TAB_CHAT, activity.getCurrentTab());
	}
}
