/*
 * Tests the activities screen reached from the Me page. One running activity and one ended
 * activity are stored, and the screen clears the unread activity counter, lists the ended one
 * first and lets only the running one open its web page.
 */
package com.dalvotor.gagamatch.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.common.Common;

import org.junit.Test;

public class ActivitiesTest extends MeTestCase {

	@Test
	public void aRunningActivityOpensItsPageAndAnEndedOneSaysSo() throws Exception {
		// A day in milliseconds: the running activity spans yesterday to tomorrow, and the ended
		// one spans nine days ago to yesterday.
		long day = 86400000L;
		store.addActivity("Spring festival", "Send a rose", "http://127.0.0.1/spring.html", store.now() - day, store.now() + day);
		store.addActivity("Old contest", "Closed", "http://127.0.0.1/old.html", store.now() - 9 * day, store.now() - day);
		ActivitiesActivity screen = openRow(openMe("alice"), R.id.activity, ActivitiesActivity.class);
		assertEquals(0, Common.Activity_Unread);
		ListView list = (ListView) screen.findViewById(R.id.activities_lv);
		waitUntil("the activities", () -> rows(list) == 2);
		View ended = row(list, 0), running = row(list, 1);
		assertEquals("Old contest", text(ended, R.id.activities_item_tv_title));
		assertEquals(screen.getString(R.string.activityended), text(ended, R.id.activities_item_tv_view));
		ended.findViewById(R.id.activities_item_tv_view).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());

		assertEquals("Spring festival", text(running, R.id.activities_item_tv_title));
		assertEquals(screen.getString(R.string.viewmore), text(running, R.id.activities_item_tv_view));
		running.findViewById(R.id.activities_item_tv_view).performClick();
		ActivitiesWebActivity web = open(screen, ActivitiesWebActivity.class);
		// The loaded address is the activity link followed by "/#zk=", the signed-in user's store
		// key, the name and the language en-us.
		String url = shadowOf((WebView) web.findViewById(R.id.activities_web)).getLastLoadedUrl();
		assertEquals("http://127.0.0.1/spring.html/#zk=" + store.key("alice") + "&name=alice&language=en-us", url);
	}
}
