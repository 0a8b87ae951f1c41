/*
 * Dialog that offers translation target languages as seven buttons in language_buttons_wrapper.
 * Showing it dims the host activity's window to half opacity, and ShowPopWindow plays the grow-in
 * animation. A button click builds a TransType from the device language code plus a target suffix,
 * puts it into the item map and starts TranslateNetWork with this dialog as the INetWork receiver.
 * The click then closes the dialog, which animates the buttons out and restores full opacity. The
 * result arrives in getResult, which alerts the user; on success it also sends the
 * ACTION_GOLDUPDATE broadcast and calls the optional TranslateCallBack.
 */
package com.dalvotor.sys.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.news.TranslateNetWork;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;

import java.util.Map;

public class LanguageChooseDialog extends Dialog implements INetWork{
	private RelativeLayout LanguageButtonsWrapper ;
	/**
	 * True while the buttons are shown; ShowPopWindow flips it and ClosePopWindow resets it.
	 */
	private boolean areButtonsShowing = false;
	private Context context;
	Handler mHandler;
	Map<String, String> item;
	TranslateCallBack translateCallBack;
	/**
	 * Leaves item and mHandler null, so transSubmit needs the three-argument constructor.
	 */
	public LanguageChooseDialog(Context context) {
		super(context);
		this.context = context;
	}

	public LanguageChooseDialog(Context context, Map<String, String> item,int theme) {
		super(context, theme);
		this.context = context;
		mHandler = new Handler();
		this.item = item;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.languagechoosedialog);
		// The context must be an Activity, because its window alpha is changed here and restored
		// in dismiss.
		WindowManager.LayoutParams params = ((Activity) context).getWindow()
				.getAttributes();
		params.alpha = 0.5f;
		((Activity) context).getWindow().setAttributes(params);
		LanguageButtonsWrapper = (RelativeLayout) findViewById(R.id.language_buttons_wrapper);
		SetClickListeners();

	}
	public void ShowPopWindow(){

		LanguageChooseAnimations.Init(context);
		// Animates in only when the buttons are hidden but always flips the flag, so a second call
		// while they are shown marks them hidden without animating out.
		if (!areButtonsShowing) {

			LanguageChooseAnimations.startAnimationsIn(LanguageButtonsWrapper, 300);
		}
		areButtonsShowing = !areButtonsShowing;
	}
	public void ClosePopWindow() {
		if (areButtonsShowing) {

			LanguageChooseAnimations.startAnimationsOut(LanguageButtonsWrapper, 300);
		}
		areButtonsShowing = false;
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		// Buttons call ClosePopWindow and then dismiss, which calls it again; the second call
		// finds the buttons already hidden and does nothing.
		ClosePopWindow();
		WindowManager.LayoutParams params = ((Activity) context).getWindow()
				.getAttributes();
		params.alpha = 1f;
		((Activity) context).getWindow().setAttributes(params);
		super.dismiss();
	}
	/**
	 * Maps the device language to the TransType prefix, so "ru" gives "rs" and "de" gives "gm";
	 * any code not listed falls back to "en". language must be non-null because equals is called
	 * on it.
	 */
	public String getLanguageCode(String language){
		String language_code="en";
		if (language.equals("zh")) {
			language_code="cn";
		}else if(language.equals("tw")){
			language_code="tr";
		}else if(language.equals("en")){
			language_code="en";
		}else if(language.equals("ko")){
			language_code="ko";
		}else if(language.equals("ru")){
			language_code="rs";
		}else if(language.equals("de")){
			language_code="gm";
		}else if(language.equals("es")){
			language_code="sp";
		}else if(language.equals("ja")){
			language_code="jp";
		}
		
		
		return language_code;
	}
	@Override
	public void getResult(int code, String result) {
		// Code 1 is success and 11 means not enough money; any other code is ignored without
		// feedback.
		if(1==code){
			Util.ShowAlert(context, context.getString(R.string.submit_trans_success));
			context.sendBroadcast(new Intent("com.dalvotor.gagamatch.me.MyFragment.ACTION_GOLDUPDATE"));
			if(translateCallBack != null){
				translateCallBack.onSuccess(code, result);
			}
		}else if(11==code){
			Util.ShowAlert(context, context.getString(R.string.money_not_enough));
		}
	}
	
	private void SetClickListeners(){
		// Buttons are wired by child index: 0 to 3 give @cn, @tr, @en and @ko, and 4, 5 and 6 give
		// @jp, @sp and @gm, so the layout needs at least seven children in that order.
		LanguageButtonsWrapper.getChildAt(0).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				
				String type="@cn";
				
				transSubmit(type);
				
				ClosePopWindow();
				LanguageChooseDialog.this.dismiss();
			}
		});
		LanguageButtonsWrapper.getChildAt(1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String type="@tr";
				transSubmit(type);
				ClosePopWindow();
				LanguageChooseDialog.this.dismiss();
			}
		});
		LanguageButtonsWrapper.getChildAt(2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String type="@en";
				transSubmit(type);
				ClosePopWindow();
				LanguageChooseDialog.this.dismiss();
			}
		});
		LanguageButtonsWrapper.getChildAt(3).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String type="@ko";
				transSubmit(type);
				ClosePopWindow();
				LanguageChooseDialog.this.dismiss();
			}
		});
		LanguageButtonsWrapper.getChildAt(6).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String type="@gm";
				transSubmit(type);
				ClosePopWindow();
				LanguageChooseDialog.this.dismiss();
			}
		});
		LanguageButtonsWrapper.getChildAt(5).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String type="@sp";
				transSubmit(type);
				ClosePopWindow();
				LanguageChooseDialog.this.dismiss();
			}
		});
		LanguageButtonsWrapper.getChildAt(4).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String type="@jp";
				transSubmit(type);
				ClosePopWindow();
				LanguageChooseDialog.this.dismiss();
			}
		});
	}
	private void transSubmit(String type){
		String language = Util.getLanguage(context);
		String language_code= getLanguageCode(language);
		// Device language zh and the @en button give "cn@en"; this value overwrites any earlier
		// TransType in the shared item map.
		String TransType=language_code+type;
		Log.e("trans type", "transtype value is "+TransType);
		item.put("TransType", TransType);
		TranslateNetWork conn = new TranslateNetWork(context,
				mHandler, item, this);
		conn.StartTranslate();
	}
	public interface TranslateCallBack{
		void onSuccess(int code,String result);
	}
	public void setCallBack(TranslateCallBack translateCallBack){
		this.translateCallBack = translateCallBack;
	}
}
