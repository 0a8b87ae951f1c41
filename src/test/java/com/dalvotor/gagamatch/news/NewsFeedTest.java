/*
 * Checks the news tab's paging against the stub store. Seven posts by bob give a first page of
 * five, the footer row loads the other two, and a pull-down gesture reloads the first page with a
 * new post on top. The post with a picture, a face code, a like and a reply chain is checked for
 * how each part is drawn.
 */
package com.dalvotor.gagamatch.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import org.junit.Test;

import stubserver.Store;

/** The news tab: five posts a page, more by pulling up, new ones by pulling down, likers and comments. */
public class NewsFeedTest extends NewsTestCase {

	@Test
	public void pagesRefreshesAndShowsLikersAndComments() throws Exception {
		store.addUserPlain("bob", "secret1");
		store.addUserPlain("carol", "secret1"); // without a head picture
		// Six plain posts plus the picture post make seven, so exactly two spill onto page two.
		for (int i = 0; i < 6; i++)
			store.addPost("bob", "mood", "", "post " + i);
		Store.Post p = store.addPost("bob", "mood", "", "sunny [face01]");
		p.images.add(store.putImage(Store.png(0x3366cc, 40, 30)));
		store.like("carol", p);
		Store.Comment c = store.addComment("carol", p, "", "nice");
		store.addComment("bob", p, c.id, "thanks");

		ListView list = openFeed("alice");
		assertEquals(5, rows(list));
		View row = row(list, "sunny");
		assertEquals("bob", ((TextView) row.findViewById(R.id.name)).getText().toString());
		Spanned content = (Spanned) ((TextView) row.findViewById(R.id.content)).getText();
		// The [face01] code in the text is drawn as one image span.
		assertEquals(1, content.getSpans(0, content.length(), ImageSpan.class).length);
		assertEquals(View.VISIBLE, row.findViewById(R.id.imagecontent).getVisibility());
		assertEquals(1, ((GridView) row.findViewById(R.id.zanname_layout)).getAdapter().getCount());
		// Bob's reply names carol, since it answers her comment.
		assertEquals("[carol:nice][bob@carol:thanks]", texts(row.findViewById(R.id.reply_layout)));
		// The oldest post is not on the first page of five.
		assertNull(row(list, "post 0"));

		// pulling up (the footer) brings the next page
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitUntil("page 2", () -> rows(list) == 7);
		assertTrue(row(list, "post 0") != null);

		// pulling down starts again from the newest
		store.addPost("carol", "mood", "", "fresh");
		// Dragging from y 100 to 500 pulls the list 400 pixels down, which starts the refresh.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 500, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 500, 0));
		waitUntil("refreshed", () -> rows(list) == 5 && row(list, "fresh") != null);
		// After the refresh the five newest are fresh, sunny, post 5, post 4 and post 3, so post 1
		// is gone.
		assertNull(row(list, "post 1"));
	}
}
