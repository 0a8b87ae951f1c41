package com.dalvotor.gagamatch.chat.speech;

import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;

import java.io.File;

/**
 * 语音听写。Wraps the dictation recognizer: it records 8 kHz 16-bit mono PCM into the audio path
 * (RecordButton turns it into WAV and then AMR, which needs 8 kHz) and reports the text.
 */
public class Iat {

	private static final String TAG = "Iat";
	private SpeechRecognizer mIat;
	private String audioPath;

	public Iat(Context context, InitListener listener) {
		mIat = SpeechRecognizer.createRecognizer(context, listener);
	}

	/**
	 * @param name file name without extension; the file is voicePath/name.pcm
	 */
	public void setAudioPath(String name) {
		new File(GagaApplication.voicePath).mkdirs();
		audioPath = GagaApplication.voicePath + "/" + name + ".pcm";
	}

	public String getAudioPath() {
		return audioPath;
	}

	/**
	 * @param lang "en_us", "zh_cn", or "" for the recognizer's default
	 */
	public void listen(RecognizerListener listener, String lang) {
		mIat.setParameter(SpeechConstant.DOMAIN, "iat");
		if (lang != null && lang.length() > 0) {
			mIat.setParameter(SpeechConstant.LANGUAGE, lang);
		}
		if ("zh_cn".equals(lang)) {
			mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
		}
		mIat.setParameter(SpeechConstant.SAMPLE_RATE, "8000");
		// the press may last up to 30 s, so the end of speech is left to the release of the button
		mIat.setParameter(SpeechConstant.VAD_EOS, "30000");
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, audioPath);
		int ret = mIat.startListening(listener);
		if (ret != 0) {
			L.e(TAG, "startListening " + ret);
		}
	}

	public void stopListen() {
		mIat.stopListening();
	}
}
