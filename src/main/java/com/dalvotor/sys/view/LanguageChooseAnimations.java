/*
 * Static helpers that animate a group of ImageButtons out of and back into the group's centre.
 * startAnimationsIn grows each child from zero size while sliding it from the centre to its
 * laid-out place. startAnimationsOut slides each child to the centre while shrinking it to zero.
 * Both read sizes and positions from the current layout, so the group must already be laid out and
 * every child must be an ImageButton.
 */
package com.dalvotor.sys.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;

public class LanguageChooseAnimations {
	/**
	 * Holds the application context given to Init, not the calling activity.
	 */
	static Context mycontext;
	public static void Init(Context context) {
		mycontext = context.getApplicationContext();
	}

	/**
	 * Rotation about the view's own centre that keeps its final angle when it ends.
	 */
	public static Animation getRotateAnimation(float fromDegrees,
			float toDegrees, int durationMillis) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setDuration(durationMillis);
		rotate.setFillAfter(true);
		return rotate;
	}

	@SuppressLint("NewApi")
	public static void startAnimationsIn(ViewGroup viewgroup, int durationMillis) {
		// Centre of the group in its own coordinates, halved with int division. Each child's
		// centre below is taken in the group's coordinates.
		float x0 = viewgroup.getWidth()/2;
		float y0 = viewgroup.getHeight()/2;
		
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			final ImageButton inoutimagebutton = (ImageButton) viewgroup.getChildAt(i);
			inoutimagebutton.setVisibility(View.VISIBLE);
			int x1 = inoutimagebutton.getWidth()/2+inoutimagebutton.getLeft();
			int y1 = inoutimagebutton.getHeight()/2+inoutimagebutton.getTop();
			
			// Starts offset by the vector from the child's centre to the group's centre and ends
			// at zero: in a 400 px wide group, a child at left 20 and width 80 has x0 200 and x1
			// 60, so it starts 140 px right of its place.
			Animation translate = new TranslateAnimation(x0-x1,0.0f, y0-y1,0.0f);
			translate.setFillAfter(true);
			translate.setDuration(durationMillis);
			// Staggers children from 0 to 100 ms with integer division: seven children get offsets
			// of 0, 16, 33, 50, 66, 83 and 100 ms.
			translate.setStartOffset((i * 100)/(-1 + viewgroup.getChildCount()));
			translate.setStartOffset((i * 100)/(-1 + viewgroup.getChildCount()));

			ScaleAnimation scale = new ScaleAnimation(0f, 1f,0f, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scale.setDuration(durationMillis);
			scale.setFillAfter(true);
			scale.setStartOffset((i * 100)/(-1 + viewgroup.getChildCount()));
			AnimationSet mAnimationSet=new AnimationSet(false);
	        mAnimationSet.addAnimation(scale);
	        mAnimationSet.addAnimation(translate);
	        mAnimationSet.setFillAfter(true);
	        mAnimationSet.setInterpolator(new OvershootInterpolator(2));
			mAnimationSet.setAnimationListener( new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation arg0) {
					
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
					
					
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// Fill-after keeps each child at full size and in place once the set ends.
					inoutimagebutton.setVisibility(View.VISIBLE);
					
				}});
			inoutimagebutton.startAnimation(mAnimationSet);
		}
	}
	 
	 public static void startAnimationsOut(ViewGroup viewgroup, int durationMillis) {
		 float x0 = viewgroup.getWidth()/2;
			float y0 = viewgroup.getHeight()/2;
			Log.e("pivot", x0+"  "+y0);	
		 for (int i = 0; i < viewgroup.getChildCount(); i++) {
				ImageButton inoutimagebutton = (ImageButton) viewgroup.getChildAt(i);
				int x1 = inoutimagebutton.getWidth()/2+inoutimagebutton.getLeft();
				int y1 = inoutimagebutton.getHeight()/2+inoutimagebutton.getTop();
			 
			 Animation translate = new TranslateAnimation(0.0f, x0-x1, 0.0f, y0-y1);
			 translate.setFillAfter(true);
			 translate.setDuration(durationMillis);
			 // Translation offsets run in reverse, (n - i) * 100 / (n - 1) ms, while the scale
			 // below uses i * 100 / (n - 1); with seven children the first child starts sliding at
			 // 116 ms and the last at 16 ms.
			 translate.setStartOffset(((viewgroup.getChildCount() - i) * 100) / (-1 + viewgroup.getChildCount()));
			 
			 ScaleAnimation scale = new ScaleAnimation(1f, 0f, 1f, 0f,
			 Animation.RELATIVE_TO_SELF, 0.5f,
			 Animation.RELATIVE_TO_SELF, 0.5f);
			 scale.setDuration(durationMillis);
			 scale.setFillAfter(true);
			 scale.setStartOffset((i * 100) / (-1 + viewgroup.getChildCount()));
		 
			 AnimationSet mAnimationSet=new AnimationSet(false);
			 mAnimationSet.addAnimation(scale);
			 mAnimationSet.addAnimation(translate);
			 // Fill-after leaves the children shrunk at the centre; their visibility is not
			 // changed.
			 mAnimationSet.setFillAfter(true);
			 mAnimationSet.setAnimationListener( new Animation.AnimationListener(){

					@Override
					public void onAnimationStart(Animation arg0) {
						
						
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
						
						
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						
					}});
			 inoutimagebutton.startAnimation(mAnimationSet);
		 }
	 	}
}
