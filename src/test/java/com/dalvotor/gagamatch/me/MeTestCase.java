package com.dalvotor.gagamatch.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.AppTestCase;
import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.sys.common.Common;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** The me-tab tests start where a member does: signed in, main screen, me tab. */
abstract class MeTestCase extends AppTestCase {

	@Before
	public void clearBadges() {
		Common.Vistor_Unread = Common.Gift_Unread = Common.Activity_Unread = Common.Friend_Unread = 0;
		Common.Zan_News_Unread = Common.Reply_Unread = 0;
	}

	/** Signs in, opens the main screen that the login starts and its me tab. */
	protected MenuActivity openMe(String name) throws Exception {
		signIn(name, "secret1");
		Intent[] main = new Intent[1];
		waitUntil("the main screen", () -> (main[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(MenuActivity.class.getName(), main[0].getComponent().getClassName());
		MenuActivity menu = start(MenuActivity.class, main[0]);
		menu.findViewById(R.id.layout_me).performClick();
		settle();
		return menu;
	}

	/** Writes a one-colour PNG picture, as a camera, gallery or cropper would leave it. */
	protected static File picture(File file, int rgb) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff000000 | rgb);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The picture an image view shows, or null when it shows none loaded. */
	protected static Bitmap shown(ImageView view) {
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** Whether a picture is about that colour in its middle (JPEG shifts it a little). */
	protected static boolean near(Bitmap b, int rgb) {
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs((c >> shift & 0xff) - (rgb >> shift & 0xff)) > 24)
				return false;
		return true;
	}
}
