/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no package registry serves.
 * Only the parameter names the app sets; not the SDK rebuilt.
 */
package com.iflytek.cloud;

public class SpeechConstant {
	public static final String DOMAIN = "domain";
	public static final String LANGUAGE = "language";
	public static final String ACCENT = "accent";
	public static final String SAMPLE_RATE = "sample_rate";
	public static final String VAD_EOS = "vad_eos";
	public static final String ASR_AUDIO_PATH = "asr_audio_path";
}
