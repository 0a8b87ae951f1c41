/*
 * Stand-in for the iFlytek MSC speech SDK's dictation recognizer (com.iflytek.cloud), which no
 * package registry serves; not the SDK rebuilt. It does what it honestly can: it records the
 * microphone as 16-bit mono PCM at "sample_rate" into "asr_audio_path" while listening. It has no
 * speech engine, so on stopListening it reports one last result that holds no words (the app then
 * goes its own way for an empty text). If the microphone could not be opened, stopListening
 * reports error 20006 (recording failed) instead. Callbacks come on the main thread, after the
 * call that caused them.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class SpeechRecognizer {

	public static final int ERROR_AUDIO_RECORD = 20006;
	private static final String EMPTY_RESULT = "{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[]}";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final HashMap<String, String> params = new HashMap<String, String>();
	private RecognizerListener listener;
	private volatile boolean recording;
	private boolean failed;
	private Thread recordThread;

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
		final SpeechRecognizer recognizer = new SpeechRecognizer();
		if (initListener != null) {
			recognizer.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					initListener.onInit(0);
				}
			});
		}
		return recognizer;
	}

	public boolean setParameter(String key, String value) {
		if (value == null)
			params.remove(key);
		else
			params.put(key, value);
		return true;
	}

	public int startListening(final RecognizerListener l) {
		if (recording)
			stopRecording();
		listener = l;
		failed = false;
		int rate = 16000;
		try {
			rate = Integer.parseInt(params.get(SpeechConstant.SAMPLE_RATE));
		} catch (Exception e) {
			// default rate
		}
		final String path = params.get(SpeechConstant.ASR_AUDIO_PATH);
		final AudioRecord record;
		try {
			int min = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(min, rate / 5) * 2);
			if (record.getState() != AudioRecord.STATE_INITIALIZED) {
				record.release();
				failed = true;
				return 0;
			}
			record.startRecording();
		} catch (Exception e) {
			failed = true;
			return 0;
		}
		recording = true;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				FileOutputStream out = null;
				try {
					if (path != null)
						out = new FileOutputStream(path);
					byte[] buffer = new byte[1024];
					while (recording) {
						int n = record.read(buffer, 0, buffer.length);
						if (n > 0 && out != null)
							out.write(buffer, 0, n);
						else if (n <= 0)
							Thread.sleep(10);
					}
				} catch (Exception e) {
					// the file keeps what was written
				} finally {
					try {
						record.stop();
					} catch (Exception e) {
						// already stopped
					}
					record.release();
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							// nothing more to write
						}
					}
				}
			}
		});
		recordThread.start();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				l.onBeginOfSpeech();
			}
		});
		return 0;
	}

	public void stopListening() {
		final RecognizerListener l = listener;
		if (failed) {
			failed = false;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					l.onError(new SpeechError(ERROR_AUDIO_RECORD, "record error"));
				}
			});
			return;
		}
		if (!recording)
			return;
		stopRecording();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				l.onEndOfSpeech();
				l.onResult(new RecognizerResult(EMPTY_RESULT), true);
			}
		});
	}

	private void stopRecording() {
		recording = false;
		if (recordThread != null) {
			try {
				recordThread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			recordThread = null;
		}
	}
}
