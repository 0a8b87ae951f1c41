/*
 * Checks the visitors list reached from the me tab, in two cases that differ only in whether alice
 * is vip. With vip status a visitor is named and opens their own page; without it the name is
 * hidden and a tap opens the upgrade screen.
 */
package com.dalvotor.gagamatch.me;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.gagamatch.peoplepage.PeoplePageActivity;
import com.dalvotor.gagamatch.upgrade.UpgradeActivity;
import com.dalvotor.sys.common.Common;

import org.junit.Test;

public class VisitorsTest extends MeTestCase {

	/**
	 * The list is opened only after the hub shows the new-visitor badge, so the visit has loaded
	 * before the row is tapped.
	 */
	private MyVistorsActivity openVisitors(String name) throws Exception {
		MenuActivity menu = openMe(name);
		waitUntil("the new visitor badge", () -> menu.findViewById(R.id.new_visitor).getVisibility() == View.VISIBLE);
		return openRow(menu, R.id.visitor_layout, MyVistorsActivity.class);
	}

	@Test
	public void aMemberSeesWhoVisitedAndOpensTheirPage() throws Exception {
		store.addUserPlain("bob", "secret1");
		store.addUserPlain("alice", "secret1");
		store.setVip("alice", 1);
		store.visit("bob", "alice");
		MyVistorsActivity visitors = openVisitors("alice");
		// Opening the visitors screen resets the unread visitor counter.
		assertEquals(0, Common.Vistor_Unread);
		ListView list = (ListView) visitors.findViewById(R.id.translist);
		waitUntil("the visitor", () -> rows(list) == 1);
		View row = row(list, 0);
		assertEquals("bob", text(row, R.id.visitor_name));
		row.performClick();
		Intent page = nextStarted(visitors);
		assertEquals(PeoplePageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("bob", page.getStringExtra("name"));
	}

	/** Status "1" (the host is a member) names the visitor; any other status hides the name and offers the upgrade. */
	@Test
	public void aHiddenVisitorOffersTheUpgrade() throws Exception {
		store.addUserPlain("bob", "secret1");
		store.addUserPlain("alice", "secret1");
		store.visit("bob", "alice");
		MyVistorsActivity visitors = openVisitors("alice");
		ListView list = (ListView) visitors.findViewById(R.id.translist);
		waitUntil("the visitor", () -> rows(list) == 1);
		View row = row(list, 0);
		// Without vip status the row shows the vip_look text in place of bob's name.
		assertEquals(visitors.getString(R.string.vip_look), text(row, R.id.visitor_name));
		row.performClick();
		assertEquals(UpgradeActivity.class.getName(), nextStarted(visitors).getComponent().getClassName());
	}
}
