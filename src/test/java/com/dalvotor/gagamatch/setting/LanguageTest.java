/*
 * Checks choosing German from the language screen and from the language dialog; either way the
 * choice is saved. From the screen it also sets the default locale, and the main screen reopens
 * with German texts.
 */
package com.dalvotor.gagamatch.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.gagamatch.me.SettingActivity;
import com.dalvotor.gagamatch.me.setting.LanguageSettingActivity;
import com.dalvotor.gagamatch.me.setting.LanguageSettingDialog;
import com.dalvotor.sys.common.Util;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LanguageTest extends SettingsTestCase {

	/**
	 * The default locale and the saved language outlive a test, so English is restored for the
	 * tests that follow.
	 */
	@After
	public void backToEnglish() {
		Util.ChangeLanguage(RuntimeEnvironment.getApplication(), "en");
	}

	@Test
	public void pickedLanguageIsSavedAndTheMainScreenReopensInIt() throws Exception {
		SettingActivity settings = openSettings("alice", "secret1");
		LanguageSettingActivity screen = openRow(settings, R.id.language_setting, LanguageSettingActivity.class);
		assertEquals("Deutsch", ((TextView) screen.findViewById(R.id.setting_language_de)).getText().toString());
		screen.findViewById(R.id.setting_language_de).performClick();
		// Picking a language closes both the language screen and settings, so the main screen is
		// built again in the new language.
		assertTrue(screen.isFinishing() && settings.isFinishing());
		assertEquals("de", Util.getLanguage(screen));
		assertEquals(Locale.GERMAN, Locale.getDefault());

		MenuActivity menu = open(screen, MenuActivity.class);
		assertEquals("Entdecken", ((TextView) menu.findViewById(R.id.menu_item_tv_find)).getText().toString());
		assertEquals("Ich", menu.getString(R.string.me));
	}

	@Test
	public void theDialogAppliesTheLanguageOfTheRowPicked() throws Exception {
		SettingActivity settings = openSettings("alice", "secret1");
		LanguageSettingDialog dialog = new LanguageSettingDialog(settings, R.style.AlertDialog);
		dialog.show();
		// Lets the dialog's list create its rows before they are read.
		settle();
		ListView list = (ListView) dialog.findViewById(R.id.setlanguage);
		assertEquals("Deutsch", text(list.getChildAt(6), R.id.language_name));
		// Row 6 is the German row, as the name check above shows; the sure button then applies the
		// selected row.
		list.performItemClick(list.getChildAt(6), 6, 6);
		dialog.findViewById(R.id.language_sure).performClick();
		assertEquals("de", Util.getLanguage(settings));
	}
}
