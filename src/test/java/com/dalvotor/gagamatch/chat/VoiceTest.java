/*
 * Drives voice messages through the conversation screen. A recording made by holding the record
 * button is encoded with an AMR-NB encoder registered through the Robolectric media shadows. It is
 * then uploaded to the store under the app's bucket, sent as a type "1" letter, kept locally as
 * type "5", and played back from the local file. A press that is too short brings an alert and
 * sends nothing. A received voice is downloaded to the voice folder when tapped, played, and
 * marked heard both on the server and locally.
 */
package com.dalvotor.gagamatch.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.chat.voice.view.RecordButton;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.Store;

/** Voice messages: record one and send it (speech text from the stand-in recogniser), play a received one. */
public class VoiceTest extends ChatTestCase {

	@Test
	public void recordsAndSendsVoice() throws Exception {
		// The device's AMR-NB encoder, which the recording is converted with; it passes the
		// samples through.
		MediaFormat amr = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, 8000, 1);
		// 8000 Hz mono at a bit rate of 12200 is the format the encoder is listed for.
		amr.setInteger(MediaFormat.KEY_BIT_RATE, 12200);
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("amrnb-encoder").setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(amr).setIsEncoder(true).build())
				.build());
		// Input and output buffers of 4096 bytes each.
		ShadowMediaCodec.addEncoder("amrnb-encoder", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
		signInAlice();
		lettersToAlice("bob", "say something");
		receive();
		TalkActivity talk = openTalk(mainScreen(), "bob");
		// Switches the input bar over to the record button.
		talk.findViewById(R.id.audio_send_s).performClick();
		assertEquals(View.VISIBLE, talk.findViewById(R.id.rel_voice).getVisibility());
		RecordButton button = (RecordButton) talk.findViewById(R.id.btn_voice);

		long down = SystemClock.uptimeMillis();
		button.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Thread.sleep(1200); // the press itself: shorter than a second is refused
		button.onTouchEvent(MotionEvent.obtain(down, down + 1200, MotionEvent.ACTION_UP, 5, 5, 0));

		waitUntil("voice letter", () -> store.letters.size() == 2);
		Store.Letter voice = store.letters.get(1);
		assertEquals("1", voice.letterType);
		// The letter's voice path is the bucket name followed by the upload key, and the store
		// must hold a file under that key.
		assertTrue(voice.voicePath.startsWith(GagaApplication.bucketName));
		String key = voice.voicePath.substring(GagaApplication.bucketName.length());
		assertTrue("uploaded", store.file(key) != null);
		// The speech text sent with the letter is empty.
		assertEquals("", voice.voiceResult);
		waitUntil("sent", () -> "0".equals(TalkActivityTest.stored("bob").get(0).get("state")));
		Map<String, String> mine = TalkActivityTest.stored("bob").get(0);
		assertEquals("5", mine.get("contenttype"));
		// Locally the message points at the recorded file under the app's voice folder.
		assertTrue(new File(mine.get("voiceurl")).getPath().startsWith(GagaApplication.voicePath));
		assertEquals(talk.getString(R.string.voice_time), text(talk, R.id.voice_time));

		// one's own voice plays from the recorded file
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mine.get("voiceurl")), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The 1000 ms media info registered just above lets the player open the local file;
		// tapping the row then plays it.
		TalkActivityTest.row(talk, TalkActivityTest.rows(talk).size() - 1).findViewById(R.id.voice_layout).performClick();
		assertTrue(TalkAdapter.currentAudioPlayer.isRunning);
	}

	@Test
	public void shortPressSendsNothing() throws Exception {
		signInAlice();
		lettersToAlice("bob", "say something");
		receive();
		TalkActivity talk = openTalk(mainScreen(), "bob");
		talk.findViewById(R.id.audio_send_s).performClick();
		RecordButton button = (RecordButton) talk.findViewById(R.id.btn_voice);
		long down = SystemClock.uptimeMillis();
		button.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Released 100 ms after the press, under the one-second minimum.
		button.onTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(talk.getString(R.string.voice_short), lastAlert());
		// After pending work settles, only bob's letter exists on the server and in the database.
		settle();
		assertEquals(1, store.letters.size());
		assertEquals(1, TalkActivityTest.stored("bob").size());
	}

	@Test
	public void playsReceivedVoiceAndMarksItHeard() throws Exception {
		signInAlice();
		// Puts a voice file on the store under this key with type audio/amr; the letter below
		// reaches it through the upload address.
		store.putFile("ab/cd/ef/abcdef", new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 }, "audio/amr");
		Store.Letter l = new Store.Letter();
		l.sender = "bob";
		l.receiver = "alice";
		l.letterType = "1";
		l.voicePath = Common.GAGAURL + "upload/ab/cd/ef/abcdef";
		l.voiceTime = "3";
		l.voiceLanguage = "en";
		// The letter is dated one minute back, and the clock is reset right after so later store
		// actions carry the real time.
		store.clockOffset = -60000;
		store.addLetter(l);
		store.clockOffset = 0;
		receive();
		TalkActivity talk = openTalk(mainScreen(), "bob");
		// The download lands in the voice folder, named after the key's last segment with .amr
		// added.
		String cached = GagaApplication.voicePath + "/abcdef.amr";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached), new ShadowMediaPlayer.MediaInfo(3000, 0));

		View row = TalkActivityTest.row(talk, 0);
		// The length label is the voice time followed by a double-quote mark.
		assertEquals("3\"", text(row, R.id.tv_length));
		// The unheard mark shows until the voice is played.
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_see).getVisibility());
		row.findViewById(R.id.voice_layout).performClick();
		// Playing sends the heard mark to the server letter.
		waitUntil("heard on the server", () -> l.read);
		assertTrue(new File(cached).exists());
		assertTrue(TalkAdapter.currentAudioPlayer.isRunning);
		assertEquals("1", TalkActivityTest.stored("bob").get(0).get("isSee"));
		assertEquals(View.GONE, row.findViewById(R.id.iv_see).getVisibility());
	}
}
