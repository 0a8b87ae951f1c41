/*
 * A press-and-hold button that records speech through Iat and reports each stage to an
 * OnFinishedRecordListener. A press stops any playing message audio, checks the network, names the
 * audio file after the current time, reports START and starts listening. A release stops listening
 * and measures how long the button was held. A hold under 1000 ms reports END at once; a longer
 * hold reports ongoing. The recognizer callbacks then convert pcm to wav to amr and report END
 * with the amr path and the text. intervalTime is written on release and read by the callbacks,
 * which stay silent for short presses.
 */
package com.dalvotor.gagamatch.chat.voice.view;

import android.content.Context;
import android.media.AmrInputStream;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import cn.com.dalvotor.gagamatch.R;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.dalvotor.gagamatch.chat.TalkAdapter;
import com.dalvotor.gagamatch.chat.speech.Iat;
import com.dalvotor.gagamatch.chat.speech.util.JsonParser;
import com.dalvotor.gagamatch.chat.speech.util.Pcm2Wav;
import com.dalvotor.sys.common.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecordButton extends Button {
	private OnFinishedRecordListener finishedListener;
	private long startTime;
	private String fileName;
	private Context mContext;
	
	/**
	 * Stage codes passed as the type argument of onFinishedRecord: START 0, ongoing 1, END 2.
	 */
	private final int START = 0;
	private final int ongoing = 1;
	private final int END = 2;
	private static final int MIN_INTERVAL_TIME = 1000;
	/**
	 * Set when the button is released. Gating the callbacks on it keeps a short press, which
	 * already reported END on release, from reporting again.
	 */
	private long intervalTime;

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RecordButton(Context context) {
		super(context);
		init(context);
	}

	Iat iat;
	
	/**
	 * Collects the parsed text fragments and is cleared on each press.
	 */
	private String result = "";
	
	/**
	 * Every constructor calls this, so iat exists before any touch arrives.
	 */
	private void init(Context context){
		mContext = context;
		iat = new Iat(mContext, mInitListener);
	}
	
	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
		}
	};
	/**
	 * 识别监听器。
	 */
	private RecognizerListener recognizerListener = 
			new RecognizerListener() {
		@Override
		public void onVolumeChanged(int volume) {
		}
	
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			result += JsonParser.parseIatResult(results.getResultString());
			// Fragments are appended to result; conversion and the END report happen only on the
			// last one, and only after a press of at least 1000 ms.
			if(isLast && intervalTime >= MIN_INTERVAL_TIME){
				String amrPath = null;
				try {
					// Sibling paths come from replacing every "pcm" in the audio path, so the path
					// elsewhere must not contain it. Conversion errors are only printed, and then
					// no amr path is reported.
					pcm2wav(iat.getAudioPath(), iat.getAudioPath().replace("pcm",
							"wav"));
					wav2amr(iat.getAudioPath().replace("pcm", "wav"));
					amrPath = iat.getAudioPath().replace("pcm","amr");
				} catch (Exception e) {
					e.printStackTrace();
				}
				finishRecord(amrPath, result, END);
			}
		}
	
		@Override
		public void onError(SpeechError error) {
			// An error reports END with a null path and null text, but only after a long press.
			// Code 20003 shows the check_notwork alert; any other code shows operation_faile.
			if(intervalTime >= MIN_INTERVAL_TIME){
				if(error.getErrorCode()  ==  20003){
					Util.ShowAlert(mContext,mContext.getString(R.string.check_notwork),getResources().getDimensionPixelSize(R.dimen.title_height));
				}else{
					Util.ShowAlert(mContext,mContext.getString(R.string.operation_faile),getResources().getDimensionPixelSize(R.dimen.title_height));
				}
				finishRecord(null, null, END);
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	
		@Override
		public void onBeginOfSpeech() {
		}
	
		@Override
		public void onEndOfSpeech() {
		} 
	};

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		finishedListener = listener;
	}

	/**
	 * Always returns true, so the button consumes the whole gesture and still receives the UP or
	 * CANCEL that follows a DOWN.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int[] location = new int[4]; // 四个值：x1,y1,x2,y2
		getLocationInWindow(location);
		location[2] = location[0] + getWidth();
		location[3] = location[1] + getHeight();
		switch (action) {
			case MotionEvent.ACTION_DOWN://开始录音	
				if(TalkAdapter.currentAudioPlayer!=null&&TalkAdapter.currentAudioPlayer.isRunning){
					TalkAdapter.currentAudioPlayer.stop();
				}
						
				if (!Util.isNetworkAvailable(mContext)) {
					Util.ShowAlert(mContext,mContext.getString(R.string.check_notwork),mContext.getResources().getDimensionPixelSize(R.dimen.title_height));
					// A startTime of 0 means nothing was started, so the matching UP or CANCEL is
					// ignored at the check below.
					startTime = 0;
					break;
				}
					
				startTime = System.currentTimeMillis();
				result = "";
			
				fileName = System.currentTimeMillis() + "";
				iat.setAudioPath(fileName);
				finishRecord(null, null, START);
				// "en" maps to "en_us" and "zh" to "zh_cn"; any other language passes an empty
				// string.
				if ("en".equals(Util.getDefaultLanguage(mContext))){
					iat.listen(recognizerListener, "en_us");
				}else if("zh".equals(Util.getDefaultLanguage(mContext))){
					iat.listen(recognizerListener, "zh_cn");
				}else{
					iat.listen(recognizerListener, "");
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: //录音结束	
				if (startTime == 0) {
					break;
				}
				iat.stopListen();
				long nowTime = System.currentTimeMillis();
				// For example, a release 800 ms after the press gives 800 < 1000, so a voice_short
				// alert and END follow. At 1500 ms, ongoing is reported and END comes later from
				// onResult.
				intervalTime = nowTime - startTime;
				if (intervalTime < MIN_INTERVAL_TIME) {
					Util.ShowAlert(getContext(), getContext().getString(R.string.voice_short), -1);
					finishRecord(null, null, END);
				} else {
					finishRecord(null, null, ongoing);
				}			
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * All stage reports go through here. It does nothing when no listener is set, and the interval
	 * argument is always 5.
	 */
	private void finishRecord(String path, String resultRecognizer, int type) {
		if (finishedListener != null) {
			finishedListener.onFinishedRecord(path,
					5, resultRecognizer, type);

		}
	}

	public interface OnFinishedRecordListener {
		public void onFinishedRecord(String path, int interval, String result,
				int type);
	}
	
	 /**
	  * Wraps any conversion exception in a RuntimeException, so the catch in onResult leaves
	  * amrPath null.
	  */
	 private void pcm2wav(String filePath,
	 String targetFile){
	 Pcm2Wav tool = new Pcm2Wav();
	 try {
	 tool.convertAudioFiles(filePath, targetFile);
	 } catch (Exception e) {
	 throw new RuntimeException(e);
	 }
	 }
	//将wav的文件格式转换成amr文件格式
	public void wav2amr(String path) throws IOException {		
		InputStream fis = new FileInputStream(path);				
		AmrInputStream ais = new AmrInputStream(fis);// 将wav作为输入流，进行amr编码		
		File amrFile = new File(path.replace("wav", "amr")); // 根据输入的路径创建一个amr格式的文件		
		amrFile.createNewFile();			
		OutputStream os = null;
		try {
		os = new FileOutputStream(amrFile); // 将amr作为输出流，用输入流写，就可以转化了
		byte[] buffer = new byte[1024];
		os.write('#');
		os.write('!');
		os.write('A');
		os.write('M');
		os.write('R');
		os.write('\n');			
		int c = 0 ;
		// Copies until read returns 0 or -1.
		while ((c = ais.read(buffer)) > 0) {
			os.write(buffer, 0, c);
		}
		} finally {
			// Closes the output first; the nested finally still closes the amr input stream if
			// that close throws.
			try {
				if (os != null) {
					os.close();
				}
			} finally {
				ais.close();//删除转换用的临时wav文件
			}
		}
		File wavFile = new File(path);			
		if(wavFile.exists()){
			wavFile.delete();
		}		
	}
}
