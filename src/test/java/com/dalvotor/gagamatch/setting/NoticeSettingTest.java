/*
 * Turns off push notices, sound and vibration, which are saved on the server, and turns on quiet
 * hours, which is saved in the app's preferences. A new login then shows all four states again.
 */
package com.dalvotor.gagamatch.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.me.setting.NoticeSettingActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;

import org.junit.After;
import org.junit.Test;

public class NoticeSettingTest extends SettingsTestCase {

	/**
	 * Common.Disturb is static and would carry quiet hours into later tests.
	 */
	@After
	public void quietHoursOff() {
		Common.Disturb = false;
	}

	@Test
	public void togglesAreSavedAndComeBackWithTheNextLogin() throws Exception {
		NoticeSettingActivity screen = openRow(openSettings("alice", "secret1"), R.id.newmessage_setting, NoticeSettingActivity.class);
		assertTrue(screen.findViewById(R.id.new_push_notice).isSelected());
		screen.findViewById(R.id.new_push_notice).performClick();
		waitUntil("notices off", () -> store.user("alice").isReceive == 0);
		screen.findViewById(R.id.sound_notice).performClick();
		waitUntil("sound off", () -> store.user("alice").isRing == 0);
		screen.findViewById(R.id.shake_notice).performClick();
		waitUntil("vibration off", () -> store.user("alice").isVibrate == 0);
		screen.findViewById(R.id.disturb_set_time).performClick();
		assertTrue(screen.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getBoolean("Disturb", false));

		// the next login brings the flags back from the server
		Common.Notice = Common.Sound = Common.Shake = true;
		GagaApplication.setZK("");
		signIn("alice", "secret1");
		screen = start(NoticeSettingActivity.class);
		assertFalse(screen.findViewById(R.id.new_push_notice).isSelected());
		assertFalse(screen.findViewById(R.id.sound_notice).isSelected());
		assertFalse(screen.findViewById(R.id.shake_notice).isSelected());
		// Quiet hours come back from the local preferences, not from the server.
		assertTrue(screen.findViewById(R.id.disturb_set_time).isSelected());
	}
}
