package com.dalvotor.gagamatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.user.LoginNetWork;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.MD5;
import com.dalvotor.sys.database.GagaDBHelper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** Base of the screen tests: a stand-in server on a free port that the app points at, and waits for its network threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected StubServer server;
	protected Store store;

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
		store = server.store();
		server.start(0);
		Common.GAGAURL = server.baseUrl();
		GagaApplication.bucketName = Common.GAGAURL + "upload/";
		GagaDBHelper.instance = null;
	}

	@After
	public void stopServer() {
		server.stop();
		GagaDBHelper.instance = null;
	}

	/** Runs the main looper until the condition holds; fails after thirty seconds. */
	protected void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		shadowOf(Looper.getMainLooper()).idle();
		boolean done;
		while (!(done = condition.getAsBoolean()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out waiting for: " + what, done);
	}

	/** Lets queued network replies arrive for a short while, for checks that something did not happen. */
	protected void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for the screen that the activity starts next. */
	protected Intent nextStarted(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitUntil("a started screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	protected <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** Starts the screen that the activity opened next; fails if it opened another one. */
	protected <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
		Intent next = nextStarted(from);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return start(screen, next);
	}

	/** Taps the row (a view of the activity) and starts the screen it opens. */
	protected <T extends Activity> T openRow(Activity from, int row, Class<T> screen) throws Exception {
		from.findViewById(row).performClick();
		return open(from, screen);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Row i of a list (after its headers), made by its adapter. */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** Rows of a list without its headers and footers. */
	protected static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The text of the last alert (Util.ShowAlert), or null. */
	protected static String lastAlert() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : text(toast.getView(), R.id.toast_hint);
	}

	/** Creates the member on the server and logs in through the app's own login call. */
	protected void signIn(String name, String password) throws InterruptedException {
		if (store.user(name) == null) {
			store.addUserPlain(name, password);
		}
		new LoginNetWork(Robolectric.buildActivity(Activity.class).setup().get(), new Handler(Looper.getMainLooper()), 0, false)
				.startLogin(name, MD5.getMD5(password));
		waitUntil("login of " + name, () -> store.key(name) != null && store.key(name).equals(GagaApplication.getZK())
				&& GagaApplication.getUser_2() != null);
	}
}
