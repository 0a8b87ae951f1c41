/*
 * Tests searching for people from the find tab. The gender, age and country pickers and the name
 * field build a JSON filter sent in the "searchdata" extra. The results screen lists matches with
 * the searched text marked, loads them in pages, and has an add button on each row. openSearch
 * must run after the store is filled, and picker, pickAges and ok then work on the search screen
 * it leaves in the field. Result counts subtract 2 from the adapter count, because the adapter
 * holds two items besides the people.
 */
package com.dalvotor.gagamatch.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.gagamatch.peoplepage.PeoplePageActivity;
import com.dalvotor.sys.view.dateselector.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

public class SearchPeopleTest extends FindTestCase {

	private SearchFriendsActivity search;

	private void openSearch() throws Exception {
		MenuActivity menu = mainScreen("alice").get();
		menu.findViewById(R.id.layout_find).performClick();
		menu.findViewById(R.id.search_btn).performClick();
		search = open(menu, SearchFriendsActivity.class);
		shadowOf(search).setCurrentFocus(search.findViewById(R.id.username));
	}

	/** Opens the picker of the field and returns its view. */
	private View picker(int field) {
		search.findViewById(field).performClick();
		// The picker is a popup window, and the latest one shown by the application is taken to be
		// this field's.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	private void pickAges(int first, int second) {
		// Each wheel's items start at age 18, so an age maps to item age minus 18: 20 is item 2
		// and 30 is item 12.
		View age = picker(R.id.age);
		((WheelView) age.findViewById(R.id.age1)).setCurrentItem(first - 18);
		((WheelView) age.findViewById(R.id.age2)).setCurrentItem(second - 18);
		age.findViewById(R.id.birth_submit).performClick();
	}

	private Intent ok() throws Exception {
		search.findViewById(R.id.iv_ok_title).performClick();
		return nextStarted(search);
	}

	private Store.User person(String name, int gender, String country, int age) {
		Store.User u = store.addUserPlain(name, "secret1");
		u.gender = gender;
		u.country = country;
		u.birthday = born(age);
		return u;
	}

