/*
 * Binds translation records to rows of the translate_message layout, showing either the original
 * text or a voice bubble with the clip length, plus the translated text once a record's state is
 * 1. Rows reuse a ViewHolder kept in the view tag. Tapping a voice row plays a local .amr file
 * through a single static AudioPlayer shared by every adapter instance, or starts a download when
 * the file is absent. The activity stops that player on pause and on destroy.
 */
package com.dalvotor.gagamatch.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.chat.DownloadTokenNetWork;
import com.dalvotor.gagamatch.chat.voice.util.AudioPlayer;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Util;

import java.io.File;
import java.util.List;

public class MyTranslatationAdapter extends BaseAdapter {
	Activity mContext;
	List<TranlationObject> transitems;
	/**
	 * Lets only one clip play at a time: a tap stops whatever this field holds before storing a
	 * new player.
	 */
	public static AudioPlayer currentAudioPlayer;
	/**
	 * Position of the last voice row tapped, used to tell a second tap on the same row from a tap
	 * on another row.
	 */
	int currentPosition;
	public MyTranslatationAdapter(Activity context,List<TranlationObject> transitems){
		this.mContext=context;
		this.transitems=transitems;
	}
	@Override
	public int getCount() {
		return transitems.size();
	}

	@Override
	public Object getItem(int position) {
		return transitems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final TranlationObject item=transitems.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView=LayoutInflater.from(mContext).inflate(R.layout.translate_message,null);	
			holder=new ViewHolder();
			holder.datetime=(TextView)convertView.findViewById(R.id.datetime);
			holder.title=(TextView)convertView.findViewById(R.id.content_title);
			holder.contents=(TextView)convertView.findViewById(R.id.content);
			holder.talk_layout=(RelativeLayout)convertView.findViewById(R.id.talk_layout);
			holder.tv_talktime=(TextView)convertView.findViewById(R.id.tv_talktime);
			holder.trans_layout=(LinearLayout)convertView.findViewById(R.id.trans_content_layout);
			// Both start visible; the lettertype branches below hide what a record does not use.
			holder.contents.setVisibility(View.VISIBLE);
			holder.talk_layout.setVisibility(View.VISIBLE);
			convertView.setTag(holder);	
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Looked up on each bind instead of kept in the holder, and captured by the click listener
		// so the animation shows in this row's icon.
		final ImageView iv_voice=(ImageView) convertView.findViewById(R.id.iv_voice);
		int voiceTime = Integer.valueOf(item.getVoiceTime());
		// The bubble grows 4 dp per second over an 80 dp base at 3 seconds: a 10-second clip gives
		// (10-3)*4+80 = 108 dp, and a 3-second clip gives 80 dp.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				Util.dip2px(mContext, (voiceTime - 3) * 4 + 80),RelativeLayout.LayoutParams.WRAP_CONTENT);
		holder.talk_layout.setLayoutParams(lp);
		
		holder.datetime.setText(Util.getRuleDate(Util.getLocalDataTime(item.getOpTime())));
		holder.title.setText(item.getContent());
		final String trans_Content=item.getTransContent();
		int state=item.getState();
		int lettertype=item.getLetterType();
		 // Lettertype 1 is a voice record: the title is hidden and the bubble shows the length
		 // with a '' suffix, for example 12''.
		 if(1==lettertype){
			holder.talk_layout.setVisibility(View.VISIBLE);
			holder.title.setVisibility(View.GONE);
			holder.tv_talktime.setText(item.getVoiceTime()+"''");
			// A new listener is set on every bind, because a recycled row may have belonged to
			// another position.
			holder.talk_layout.setOnClickListener(new View.OnClickListener() {
				AnimationDrawable voiceAnimation = null;
				@Override
				public void onClick(final View arg0) {
					iv_voice.setImageResource(R.animator.voice_translate);
					voiceAnimation = (AnimationDrawable) iv_voice.getDrawable();
					// Shows frame index 2 before playback; the same drawable is handed to the
					// player or to the downloader.
					voiceAnimation.selectDrawable(2);
                    final String url=item.getVoicePath();
					int start = url.lastIndexOf("/");
					// The local name is the last path segment of the voice URL plus .amr under
					// voicePath, so a URL ending in /ab12 maps to voicePath/ab12.amr.
					final String fileName = url.substring(start + 1);
					final File file = new File(
							GagaApplication.voicePath + "/" + fileName+ ".amr");
					// a second tap on the item that is playing stops it
					if (currentPosition == position&& currentAudioPlayer != null && currentAudioPlayer.isRunning) {
						currentAudioPlayer.stop();
					} else {
						if (currentAudioPlayer != null) {
							currentAudioPlayer.stop();
						} 
						if (file.exists()) {
							AudioPlayer audioPlayer = new AudioPlayer(file.getPath(),mContext, voiceAnimation);
							audioPlayer.play();
							currentAudioPlayer = audioPlayer;
						} else {
							// With no local file the clip is fetched instead; this branch leaves
							// currentAudioPlayer unchanged.
							new DownloadTokenNetWork(mContext,url,"-1",voiceAnimation,null,null).getToken();
						}
					}
					// Recorded on every tap, including a tap that only stopped playback.
					currentPosition = position;
				}	
			});
			 // State 1 means a translation is available: only then is the translated text filled
			 // in and its panel shown.
			 if(state==1){
				 holder.contents.setText(trans_Content);
				 holder.contents.setVisibility(View.VISIBLE);
				 holder.trans_layout.setVisibility(View.VISIBLE); 
			 }else{
				 holder.trans_layout.setVisibility(View.GONE); 
				 holder.contents.setVisibility(View.GONE);
			 }
		 }else if(lettertype==0){	 	 
			 holder.talk_layout.setVisibility(View.GONE);
			 holder.title.setVisibility(View.VISIBLE);
			 if(state==1){
				 holder.contents.setText(trans_Content);
				 holder.contents.setVisibility(View.VISIBLE);
				 holder.trans_layout.setVisibility(View.VISIBLE); 
			 }else{
				 holder.contents.setVisibility(View.GONE);
				 holder.trans_layout.setVisibility(View.GONE);
			 }
		 }
		
		return convertView;
	}
	private static class ViewHolder {	
		TextView title;
		TextView datetime;
		TextView contents;
		TextView tv_talktime;
		RelativeLayout talk_layout;
		LinearLayout trans_layout;
	} 
	
}
