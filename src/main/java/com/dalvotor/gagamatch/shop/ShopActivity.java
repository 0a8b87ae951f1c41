/*
 * Hosts the shop screens, swapping one fragment into R.id.goods at a time. The intent's "flagtype"
 * picks the start: "0" opens the gift list and "1" opens the account upgrade. An optional
 * "peoplename" is passed to both of those fragments as the target account. The bottom icons each
 * build a fresh fragment, replace the current one and set the icon highlight, and the left button
 * closes the activity.
 */
package com.dalvotor.gagamatch.shop;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.chat.ChatFragmet;
import com.dalvotor.gagamatch.me.MeFragment;
import com.dalvotor.sys.GagaApplication;

@SuppressLint("NewApi")
public class ShopActivity extends FragmentActivity implements View.OnClickListener {
	private static final String TAG = "MenuActivity";

	/**
	 * 送礼物fragment
	 */
	private ShopGiftFragment giftFragment;
	/**
	 * 
	 * 商城账户fragment
	 */
	private ShopAccountFragment accountFragment;

	private ChatFragmet chatFragment;

	private MeFragment meFragment;

	/** 四个Button */
	private ImageView giftIv;
	private ImageView faceIv;
	private ImageView filterIv;
	private ImageView upgradeIv;
	ImageView left_btn;
	ImageView right_btn;
	TextView title;
	private String type;
	/**
	 * Stays empty when no "peoplename" extra is given.
	 */
	private String username = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers this activity in the application's activity list.
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.shop);

		// Only "0" and "1" pick a starting fragment; any other value leaves the container empty
		// under the default gift title.
		type = getIntent().getStringExtra("flagtype");

		if (this.getIntent().hasExtra("peoplename")) {

			username = this.getIntent().getStringExtra("peoplename");

		}

		
		// initView must run first, because the branches below use title and the icon views.
		initView();
		
		if(type.equals("0")){
			
			//送礼物
			clickSendGiftsBtn();
			title.setText(getString(R.string.giftlist));
			
		}else if(type.equals("1")){

			//vip
			clickAccountBtn();
			title.setText(getString(R.string.upgrade));
		}
		
	}

	/**
	 * 初始化组件
	 * */
	private void initView() {
		giftIv = (ImageView) findViewById(R.id.gift);
		faceIv = (ImageView) findViewById(R.id.face);
		filterIv = (ImageView) findViewById(R.id.filter);
		upgradeIv = (ImageView) findViewById(R.id.upgrade);

		left_btn = (ImageView) this.findViewById(R.id.left_btn);
		right_btn = (ImageView) this.findViewById(R.id.right_btn);
		title = (TextView) this.findViewById(R.id.title);

		left_btn.setOnClickListener(this);
		right_btn.setVisibility(View.GONE);
		// Default title, kept for any flagtype other than "1".
		title.setText(R.string.giftlist);

		// Face and filter are hidden, so their branches in onClick run only if these icons are
		// shown again.
		faceIv.setVisibility(View.GONE);
		filterIv.setVisibility(View.GONE);

		giftIv.setOnClickListener(this);
		faceIv.setOnClickListener(this);
		filterIv.setOnClickListener(this);
		upgradeIv.setOnClickListener(this);
		giftIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		// Only gift and upgrade change the title; face and filter swap fragments under the current
		// title.
		switch (arg0.getId()) {
		case R.id.gift:
			title.setText(R.string.giftlist);
			clickSendGiftsBtn();
			break;
		case R.id.face:
			clickMeBtn();
			break;
		case R.id.filter:
			clickChatBtn();
			break;
		case R.id.upgrade:
			title.setText(R.string.upgrade);
			clickAccountBtn();
			break;
		case R.id.left_btn:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 送礼物 点击事件处理方法
	 * */
	private void clickSendGiftsBtn() {
		// Each call builds a new fragment, and replace() drops whatever R.id.goods held. With no
		// back stack entry, Back closes the activity instead of returning to the previous tab.
		giftFragment = new ShopGiftFragment();
		
		// Set before the transaction, so the name is in place when the fragment builds its view.
		giftFragment.setUserName(username);
		
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.goods, giftFragment); 
		fragmentTransaction.commit();
		giftIv.setSelected(true);
		faceIv.setSelected(false);
		filterIv.setSelected(false);
		upgradeIv.setSelected(false);
	}

	/**
	 * 账号 点击事件处理方法
	 * */
	private void clickAccountBtn() {
		accountFragment = new ShopAccountFragment();
		
		// The account fragment hides its "me" buttons when this name is not blank.
		accountFragment.setUserName(username);
		
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.goods, accountFragment);
		fragmentTransaction.commit();
		giftIv.setSelected(false);
		faceIv.setSelected(false);
		filterIv.setSelected(false);
		upgradeIv.setSelected(true);
	}

	private void clickChatBtn() {
		chatFragment = new ChatFragmet();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.goods, chatFragment);
		fragmentTransaction.commit();
		giftIv.setSelected(false);
		faceIv.setSelected(false);
		filterIv.setSelected(false);
		upgradeIv.setSelected(true);
	}

	private void clickMeBtn() {
		meFragment = new MeFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.goods, meFragment);
		fragmentTransaction.commit();

		giftIv.setSelected(false);
		faceIv.setSelected(false);
		filterIv.setSelected(false);
		upgradeIv.setSelected(true);
	}

	private void changeButtonImage() {
	}

}
