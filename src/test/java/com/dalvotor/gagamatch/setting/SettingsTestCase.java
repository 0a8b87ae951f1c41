package com.dalvotor.gagamatch.setting;

import static org.junit.Assert.assertEquals;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.AppTestCase;
import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.gagamatch.me.SettingActivity;

/** The settings tests start where a member does: signed in, main screen, me tab, settings. */
abstract class SettingsTestCase extends AppTestCase {

	protected SettingActivity openSettings(String name, String password) throws Exception {
		signIn(name, password);
		MenuActivity menu = start(MenuActivity.class);
		// the main screen that the login opened
		assertEquals(MenuActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
		menu.findViewById(R.id.layout_me).performClick();
		settle();
		menu.findViewById(R.id.setting).performClick();
		return open(menu, SettingActivity.class);
	}
}
