/*
 * Drives the VIP upgrade through the real screens against the test store. upgrade(gold) signs
 * alice in with that much gold, builds the main screen from the intent the sign-in started,
 * switches to the me tab and opens UpgradeActivity from its upgrade row. It keeps the main
 * screen's controller in `main`, so the tests can pause and resume it and read its VIP icon. Each
 * test then taps a buy button, answers the confirm dialog with confirm(), and checks the store's
 * gold and membership, the alert and the icon.
 */
package com.dalvotor.gagamatch.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.gagamatch.me.RechargeActivity;
import com.dalvotor.gagamatch.upgrade.MemberVipDescribeActivity;
import com.dalvotor.gagamatch.upgrade.UpgradeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The VIP upgrade from the me tab: privileges, 1/3/6 months for 20/50/90 gold, the VIP icon. */
public class UpgradeTest extends ShopTestCase {

	/**
	 * Set only by upgrade(), so vipIcon() and main.pause().resume() work only after upgrade() has
	 * run in the same test.
	 */
	private ActivityController<MenuActivity> main;

	/** alice with that gold signs in, opens the me tab and its upgrade row. */
	private UpgradeActivity upgrade(int gold) throws Exception {
		signInWithGold("alice", gold);
		Intent[] started = new Intent[1];
		// Polls until sign-in has started an activity. The intent is kept in a one-element array
		// because a lambda can assign only through an effectively final local.
		waitUntil("the main screen", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		main = Robolectric.buildActivity(MenuActivity.class, started[0]).setup();
		main.get().findViewById(R.id.layout_me).performClick();
		settle();
		main.get().findViewById(R.id.update_privileges).performClick();
		return open(main.get(), UpgradeActivity.class);
	}

	private int vipIcon() {
		// getCreatedFromResId gives the drawable's resource id, so the icon can be compared with
		// R.drawable constants.
		return shadowOf(((ImageView) main.get().findViewById(R.id.my_vip_iv)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void oneMonthMakesTheMemberVip() throws Exception {
		// 25 gold covers one month at 20 but not three months at 50, so the same amount serves
		// both tests.
		UpgradeActivity upgrade = upgrade(25);
		assertEquals(R.drawable.platinum, vipIcon());
		assertEquals(12, ((ListView) upgrade.findViewById(R.id.upgradeList)).getAdapter().getCount());
		upgrade.findViewById(R.id.tv_buy_one).performClick();
		assertEquals(upgrade.getString(R.string.vip_one_prompt), confirm());

		waitUntil("VIP", () -> store.isMember(store.user("alice")));
		// One month at 20 taken from 25 leaves 5.
		assertEquals(5, store.gold("alice"));
		waitUntil("the alert", () -> upgrade.getString(R.string.upgradesuccess).equals(lastAlert()));
		upgrade.finish();
		// The icon is read again only after the main screen has been paused and resumed, which is
		// when it shows the new membership.
		main.pause().resume();
		assertEquals(R.drawable.isplatinum, vipIcon());

		upgrade.findViewById(R.id.right_btn).performClick();
		MemberVipDescribeActivity describe = open(upgrade, MemberVipDescribeActivity.class);
		assertEquals(describe.getString(R.string.vip_describe), text(describe.getWindow().getDecorView(), R.id.title));
	}

	@Test
	public void goldIsCheckedBeforeAnUpgrade() throws Exception {
		UpgradeActivity upgrade = upgrade(25);
		// Three months cost 50 and alice holds 25, so notenough is shown and RechargeActivity is
		// started on the screen.
		upgrade.findViewById(R.id.tv_buy_three).performClick();
		confirm();
		assertEquals(upgrade.getString(R.string.notenough), lastAlert());
		assertEquals(RechargeActivity.class.getName(), nextStarted(upgrade).getComponent().getClassName());

		// gold spent elsewhere meanwhile: the server refuses the month
		store.user("alice").gold = 10;
		upgrade.findViewById(R.id.tv_buy_one).performClick();
		confirm();
		// The store now holds 10, under the 20 a month costs, so the reply is upgradefail.
		waitUntil("the refusal", () -> upgrade.getString(R.string.upgradefail).equals(lastAlert()));
		assertFalse(store.isMember(store.user("alice")));
		// A refused upgrade leaves the 10 gold untouched, and after a resume the icon is still the
		// non-VIP one.
		assertEquals(10, store.gold("alice"));
		main.pause().resume();
		assertEquals(R.drawable.platinum, vipIcon());
	}
}
