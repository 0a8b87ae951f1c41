/*
 * Lists the user's saved cards and links to adding a card and to changing the pay password.
 * onCreate attaches an adapter to the cards list and then fetches the cards with a GET. getResult
 * refills that same list object in place, so the adapter, which holds the same reference, shows
 * the new data. Deletions made through the adapter also shrink this list.
 */
package com.dalvotor.gagamatch.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerCreditCard extends BaseActivity implements View.OnClickListener,
		INetWork {

	Button addCard;
	/**
	 * Shared with the adapter, so it is cleared and refilled rather than reassigned.
	 */
	List<CardInfo> cards = new ArrayList<CardInfo>();
	ListView listView;
	ManagerCardAdapter adapter;
	ImageView iv_set;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_credit_card);

		initViews();
		setListener();
		// Requested after the adapter is attached, so getResult always has an adapter to notify.
		requestNetWork();
	}

	private void initViews() {
		addCard = (Button) findViewById(R.id.btn_add_card);
		listView = (ListView) findViewById(R.id.card_list);
		iv_set = (ImageView) findViewById(R.id.iv_ok_title);
		// The title bar's right icon is reused as the button for changing the pay password.
		iv_set.setVisibility(View.VISIBLE);
		iv_set.setImageResource(R.drawable.modify_paypass_icon);
		((TextView) findViewById(R.id.title)).setText(getResources().getString(
				R.string.creditcard));
		adapter = new ManagerCardAdapter(this, cards);
		listView.setAdapter(adapter);
	}

	private void setListener() {
		iv_set.setOnClickListener(this);
		addCard.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_card:
			Intent intent = new Intent(ManagerCreditCard.this,
					AddCardActivity.class);
			startActivity(intent);
			break;

		case R.id.back:
			this.onBackPressed();
			break;
			
		case R.id.iv_ok_title:
			Intent pay_intent=new Intent(ManagerCreditCard.this,
					ModifyPayPasswordActivity.class);
			startActivity(pay_intent);
			break;
		
		default:
			break;
		}
	}

	public void requestNetWork() {
		Util.ShowWaiting(ManagerCreditCard.this);
		NetWork netWork = new NetWork(this, mHandler, this);
		String url = Common.GAGAURL + "/CardInfo/"
				+ GagaApplication.getZK();
		netWork.startConnection(null, url, "GET");
	}

	/**
	 * 获取结果回调函数
	 */
	@Override
	public void getResult(int result, String data) {
		Util.CloseWaiting();
		if (result == 1) {
			String dataStr = null;
			try {
				JSONObject obj = new JSONObject(data);
				// The cards arrive as a string under "List" and are parsed by Util.parstCardList.
				dataStr = obj.getString("List");
			} catch (JSONException e) {
				L.e(getClass().getSimpleName(), e.getLocalizedMessage());
			}
			// A "List" value of 5 characters or fewer is skipped, e.g. "[]" has length 2, which
			// leaves the current cards shown.
			if (result == 1 && dataStr != null && dataStr.length() > 5) {
				cards.clear();
				cards.addAll(Util.parstCardList(dataStr));
				adapter.notifyDataSetChanged();
			}
		}
	}
}
