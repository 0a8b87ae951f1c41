/*
 * Starts the help screen with Japanese saved as the language. It checks that the web view loads
 * the server's Japanese help page, that the server returns that page as HTML, and that back closes
 * the screen.
 */
package com.dalvotor.gagamatch.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.webkit.WebView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.me.setting.HelpActivity;
import com.dalvotor.sys.common.Util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Help has no row on any screen; it is declared, and started it shows the server's page in the app's language. */
public class HelpTest extends SettingsTestCase {

	@Test
	public void showsTheServersHelpPageInTheAppLanguage() throws Exception {
		// getActivityInfo throws NameNotFoundException for an activity the manifest lacks, so this
		// line fails the test unless help is declared.
		RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), HelpActivity.class), 0);
		Util.SaveLanguage(RuntimeEnvironment.getApplication(), "ja");
		HelpActivity help = start(HelpActivity.class);
		String url = shadowOf((WebView) help.findViewById(R.id.help_web)).getLastLoadedUrl();
		// The saved ja language selects the help_jap page.
		assertEquals(server.baseUrl() + "/AppWeb/help_jap.html", url);

		// Fetches the loaded URL over HTTP to show that the page really exists on the server.
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		assertTrue(page.getContentType().startsWith("text/html"));
		try (InputStream in = page.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h2>Help</h2>"));
		}
		help.findViewById(R.id.back).performClick();
		assertTrue(help.isFinishing());
	}
}
