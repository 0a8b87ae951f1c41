/*
 * Checks the list of translations a member paid for, fed from translation records added straight
 * to the stub store. A text translation shows both texts, and a voice one shows its length and
 * plays on tap. The voice is fetched from the stub server into the app's voice folder before it
 * plays, so the test registers that local path with the media player shadow beforehand.
 */
package com.dalvotor.gagamatch.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.Store;

public class MyTranslationsTest extends MeTestCase {

	/**
	 * Builds a record for alice with the current store time and a fixed language pair; letterType
	 * 1 is used for the voice record.
	 */
	private Store.Translation translation(String content, String trans, int letterType) {
		Store.Translation t = new Store.Translation();
		t.member = "alice";
		t.content = content;
		t.transContent = trans;
		t.transType = "es-es@en-us";
		t.letterType = letterType;
		t.time = store.now();
		store.translations.add(t);
		return t;
	}

	@Test
	public void paidTranslationsShowAndAVoiceOnePlays() throws Exception {
		translation("hola", "hello", 0);
		Store.Translation voice = translation("", "good morning", 1);
		voice.voiceTime = 4;
		store.putFile("voice/tr1", new byte[] { '#', '!', 'A', 'M', 'R', '\n', 0, 0 }, "audio/amr");
		// The record points at the file just stored, under the app's base URL plus upload/.
		voice.voicePath = Common.GAGAURL + "upload/voice/tr1";
		File played = new File(GagaApplication.voicePath, "tr1.amr");
		// Robolectric's media player shadow can only prepare a data source it has info for; 4000
		// ms matches the four-second voiceTime.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));

		MyTranslatationActivity screen = openRow(openMe("alice"), R.id.translate, MyTranslatationActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.translist);
		// The voice record, added later, is expected at the top.
		waitUntil("my translations", () -> rows(list) == 2);
		View row = row(list, 0);
		assertEquals("good morning", text(row, R.id.content));
		// The length is voiceTime followed by two single quotes.
		assertEquals("4''", text(row, R.id.tv_talktime));
		assertEquals(View.GONE, row.findViewById(R.id.content_title).getVisibility());
		assertEquals("hola", text(row(list, 1), R.id.content_title));
		assertEquals("hello", text(row(list, 1), R.id.content));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.talk_layout).getVisibility());

		row.findViewById(R.id.talk_layout).performClick();
		ImageView bubble = (ImageView) row.findViewById(R.id.iv_voice);
		// The running bubble animation shows playback started; the file check proves the voice was
		// downloaded to the expected path.
		waitUntil("the voice playing", () -> ((AnimationDrawable) bubble.getDrawable()).isRunning());
		assertTrue(played.exists());
	}
}
