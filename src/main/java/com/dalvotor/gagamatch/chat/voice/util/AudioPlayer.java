package com.dalvotor.gagamatch.chat.voice.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import com.dalvotor.sys.L;

/**
 * 播放语音。Plays one voice file and runs the bubble animation while it plays. Stopping, or the end
 * of the file, releases the player, puts the animation back on its still frame 2 and clears
 * isRunning.
 */
public class AudioPlayer implements OnCompletionListener {

	private static final String TAG = "AudioPlayer";
	private String path;
	private Context mContext;
	private AnimationDrawable animation;
	private MediaPlayer mPlayer;
	public boolean isRunning;

	public AudioPlayer(String path, Context context, AnimationDrawable animation) {
		this.path = path;
		this.mContext = context;
		this.animation = animation;
	}

	public void play() {
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(path);
			mPlayer.setOnCompletionListener(this);
			mPlayer.prepare();
			mPlayer.start();
			isRunning = true;
			if (animation != null)
				animation.start();
		} catch (Exception e) {
			L.e(TAG, e);
			stop();
		}
	}

	public void stop() {
		if (mPlayer != null) {
			try {
				if (isRunning)
					mPlayer.stop();
			} catch (IllegalStateException e) {
				L.e(TAG, e);
			}
			mPlayer.release();
			mPlayer = null;
		}
		isRunning = false;
		if (animation != null) {
			animation.stop();
			animation.selectDrawable(2);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
	}
}
