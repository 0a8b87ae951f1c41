/*
 * Checks that the find tab shows a praise changed on a people page once the user comes back to it.
 * The loop runs twice over the same pair, praising on the first pass and taking the praise back on
 * the second. Each pass starts the page from the find tab, stops the menu, finishes the page and
 * restarts the menu. bob sits in the middle of the row that holds cora on the left, so that row's
 * middle heart is the one checked.
 */
package com.dalvotor.gagamatch.find;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.gagamatch.peoplepage.PeoplePageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A praise given or taken back on a person's page shows on the find tab after going back. */
public class PraiseBackTest extends FindTestCase {

	@Test
	public void praiseOnThePageReachesTheFindTab() throws Exception {
		store.addUserPlain("alice", "secret1");
		store.addUserPlain("bob", "secret1");
		store.addUserPlain("cora", "secret1");
		ActivityController<MenuActivity> menu = mainScreen("alice");
		menu.get().findViewById(R.id.layout_find).performClick();
		ListView list = (ListView) menu.get().findViewById(R.id.xlv_findfm);
		waitUntil("the people", () -> row(list, R.id.tv_name_left, "cora") != null);

		for (String flag : new String[] { "1", "0" }) {
			row(list, R.id.tv_name_left, "cora").findViewById(R.id.tv_name_middle).performClick();
			Intent intent = nextStarted(menu.get());
			assertEquals("bob", intent.getStringExtra("name"));
			menu.pause().stop();
			ActivityController<PeoplePageActivity> page = Robolectric.buildActivity(PeoplePageActivity.class, intent).setup();
			// Each opening of the page counts one visit, so the card shows 1 on the first pass and
			// 2 on the second.
			String visits = flag.equals("1") ? "1" : "2";
			waitUntil("the card", () -> text(page.get().getWindow().getDecorView(), R.id.tv_visitorcount).equals(visits));
			page.get().findViewById(R.id.iv_click_zan).performClick();
			waitUntil("praise " + flag, () -> (store.personPraise("alice", "bob") != null) == flag.equals("1"));
			settle(); // the reply reaches the find tab
			page.get().onBackPressed();
			page.pause().stop().destroy();
			// Restarting the menu is what has to bring the new praise state onto cora's row.
			menu.restart().resume();
			assertEquals(flag.equals("1") ? R.drawable.find_care : R.drawable.find_uncare,
					picture(row(list, R.id.tv_name_left, "cora"), R.id.btn_addfriend_middle));
		}
	}
}
