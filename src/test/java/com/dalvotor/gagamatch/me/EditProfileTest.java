/*
 * Drives the profile editor opened from the me tab and checks what it saves. Each picker field is
 * set by tapping it, turning the wheel views of the popup it opens and submitting, and the two
 * number fields are typed. Saving has to finish the screen. The results are checked twice: in the
 * stub store's user record, and in a freshly opened editor that reads them back. A second test
 * checks the range filter on stature and weight.
 */
package com.dalvotor.gagamatch.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.sys.view.dateselector.WheelView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

public class EditProfileTest extends MeTestCase {

	/**
	 * Called before editing and again after a save, so the second screen shows the values as they
	 * come back from the stub server.
	 */
	private UserinfoActivity open(MenuActivity menu) throws Exception {
		UserinfoActivity info = openRow(menu, R.id.update_info, UserinfoActivity.class);
		// the pickers open over the focused view, as the first field holds the focus on a device
		shadowOf(info).setCurrentFocus(info.findViewById(R.id.stature));
		return info;
	}

	/** Taps a field, turns the wheels of the picker it opens and submits. */
	private static void pick(UserinfoActivity info, int field, int[] wheels, int... items) {
		info.findViewById(field).performClick();
		// The picker is looked up as the application's newest popup window, so this must run right
		// after the click that opens it.
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Wheel ids and items pair up by index, so items needs at least as many entries as wheels.
		for (int i = 0; i < wheels.length; i++)
			((WheelView) picker.findViewById(wheels[i])).setCurrentItem(items[i]);
		picker.findViewById(R.id.birth_submit).performClick();
	}

	/**
	 * Wheel sets passed to pick: TWO for the country picker's two wheels, ONE for the single-wheel
	 * pickers, DATE for year, month and day.
	 */
	private static final int[] ONE = { R.id.age1 }, TWO = { R.id.age1, R.id.age2 }, DATE = { R.id.year, R.id.month, R.id.day };

	@Test
	public void editedProfileIsSavedAndShownAgain() throws Exception {
		MenuActivity menu = openMe("alice");
		UserinfoActivity info = open(menu);
		assertEquals("Height(cm):", text(info, R.id.tv_stature));
		assertEquals("Weight(kg):", text(info, R.id.tv_weight));
		pick(info, R.id.usercountrty, TWO, 5, 4);
		pick(info, R.id.language, ONE, 5);
		// The year wheel's first item is 100 years before the current year, so this index is the
		// distance from that first year to 1990. Month item 4 and day item 5 are zero-based and
		// give the 05/06 asserted below.
		pick(info, R.id.birthday, DATE, 1990 - (Calendar.getInstance().get(Calendar.YEAR) - 100), 4, 5);
		pick(info, R.id.oppositesex, ONE, 1);
		((EditText) info.findViewById(R.id.stature)).setText("175");
		((EditText) info.findViewById(R.id.weight)).setText("68");
		info.findViewById(R.id.save_btn).performClick();
		// Waiting for the screen to finish keeps the store checks below from running before the
		// save has reached the stub server.
		waitUntil("saved", info::isFinishing);
		assertEquals(info.getString(R.string.update_success), lastAlert());
		Store.User alice = store.user("alice");
		assertEquals("Spain", alice.country);
		assertEquals("es-es", alice.language);
		assertEquals("1990/05/06 00:00:00", alice.birthday);
		assertEquals(1, alice.sexualOrientation);
		assertEquals(175, alice.stature);
		assertEquals(68, alice.weight);

		// The reopened editor shows the stored values in display form: the birthday with dashes
		// and the language by its name rather than its code.
		UserinfoActivity again = open(menu);
		assertEquals("Spain", text(again, R.id.usercountrty));
		assertEquals("Español", text(again, R.id.language));
		assertEquals("1990-05-06", text(again, R.id.birthday));
		assertEquals("Gay", text(again, R.id.oppositesex));
		assertEquals("175", text(again, R.id.stature));
		assertEquals("68", text(again, R.id.weight));
	}

	/** Stature and weight take digits 0 to 270; anything else is wiped with a notice. */
	@Test
	public void statureAndWeightBounds() throws Exception {
		UserinfoActivity info = open(openMe("alice"));
		EditText stature = (EditText) info.findViewById(R.id.stature), weight = (EditText) info.findViewById(R.id.weight);
		stature.setText("270");
		weight.setText("0");
		assertEquals("270", stature.getText().toString());
		assertEquals("0", weight.getText().toString());
		// 271 is one past the top of the range, so the field is emptied and the stature notice is
		// raised.
		stature.setText("271");
		assertEquals("", stature.getText().toString());
		assertEquals(info.getString(R.string.stature_notice), lastAlert());
		// A negative weight is also refused and wiped, leaving the weight field empty.
		weight.setText("-5");
		assertEquals("", weight.getText().toString());
		assertEquals(info.getString(R.string.weight_notice), lastAlert());
		// Only stature is typed again. The weight field stays empty after its wipe, and the store
		// records 0 for it.
		stature.setText("180");
		info.findViewById(R.id.save_btn).performClick();
		waitUntil("saved", info::isFinishing);
		assertEquals(180, store.user("alice").stature);
		assertEquals(0, store.user("alice").weight);
		// Ties the notice text to the same bounds that the filter enforces above.
		assertTrue(info.getString(R.string.stature_notice).contains("0 to 270"));
	}
}
