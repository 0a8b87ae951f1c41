package com.dalvotor.gagamatch.me;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.peoplepage.PeoplePageActivity;
import com.dalvotor.gagamatch.writemood.WriteModeActivity;

import org.junit.Test;

/**
 * Checks the list of members who praised alice. Praisers are laid out several to a row, so two of
 * them fill one row's left and middle slots and hide the right one. A tap on a portrait opens that
 * member's page, and the send_mood button opens the mood writer.
 */
public class PraiseTest extends MeTestCase {

	@Test
	public void praisersShowAndOpenTheirPages() throws Exception {
		store.addUserPlain("bob", "secret1");
		store.addUserPlain("carol", "secret1");
		store.addUserPlain("alice", "secret1");
		store.setVip("bob", 1);
		store.praise("bob", "alice");
		store.praise("carol", "alice");
		PraiseActivity praises = openRow(openMe("alice"), R.id.zan_layout, PraiseActivity.class);
		ListView list = (ListView) praises.findViewById(R.id.praiselist);
		// Two praisers fit in a single row.
		waitUntil("the praisers", () -> rows(list) == 1);
		View row = row(list, 0);
		// Carol, the later praiser, takes the left slot and bob the middle one.
		assertEquals("carol", text(row, R.id.tv_name_praise_left));
		assertEquals("bob", text(row, R.id.tv_name_praise_middle));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_new_praise_left).getVisibility());
		// Only bob was made vip, so only the middle slot shows the vip icon.
		assertEquals(View.GONE, row.findViewById(R.id.iv_vip_praise_left).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_vip_praise_middle).getVisibility());
		// The unused right slot keeps its space but is hidden.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.right_layout).getVisibility());

		row.findViewById(R.id.iv_portrait_praise_middle).performClick();
		Intent page = nextStarted(praises);
		assertEquals(PeoplePageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("bob", page.getStringExtra("name"));

		praises.findViewById(R.id.send_mood).performClick();
		assertEquals(WriteModeActivity.class.getName(), nextStarted(praises).getComponent().getClassName());
	}
}
