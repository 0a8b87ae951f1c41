/*
 * Checks MenuActivity's tab switching after dora signs in through the server before each test.
 * shown() reads the activity's private fragments array by reflection and returns the one fragment
 * that is added and not hidden, failing if two are. tab() taps a tab, lets pending work run,
 * checks that fragment, the title text and the tab's title button, then taps the button and
 * returns the class name of the screen it started. The test assigns menu before tab() or shown()
 * read it.
 */
package com.dalvotor.gagamatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import com.dalvotor.gagamatch.writemood.WriteModeActivity;

import org.junit.Before;
import org.junit.Test;

/** The main screen: four tabs with their fragments, title buttons and unread badges. */
public class MenuActivityTest extends AppTestCase {

	private MenuActivity menu;

	@Before
	public void signInDora() throws Exception {
		signIn("dora", "secret1");
	}

	private Fragment shown() throws Exception {
		// The fragments array is private, so it is read through reflection.
		java.lang.reflect.Field field = MenuActivity.class.getDeclaredField("fragments");
		field.setAccessible(true);
		Fragment found = null;
		for (Fragment f : (Fragment[]) field.get(menu)) {
			// Null slots are tabs not created yet; a hidden fragment is a tab made earlier that
			// stays added.
			if (f != null && f.isAdded() && !f.isHidden()) {
				assertTrue("one tab at a time", found == null);
				found = f;
			}
		}
		return found;
	}

	/** Taps the tab, checks its fragment and title, taps the title button it shows and returns what that opened. */
	private String tab(int tab, Class<?> fragment, int title, int button) throws Exception {
		menu.findViewById(tab).performClick();
		// settle lets the queued fragment transaction and any network replies run before the
		// checks.
		settle();
		assertTrue(fragment.isInstance(shown()));
		assertEquals(menu.getString(title), ((TextView) menu.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, menu.findViewById(button).getVisibility());
		menu.findViewById(button).performClick();
		// getNextStartedActivity removes the intent it returns, so each tab call sees only what
		// its own button started.
		return shadowOf(menu).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void tabsShowTheirFragmentsAndTitleButtons() throws Exception {
		menu = start(MenuActivity.class);
		// Started without extras, the main screen shows the chat tab first.
		assertTrue(shown() instanceof ChatFragmet);
		assertEquals(ContactsActivity.class.getName(), tab(R.id.layout_chat, ChatFragmet.class, R.string.chat, R.id.friends_btn));
		assertEquals(SearchFriendsActivity.class.getName(), tab(R.id.layout_find, FindFragment.class, R.string.find, R.id.search_btn));
		Fragment find = shown();
		// Each tab shows only its own title button: after switching to find, the chat tab's
		// friends button is gone.
		assertEquals(View.GONE, menu.findViewById(R.id.friends_btn).getVisibility());
		assertEquals(WriteModeActivity.class.getName(), tab(R.id.layout_news, NewsFragment.class, R.string.news_fresh, R.id.news_add));
		// The me tab is checked without a title button.
		menu.findViewById(R.id.layout_me).performClick();
		settle();
		assertTrue(shown() instanceof MyFragment);
		// a tab made before comes back as it was
		menu.findViewById(R.id.layout_find).performClick();
		settle();
		assertTrue(find == shown());
		// "chat" = "1" asks for the chat tab
		menu.onNewIntent(new Intent(menu, MenuActivity.class).putExtra("chat", "1"));
		settle();
		assertTrue(shown() instanceof ChatFragmet);
	}
}
