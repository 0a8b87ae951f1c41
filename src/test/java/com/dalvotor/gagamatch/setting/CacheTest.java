/*
 * Puts pictures of known size in the saved-picture folder and the loaded-picture folder, checks
 * that settings shows their sum, and checks that cleaning deletes both files and shows zero.
 */
package com.dalvotor.gagamatch.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.me.SettingActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class CacheTest extends SettingsTestCase {

	/**
	 * Writes a file of zero bytes; the shift counts binary megabytes, so 2 gives 2,097,152 bytes.
	 * The result of mkdirs is not needed because a folder that already exists is fine.
	 */
	private static File picture(File dir, int megabytes) throws Exception {
		dir.mkdirs();
		File file = new File(dir, "p" + megabytes + ".jpg");
		Files.write(file.toPath(), new byte[megabytes << 20]);
		return file;
	}

	@Test
	public void sizeIsShownAndCleaningEmptiesIt() throws Exception {
		File saved = picture(new File(Environment.getExternalStorageDirectory(), GagaApplication.imageDir), 2);
		File loaded = picture(new File(Common.ROOT, "Picture"), 1);
		SettingActivity settings = openSettings("alice", "secret1");
		TextView size = (TextView) settings.findViewById(R.id.clean_cache_number);
		waitUntil("the size", () -> size.getText().length() > 0);
		// 2MB saved plus 1MB loaded gives the 3MB shown.
		assertEquals("3MB", size.getText().toString());

		settings.findViewById(R.id.clean_cache).performClick();
		waitUntil("the cleaning", () -> "0KB".equals(size.getText().toString()));
		assertFalse(saved.exists() || loaded.exists());
		assertEquals(settings.getString(R.string.success), lastAlert());
	}
}