	private static boolean shown(ListView list, String name, int id) {
		// If no laid-out row shows the name, row returns null and this call throws.
		return row(list, R.id.tv_name_find, name).findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void pickersFindPeopleAndAddOne() throws Exception {
		store.addUserPlain("alice", "secret1");
		// Only hannah fits male, 20 to 30, France and a name containing ANN: annie is gender 0,
		// joanne lives in Germany, annabel is 40 and tom lacks the letters.
		person("hannah", 1, "France", 25);
		person("annie", 0, "France", 25);
		person("joanne", 1, "Germany", 25);
		person("annabel", 1, "France", 40);
		person("tom", 1, "France", 25);
		openSearch();
		View gender = picker(R.id.gender_parent);
		gender.findViewById(R.id.cb_male).performClick();
		gender.findViewById(R.id.birth_submit).performClick();
		pickAges(20, 30);
		// The country picker's wheels are set to positions 5 and 1, which put France in the field.
		View country = picker(R.id.et_country_searchfriends);
		((WheelView) country.findViewById(R.id.age1)).setCurrentItem(5); // Europe
		((WheelView) country.findViewById(R.id.age2)).setCurrentItem(1);
		country.findViewById(R.id.birth_submit).performClick();
		((EditText) search.findViewById(R.id.username)).setText("ANN");
		assertEquals(search.getString(R.string.boy), text(search.findViewById(R.id.layout_gender), R.id.gender));
		assertEquals("20-30", text(search.findViewById(R.id.layout_age), R.id.age));
		assertEquals("France", text(search.findViewById(R.id.layout_stature), R.id.et_country_searchfriends));

		FindActivity results = start(FindActivity.class, ok());
		ListView list = (ListView) results.findViewById(R.id.left_listview);
		waitUntil("the results", () -> row(list, R.id.tv_name_find, "hannah") != null);
		// One result, which is the adapter count minus the two extra items.
		assertEquals(1, list.getAdapter().getCount() - 2);
		View row = row(list, R.id.tv_name_find, "hannah");
		Spanned name = (Spanned) ((android.widget.TextView) row.findViewById(R.id.tv_name_find)).getText();
		// One colored span covers the matched part of the name, found regardless of case, so ANN
		// marks "ann" inside hannah starting at index 1.
		ForegroundColorSpan[] marks = name.getSpans(0, name.length(), ForegroundColorSpan.class);
		assertEquals(1, marks.length);
		assertEquals("ann", name.subSequence(name.getSpanStart(marks[0]), name.getSpanEnd(marks[0])).toString());
		assertEquals(0xff3769c0, marks[0].getForegroundColor());
		assertEquals(search.getString(R.string.boy), text(row, R.id.tv_gender_find));
		assertEquals("25", text(row, R.id.tv_age_find));
		assertEquals("France", text(row, R.id.tv_country_find));

		// Once the friendship is in the store, the row swaps the add icon for the added icon.
		row.findViewById(R.id.iv_add_find).performClick();
		waitUntil("friends", () -> store.areFriends("alice", "hannah"));
		waitUntil("shown added", () -> row(list, R.id.tv_name_find, "hannah").findViewById(R.id.iv_addsuccess_find).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, row(list, R.id.tv_name_find, "hannah").findViewById(R.id.iv_add_find).getVisibility());

		row(list, R.id.tv_name_find, "hannah").performClick();
		// Tapping the row itself opens the person's page with the name extra.
		Intent page = nextStarted(results);
		assertEquals(PeoplePageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("hannah", page.getStringExtra("name"));
	}

	/** The filter: ages 18-60 and any gender, country and name when nothing is picked; an end age below the start age is raised to it. */
	@Test
	public void filterFromThePickers() throws Exception {
		store.addUserPlain("alice", "secret1");
		openSearch();
		// Pressing OK with nothing picked still sends a filter, and the defaults are read back
		// from the JSON in the started intent.
		JSONObject none = new JSONObject(ok().getStringExtra("searchdata"));
		assertEquals("", none.getString("Gender"));
		assertEquals("18", none.getString("minAge"));
		assertEquals("60", none.getString("maxAge"));
		assertEquals("", none.getString("Country"));
		assertEquals("", none.getString("Name"));

		picker(R.id.gender).findViewById(R.id.birth_submit).performClick(); // female is preselected
		pickAges(30, 25);
		((EditText) search.findViewById(R.id.username)).setText(" an n ");
		Intent next = ok();
		JSONObject picked = new JSONObject(next.getStringExtra("searchdata"));
		// The female preselection is sent as Gender 0.
		assertEquals("0", picked.getString("Gender"));
		assertEquals("30", picked.getString("minAge"));
		assertEquals("30", picked.getString("maxAge"));
		assertEquals("ann", picked.getString("Name"));
		assertEquals("ann", next.getStringExtra("searchtext"));
	}

	/** Ten a page; the footer loads the next one. */
	@Test
	public void loadMore() throws Exception {
		store.addUserPlain("alice", "secret1");
		// Twelve matches are more than one page of ten, so the second page brings the last two.
		for (int i = 0; i < 12; i++)
			person("zed" + i, 1, "Chile", 30);
		openSearch();
		((EditText) search.findViewById(R.id.username)).setText("zed");
		FindActivity results = start(FindActivity.class, ok());
		ListView list = (ListView) results.findViewById(R.id.left_listview);
		waitUntil("page 1", () -> list.getAdapter().getCount() - 2 == 10);
		// zed11 is on the first page and zed0 arrives only with the second, which fixes the order
		// in which results come.
		assertNotNull(row(list, R.id.tv_name_find, "zed11"));
		((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		// Tapping the footer's container asks for the next page, and the count grows from 10 to
		// 12.
		waitUntil("page 2", () -> list.getAdapter().getCount() - 2 == 12);
		assertNotNull(row(list, R.id.tv_name_find, "zed0"));
	}

	/** PUT /friend answers: 1 and 9 show added, 15 shows waiting for verification, 16 (no requests taken) changes nothing. */
	@Test
	public void addFriendCodes() throws Exception {
		store.addUserPlain("alice", "secret1");
		// ann1 and ann2 keep the default friend setting, ann3 has setting 1 and ann4 setting 2; no
		// country is picked, so the name alone selects all four.
		person("ann1", 1, "", 30);
		person("ann2", 1, "", 30);
		person("ann3", 1, "", 30).friendSetting = 1;
		person("ann4", 1, "", 30).friendSetting = 2;
		openSearch();
		((EditText) search.findViewById(R.id.username)).setText("ann");
		FindActivity results = start(FindActivity.class, ok());
		ListView list = (ListView) results.findViewById(R.id.left_listview);
		waitUntil("the results", () -> row(list, R.id.tv_name_find, "ann4") != null);
		// The friendship with ann2 is made after the list shows, so its row still offers the add
		// button when tapped.
		store.makeFriends("alice", "ann2");
		for (String name : new String[] { "ann1", "ann2", "ann3", "ann4" })
			row(list, R.id.tv_name_find, name).findViewById(R.id.iv_add_find).performClick();
		waitUntil("ann1 added", () -> store.areFriends("alice", "ann1"));
		waitUntil("ann3 asked", () -> store.request("alice", "ann3") != null);
		waitUntil("shown added or waiting", () -> shown(list, "ann1", R.id.iv_addsuccess_find)
				&& shown(list, "ann2", R.id.iv_addsuccess_find) && shown(list, "ann3", R.id.iv_waitverify_find));
		// settle lets every reply arrive, ann4's included, before the checks that nothing changed
		// for it.
		settle();
		assertFalse(shown(list, "ann3", R.id.iv_add_find) || shown(list, "ann1", R.id.iv_waitverify_find));
		assertFalse(store.areFriends("alice", "ann4"));
		assertNull(store.request("alice", "ann4"));
		assertTrue(shown(list, "ann4", R.id.iv_add_find));
		assertFalse(shown(list, "ann4", R.id.iv_waitverify_find) || shown(list, "ann4", R.id.iv_addsuccess_find));
	}
}
