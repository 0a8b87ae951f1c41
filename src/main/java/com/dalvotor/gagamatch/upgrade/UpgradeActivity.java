/*
 * Shows the VIP upgrade screen, which lists service titles with their descriptions and has three
 * buttons for 1, 3 or 6 months of membership. A button calls promate, which opens a confirm
 * dialog. On OK, the gold balance is checked against that term's price. Either an UpgradeNetWork
 * PUT is sent or the recharge screen opens. The target account comes from the launching Intent's
 * "peoplename" extra, else the logged-in user, so the same screen can upgrade another person.
 */
package com.dalvotor.gagamatch.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.me.RechargeActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.view.BaseActivity;
import com.dalvotor.sys.view.ConfirmDialog;

/***
 * vip升级
 * 
 */
public class UpgradeActivity extends BaseActivity {
	private ListView upgradeList;
	private Handler mHandler;
	/**
	 * Service titles; the description for each sits at the same index in content_cripe, and the
	 * adapter reads both arrays by position, so both hold twelve entries in matching order.
	 */
	private String[] content;
	private String[] content_cripe;
	/**
	 * Account to upgrade; promate compares it case-insensitively with the logged-in name to choose
	 * the prompt text.
	 */
	private String username;

	/**
	 * Must run before initView, because the adapter attached there reads both arrays as soon as
	 * the list lays out.
	 */
	void initData() {
		content = new String[] { getStringFromResource(R.string.customer_service),
				getStringFromResource(R.string.translate_service),
				getStringFromResource(R.string.chat_service),
				getStringFromResource(R.string.recommend_service),
				getStringFromResource(R.string.lookvisitor_service),
				getStringFromResource(R.string.bgwall_service),
				getStringFromResource(R.string.username_service),
				getStringFromResource(R.string.identity_service),
				getStringFromResource(R.string.party_service),
				getStringFromResource(R.string.activitiy_service),
				getStringFromResource(R.string.checkphoto_service),
				getStringFromResource(R.string.customer_surpise) };

		content_cripe = new String[] { getStringFromResource(R.string.customer_service_des),
				getStringFromResource(R.string.translate_service_des),
				getStringFromResource(R.string.chat_service_des),
				getStringFromResource(R.string.recommend_service_des),
				getStringFromResource(R.string.lookvisitor_service_des),
				getStringFromResource(R.string.bgwall_service_des),
				getStringFromResource(R.string.username_service_des),
				getStringFromResource(R.string.identity_service_des),
				getStringFromResource(R.string.party_service_des),
				getStringFromResource(R.string.activitiy_service_des),
				getStringFromResource(R.string.checkphoto_service_des),
				getStringFromResource(R.string.customer_surpise_des) };

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.upgrade);
		if (getIntent().hasExtra("peoplename"))
			username = getIntent().getStringExtra("peoplename");
		else
			username = GagaApplication.getUserName();
		// Created on the UI thread in onCreate, so it is bound to the main looper; it is passed on
		// to each UpgradeNetWork.
		mHandler = new Handler();
		initData();
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.upgrade));
		ImageView back = (ImageView) findViewById(R.id.left_btn);
		TextView tv_buy_one = (TextView) findViewById(R.id.tv_buy_one);
		TextView tv_buy_three = (TextView) findViewById(R.id.tv_buy_three);
		TextView tv_buy_six = (TextView) findViewById(R.id.tv_buy_six);
		upgradeList = (ListView) findViewById(R.id.upgradeList);
		upgradeList.setAdapter(new UpgradeAdapter());
		// Each button passes its month count as a string; promate compares it and submitServer
		// puts it verbatim into the URL as the term segment.
		tv_buy_one.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				promate("1", username);
			}

		});
		tv_buy_three.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				promate("3", username);
			}

		});
		tv_buy_six.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				promate("6", username);
			}

		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// Reuses the title bar's right button as an entry to the VIP description screen.
		ImageView memberdescribe = (ImageView) findViewById(R.id.right_btn);
		memberdescribe.setImageResource(R.drawable.platinu);
		memberdescribe.setPadding(0, 0, 10, 0);
		memberdescribe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UpgradeActivity.this, MemberVipDescribeActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * The dialog is shown first and its text filled afterwards. A per-term prompt is used only
	 * when upgrading oneself; any other target gets the single promote_other text. A term other
	 * than 1, 3, 6 or 12 leaves the text empty.
	 */
	public void promate(String upgrademonth, String username) {
		ConfirmDialog dialog = new ConfirmDialog(this, R.style.dialogstyle);
		dialog.show();
		String txt = "";
		if (username.equalsIgnoreCase(GagaApplication.getUserName())) {
			if (upgrademonth.equals("1"))
				txt = getString(R.string.vip_one_prompt);
			else if (upgrademonth.equals("3"))
				txt = getString(R.string.vip_three_prompt);
			else if (upgrademonth.equals("6"))
				txt = getString(R.string.vip_six_prompt);
			else if (upgrademonth.equals("12"))
				txt = getString(R.string.vip_twelve_prompt);
		} else {
			txt = getString(R.string.promote_other);
		}
		dialog.setConfirmText(txt, getString(R.string.ok), getString(R.string.cancel));
		dialog.setOnButtonListener(new ConfirmDialog.DialogClickListener() {

			@Override
			public void ok() {
				// Prices in gold: 1 month 20, 3 months 50, 6 months 90, 12 months 150. For
				// example, a balance of 60 passes for 3 months (60 >= 50) and submits, but for 6
				// months it goes to recharge. The balance is read when OK is pressed, not when the
				// dialog opened.
				if (upgrademonth.equals("6")) {
					if (GagaApplication.getUser_2().getGold() >= 90) {
						UpgradeNetWork netWork = new UpgradeNetWork(mHandler, UpgradeActivity.this);
						netWork.submitServer("6", username);
					} else {
						toRecharge();
					}
				}
				if (upgrademonth.equals("12")) {
					if (GagaApplication.getUser_2().getGold() >= 150) {
						UpgradeNetWork netWork = new UpgradeNetWork(mHandler, UpgradeActivity.this);
						netWork.submitServer("12", username);
					} else {
						toRecharge();
					}
				}
				if (upgrademonth.equals("3")) {
					if (GagaApplication.getUser_2().getGold() >= 50) {
						UpgradeNetWork netWork = new UpgradeNetWork(mHandler, UpgradeActivity.this);
						netWork.submitServer("3", username);
					} else {
						toRecharge();
					}
				}
				if (upgrademonth.equals("1")) {
					if (GagaApplication.getUser_2().getGold() >= 20) {
						UpgradeNetWork netWork = new UpgradeNetWork(mHandler, UpgradeActivity.this);
						netWork.submitServer("1", username);
					} else {
						toRecharge();
					}
				}
			}

			@Override
			public void cancel() {

			}
		});

	}

	/**
	 * Alerts that the balance is too low, then opens RechargeActivity without finishing this
	 * screen, so Back returns here.
	 */
	public void toRecharge() {
		Util.ShowAlert(this, getString(R.string.notenough));
		Intent intent = new Intent(this, RechargeActivity.class);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking; each onResume call is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Groups one row's four views so getView can fill them by name.
	 */
	static class Holder {
		TextView content;
		TextView content_cripe;
		TextView tv_line_down;
		TextView tv_line_up;

	}

	/**
	 * Each getView call inflates a new row and fills a new Holder, storing it in the holder field.
	 */
	private class UpgradeAdapter extends BaseAdapter {
		Holder holder;

		@Override
		public int getCount() {
			return content.length == 0 ? 0 : content.length;
		}

		@Override
		public Object getItem(int arg0) {

			return content[arg0];
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(int position, View v, ViewGroup arg2) {
			holder = new Holder();
			View view = LayoutInflater.from(UpgradeActivity.this).inflate(R.layout.upgradevip_list_item, null);
			holder.content = (TextView) view.findViewById(R.id.content_textview);
			holder.content_cripe = (TextView) view.findViewById(R.id.content_textview_cripe);
			holder.tv_line_down = (TextView) view.findViewById(R.id.blue_circle_line);
			holder.tv_line_up = (TextView) view.findViewById(R.id.blue_circle_line_up);
			// The two lines draw a vertical timeline through the rows. The first row hides its
			// upper line and the last row hides its lower one, so with 12 items row 0 shows only a
			// down line and row 11 only an up line.
			if (position == 0)
				holder.tv_line_up.setVisibility(View.GONE);
			else
				holder.tv_line_up.setVisibility(View.VISIBLE);
			if (position == content.length - 1)
				holder.tv_line_down.setVisibility(View.GONE);
			else
				holder.tv_line_down.setVisibility(View.VISIBLE);
			if (content.length > 0) {
				holder.content.setText(content[position]);
				holder.content_cripe.setText(content_cripe[position]);
			}
			return view;
		}
	}

	public String getStringFromResource(int resId) {
		return getResources().getString(resId);
	}
}
