/*
 * Opens the about screen from settings and checks its title, and that the app's name and version
 * are among the texts the screen shows.
 */
package com.dalvotor.gagamatch.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.me.setting.AboutGagaActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AboutTest extends SettingsTestCase {

	/**
	 * Collects the text of every TextView under the view, depth first with each parent before its
	 * children; the loop's instanceof test ends the recursion at views that have no children.
	 */
	private static void texts(View view, List<String> into) {
		if (view instanceof TextView)
			into.add(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts(((ViewGroup) view).getChildAt(i), into);
	}

	@Test
	public void showsTheAppNameAndVersion() throws Exception {
		AboutGagaActivity about = openRow(openSettings("alice", "secret1"), R.id.aboutgaga_setting, AboutGagaActivity.class);
		List<String> shown = new ArrayList<String>();
		texts(about.findViewById(android.R.id.content), shown);
		assertEquals(about.getString(R.string.about_gaga), ((TextView) about.findViewById(R.id.title)).getText().toString());
		// The failure message is the whole list, so a failing run prints every text the screen
		// showed.
		assertTrue(shown.toString(), shown.contains("GagaMatch") && shown.contains("V1.0"));
	}
}
