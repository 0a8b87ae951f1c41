/*
 * Follows the notices screen opened from the chat tab's notices row. alice gets eight notices,
 * each with a LinkKey; the list loads five per page, newest first, with a header at position 0 and
 * a footer that loads more at the end. clickOn taps the content view of a row and returns the
 * class name of the screen that tap started, or null when none.
 */
package com.dalvotor.gagamatch.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.gagamatch.me.GiftActivity;
import com.dalvotor.gagamatch.me.UserinfoActivity;
import com.dalvotor.gagamatch.me.setting.DetectedVersionActivity;
import com.dalvotor.gagamatch.upgrade.UpgradeActivity;

import org.junit.Test;

/** Notices: a paged list, newest first, read once shown; a notice's LinkKey opens its screen. */
public class AssistantActivityTest extends ChatTestCase {

	/**
	 * Positions are raw adapter positions, so position 1 is the first notice after the header.
	 */
	private String clickOn(AssistantActivity notices, ListView list, int position) {
		list.getAdapter().getView(position, null, list).findViewById(R.id.assistant_item_tv_content).performClick();
		android.content.Intent next = shadowOf(notices).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void pagesNoticesAndFollowsTheirLinks() throws Exception {
		signInAlice();
		// Notice i gets links[i]; notices 5 to 7 have an empty key.
		String[] links = { "Other", "Download", "Improve", "gift", "Upgrade", "", "", "" };
		for (int i = 0; i < links.length; i++)
			store.addNotice("alice", "notice " + i, links[i]);
		MenuActivity menu = mainScreen();
		menu.findViewById(R.id.chat_assistant_fl).performClick();
		// The new-notice marker hides as soon as the row is tapped, before the notices screen
		// opens.
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.chat_assistant_tv_new).getVisibility());
		AssistantActivity notices = start(AssistantActivity.class, nextStarted(menu));
		ListView list = (ListView) notices.findViewById(R.id.assistant_lv);
		waitUntil("first page", () -> list.getAdapter().getCount() == 5 + 2); // + header and footer
		assertEquals("notice 7", text(list.getAdapter().getView(1, null, list), R.id.assistant_item_tv_content));
		assertEquals(notices.getString(R.string.today), text(list.getAdapter().getView(1, null, list), R.id.assistant_item_tv_time));
		// Showing the first page marks its notices read in the store; notice 7 is the newest.
		assertTrue(store.notices.get(7).read);

		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // the footer: more
		// All eight notices plus header and footer: the second page adds the last three.
		waitUntil("second page", () -> list.getAdapter().getCount() == 8 + 2);
		assertEquals("notice 0", text(list.getAdapter().getView(8, null, list), R.id.assistant_item_tv_content));

		// Newest first, position k holds notice 8 - k: position 4 is notice 4 with Upgrade, 5 is
		// notice 3 with gift, 6 is notice 2 with Improve, 7 is notice 1 with Download, and 8 is
		// notice 0 with Other, which opens nothing.
		assertEquals(UpgradeActivity.class.getName(), clickOn(notices, list, 4));
		assertEquals(GiftActivity.class.getName(), clickOn(notices, list, 5));
		assertEquals(UserinfoActivity.class.getName(), clickOn(notices, list, 6));
		assertEquals(DetectedVersionActivity.class.getName(), clickOn(notices, list, 7));
		assertNull(clickOn(notices, list, 8));
	}
}
