/*
 * NetMessage(listener, context, code, text).run() passes the code to the listener's getResult and
 * may show a toast carrying the R.array.status entry at that code. In this test, Code 11 from an
 * activity shows status[11]. Code 1, Code -1 sent to a LoginNetWork, and Code 5 with a ChatService
 * as context show no toast. The listener still receives code 5.
 */
package com.dalvotor.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.chat.ChatService;
import com.dalvotor.gagamatch.user.LoginNetWork;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The alert a reply brings: R.array.status indexed by its Code, chosen by caller and context. */
@RunWith(RobolectricTestRunner.class)
public class NetMessageTest {

	@Test
	public void alertByCodeAndCaller() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		String[] status = screen.getResources().getStringArray(R.array.status);
		final int[] got = { 0 };
		INetWork plain = new INetWork() {
			@Override
			public void getResult(int code, String result) {
				got[0] = code;
			}
		};
		new NetMessage(plain, screen, 11, "").run();
		assertEquals(status[11], alert());
		assertEquals(11, got[0]);
		// Clears the Code 11 toast, so the null check below covers only the next three runs.
		ShadowToast.reset();
		new NetMessage(plain, screen, 1, "").run();
		new NetMessage(new LoginNetWork(screen, new Handler(Looper.getMainLooper()), 1, false), screen, -1, "").run();
		// With a service as context no toast appears, yet got[0] becomes 5, so getResult is still
		// called.
		new NetMessage(plain, Robolectric.buildService(ChatService.class).get(), 5, "").run();
		assertNull(alert());
		assertEquals(5, got[0]);
	}

	private static String alert() {
		// Reads the text of the toast's toast_hint view, or null when no toast was shown.
		return ShadowToast.getLatestToast() == null ? null : ((android.widget.TextView) ShadowToast.getLatestToast()
				.getView().findViewById(R.id.toast_hint)).getText().toString();
	}
}
