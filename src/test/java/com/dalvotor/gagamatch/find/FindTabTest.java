/*
 * Drives the find tab of the main screen against the stub store, where the signed-in user's people
 * are laid out two to a row and each row's adapter item is a map of slot to FindUObj person. The
 * tests tap hearts and portraits, then check the row pictures, the stored praises and the started
 * intents. openFindTab must run first, because it fills the menu and list fields that the row and
 * person helpers read. The badge counters set on Common are reset after each test by the base
 * class.
 */
package com.dalvotor.gagamatch.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.gagamatch.peoplepage.PeoplePageActivity;
import com.dalvotor.sys.common.Common;

import java.util.HashMap;

import org.junit.Test;

public class FindTabTest extends FindTestCase {

	private MenuActivity menu;
	private ListView list;

	/**
	 * Signs in, switches to the find tab and waits until a laid-out row shows bob on its left, so
	 * the people have loaded before any test reads the list.
	 */
	private void openFindTab() throws Exception {
		menu = mainScreen("alice").get();
		menu.findViewById(R.id.layout_find).performClick();
		list = (ListView) menu.findViewById(R.id.xlv_findfm);
		waitUntil("the people", () -> row(list, R.id.tv_name_left, "bob") != null);
	}

	/** The person shown on the tab, as the rows hold them. */
	@SuppressWarnings("unchecked")
	private FindUObj person(String name) {
		// Only adapter items that are maps hold people, so other items in the list count are
		// skipped; each map's values are the people of one row. The model object is returned, so a
		// test can check the stored praise flag apart from the heart picture.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof HashMap)
				for (FindUObj p : ((HashMap<Integer, FindUObj>) list.getItemAtPosition(i)).values())
					if (p.getName().equals(name))
						return p;
		return null;
	}

	@Test
	public void peopleTwoARowPraiseAndOpenTheirPage() throws Exception {
		store.addUserPlain("alice", "secret1");
		store.addUserPlain("bob", "secret1").country = "Canada";
		store.addUserPlain("cora", "secret1").country = "France";
		store.addUserPlain("dan", "secret1");
		store.praise("alice", "dan");
		// The badges read these counters: 3 shows as "3", while 120 is over what the badge prints
		// and shows as "99+".
		Common.Friend_Unread = 3;
		Common.Vistor_Unread = 120;
		openFindTab();

		// dan and cora share this row, dan on the left and cora in the middle.
		View first = row(list, R.id.tv_name_left, "dan");
		assertEquals("cora", text(first, R.id.tv_name_middle));
		assertEquals("France", text(first, R.id.tv_country_middle));
		// Only dan starts praised, so his heart shows the cared picture and cora's shows the
		// uncared one.
		assertEquals(R.drawable.find_care, picture(first, R.id.btn_addfriend_left));
		assertEquals(R.drawable.find_uncare, picture(first, R.id.btn_addfriend_middle));
		assertEquals("Canada", text(row(list, R.id.tv_name_left, "bob"), R.id.tv_country_left));
		assertEquals("3", text(menu.getWindow().getDecorView(), R.id.tv_chat_new_msg));
		assertEquals("99+", text(menu.getWindow().getDecorView(), R.id.tv_me_new_msg));

		// The heart picture changes at once, before any reply, and the stored praise is awaited
		// afterwards.
		first.findViewById(R.id.btn_addfriend_middle).performClick();
		assertEquals(R.drawable.find_care, picture(first, R.id.btn_addfriend_middle));
		waitUntil("cora praised", () -> store.personPraise("alice", "cora") != null);

		first.findViewById(R.id.iv_portrait_find_middle).performClick();
		// The middle portrait starts the people page with the person's name, index 0 and the slot
		// direction "mid".
		Intent page = nextStarted(menu);
		assertEquals(PeoplePageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("cora", page.getStringExtra("name"));
		assertEquals(0, page.getIntExtra("index", -1));
		assertEquals("mid", page.getStringExtra("Direction"));
	}

	/** The heart flips at once; the person's state follows only a reply with Code 1. */
	@Test
	public void heartTogglesPraiseAndFailureKeepsTheState() throws Exception {
		store.addUserPlain("alice", "secret1");
		store.addUserPlain("bob", "secret1");
		openFindTab();
		View bob = row(list, R.id.tv_name_left, "bob");
		bob.findViewById(R.id.btn_addfriend_left).performClick();
		waitUntil("bob praised", () -> person("bob").isIspraise());
		assertNotNull(store.personPraise("alice", "bob"));
		bob.findViewById(R.id.btn_addfriend_left).performClick();
		// Taking the praise back also flips the picture at once, before the server answers.
		assertEquals(R.drawable.find_uncare, picture(bob, R.id.btn_addfriend_left));
		waitUntil("praise taken back", () -> !person("bob").isIspraise());
		assertNull(store.personPraise("alice", "bob"));

		// the server does not know bob any more: the praise fails and bob stays unpraised,
		// so the next tap praises again
		store.users.remove("bob");
		bob.findViewById(R.id.btn_addfriend_left).performClick();
		// The picture still flips to the cared one; settle then lets the failed reply arrive, and
		// after it neither the store nor the model holds a praise.
		assertEquals(R.drawable.find_care, picture(bob, R.id.btn_addfriend_left));
		settle();
		assertNull(store.personPraise("alice", "bob"));
		assertFalse(person("bob").isIspraise());
		store.addUserPlain("bob", "secret1");
		bob.findViewById(R.id.btn_addfriend_left).performClick();
		waitUntil("bob praised again", () -> store.personPraise("alice", "bob") != null);
	}

	/** The last row holds one person; drawn on a recycled row it shows nobody in the middle. */
	@Test
	public void lastRowWithOnePersonShowsNobodyInTheMiddle() throws Exception {
		for (String name : new String[] { "alice", "bob", "cora", "dan", "eve", "fay" })
			store.addUserPlain(name, "secret1");
		menu = mainScreen("alice").get();
		menu.findViewById(R.id.layout_find).performClick();
		list = (ListView) menu.findViewById(R.id.xlv_findfm);
		// Five people besides alice sit two to a row, giving three rows, so a count of 5 means two
		// items in the list are not rows.
		waitUntil("three rows", () -> list.getCount() == 5);
		for (int position = 1; position <= 3; position++) { // one row in sight at a time
			list.setSelection(position);
			// A list 40 pixels tall holds one row, so each new selection binds its row into a view
			// recycled from the row before, and the last pass draws the one-person row into a view
			// that had someone in the middle.
			laidOut(list, 40);
		}
		// The only child is now the last row, with bob alone on the left; its middle name is blank
		// and its middle portrait starts nothing.
		View last = list.getChildAt(0);
		assertEquals("bob", text(last, R.id.tv_name_left));
		assertEquals("", text(last, R.id.tv_name_middle));
		last.findViewById(R.id.iv_portrait_find_middle).performClick();
		assertNull(shadowOf(menu).getNextStartedActivity());
	}
}
