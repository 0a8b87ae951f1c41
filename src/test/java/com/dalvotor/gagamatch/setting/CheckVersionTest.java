/*
 * Checks the version screen. With a newer version on the server, its notes appear in a dialog
 * whose download button starts the update service; that service fetches the package and opens the
 * installer on it. Without a newer version, an alert says the installed one is the latest.
 */
package com.dalvotor.gagamatch.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.me.setting.DetectedVersionActivity;
import com.dalvotor.gagamatch.update.UpdateService;
import com.dalvotor.gagamatch.user.NewVersionDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CheckVersionTest extends SettingsTestCase {

	private DetectedVersionActivity screen;

	/**
	 * Clears earlier dialogs so that the result is the dialog this tap opened, or null if it
	 * opened none.
	 */
	private Dialog check() throws Exception {
		ShadowDialog.reset();
		screen.findViewById(R.id.update).performClick();
		settle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		byte[] apk = new byte[50000];
		// One nonzero byte means that a file of zeros with the right length cannot match.
		apk[7] = 42;
		store.putFile("app/gagamatch-2.0.apk", apk, "application/vnd.android.package-archive");
		store.addVersion("V2.0", "GagaMatch 2.0@Faster chat@Fewer bugs", server.baseUrl() + "upload/app/gagamatch-2.0.apk");
		screen = openRow(openSettings("alice", "secret1"), R.id.upgrade_setting, DetectedVersionActivity.class);
		assertEquals("V1.0", ((TextView) screen.findViewById(R.id.version_number)).getText().toString());

		NewVersionDialog dialog = (NewVersionDialog) check();
		// For these notes, the text before the first @ is left out and the two pieces after it are
		// shown joined by CR LF.
		assertEquals("Faster chat\r\nFewer bugs", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		// Clearing makes the next started service the one that the download tap starts.
		shadowOf(screen).clearStartedServices();
		dialog.findViewById(R.id.download).performClick();
		Intent download = shadowOf(screen).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());

		// Robolectric runs no service by itself
		UpdateService service = Robolectric.buildService(UpdateService.class, download).create().get();
		service.onStartCommand(download, 0, 1);
		// A one-element array lets the lambda store the intent it found.
		Intent[] install = new Intent[1];
		waitUntil("the installer", () -> (install[0] = shadowOf(service).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
	}

	@Test
	public void noNewerVersionSaysLatest() throws Exception {
		screen = openRow(openSettings("alice", "secret1"), R.id.upgrade_setting, DetectedVersionActivity.class);
		assertNull(check());
		assertEquals(screen.getString(R.string.latest_version), lastAlert());
	}
}
