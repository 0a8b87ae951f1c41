package com.dalvotor.gagamatch.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.AppTestCase;
import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.sys.common.Common;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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

	/** Starts the screen that the activity opened last; fails if it opened another one. */
	protected <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
		Intent next = nextStarted(from);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return start(screen, next);
	}

	protected <T extends Activity> T openRow(Activity from, int row, Class<T> screen) throws Exception {
		from.findViewById(row).performClick();
		return open(from, screen);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Row i of a list (after its headers), made by its adapter. */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	protected static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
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

	/** The text of the last alert (Util.ShowAlert), or null. */
	protected static String lastAlert() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_hint)).getText().toString();
	}
}
