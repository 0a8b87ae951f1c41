package com.dalvotor.gagamatch.find;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvotor.gagamatch.AppTestCase;
import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.sys.common.Common;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Helpers of the find and people tests: rows of a list, shown pictures, alerts and opened screens. */
abstract class FindTestCase extends AppTestCase {

	@After
	public void clearBadges() {
		Common.Friend_Unread = 0;
		Common.Vistor_Unread = 0;
	}

	/** Signs in and opens the main screen, as the login does; nothing else is started yet. */
	protected ActivityController<MenuActivity> mainScreen(String name) throws InterruptedException {
		signIn(name, "secret1");
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
		while (shadowOf(menu.get()).getNextStartedActivity() != null)
			; // the login's own start of the main screen
		return menu;
	}

	/** A birthday that makes the given age today. */
	protected static String born(int age) {
		return (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - age) + "/01/01 00:00:00";
	}

	/** Lays the list out and returns its row whose text view shows the text, or null. */
	protected static View row(ListView list, int textId, String text) {
		laidOut(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View tv = list.getChildAt(i).findViewById(textId);
			if (tv instanceof TextView && ((TextView) tv).getText().toString().equals(text))
				return list.getChildAt(i);
		}
		return null;
	}

	/** Lays the list out tall enough to hold every row. */
	protected static ListView laidOut(ListView list) {
		return laidOut(list, 6000);
	}

	protected static ListView laidOut(ListView list, int height) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, height);
		return list;
	}

	/** The drawable resource an image view shows. */
	protected static int picture(View parent, int id) {
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
