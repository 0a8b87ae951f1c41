/*
 * Sends feedback from settings. Text made only of spaces is refused with an alert, nothing is
 * stored and the screen stays open. Real text is then stored on the server under the member's
 * name, and the screen closes with a success alert.
 */
package com.dalvotor.gagamatch.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.me.setting.FeedBackActivity;

import org.junit.Test;

public class FeedbackTest extends SettingsTestCase {

	@Test
	public void textIsSentAndBlankTextRefused() throws Exception {
		FeedBackActivity screen = openRow(openSettings("alice", "secret1"), R.id.feedback_setting, FeedBackActivity.class);
		EditText content = (EditText) screen.findViewById(R.id.content_edittext);
		content.setText("   ");
		screen.findViewById(R.id.send_btn).performClick();
		// Lets any request finish, so an empty store shows that nothing was sent.
		settle();
		assertEquals(screen.getString(R.string.content_notnull), lastAlert());
		assertTrue(store.feedback.isEmpty());
		assertFalse(screen.isFinishing());

		content.setText("Voice translation please");
		screen.findViewById(R.id.send_btn).performClick();
		waitUntil("the feedback", () -> store.feedback.size() == 1);
		assertEquals("alice", store.feedback.get(0).member);
		assertEquals("Voice translation please", store.feedback.get(0).text);
		waitUntil("the screen closes", screen::isFinishing);
		assertEquals(screen.getString(R.string.operation_sucess), lastAlert());
	}
}
