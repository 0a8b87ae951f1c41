package com.dalvotor.gagamatch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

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

	/** The text of the latest Util.ShowAlert toast, or null. */
	protected static String lastAlert() {
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		return toast == null ? null : ((android.widget.TextView) toast.getView().findViewById(cn.com.dalvotor.gagamatch.R.id.toast_hint)).getText().toString();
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
