/*
 * Lists the user's saved cards. The list is fetched in every onResume through MyCreditCardHelper,
 * and the reply arrives in getResult. In entry 0 (the default) tapping a card opens PayNowActivity
 * with that card. In entry 1, reached from the forgot-password link, a tap only records the card,
 * the first card is auto-selected after loading, and the button hands the selection to
 * MyCreditCardHelper.Next. The adapter shares the cards list, so getResult refills it in place and
 * notifies.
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

import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCreditCard extends BaseActivity implements View.OnClickListener, INetWork {

	Button addCard;
	ListView listView;
	int entry = 0;
	boolean isfrom = false;
	MyCardAdapter adapter;
	MyCreditCardHelper cardHelper;
	List<CardInfo> cards = new ArrayList<CardInfo>();
	ImageView iv_set;
	/**
	 * Overwritten by the "card_id" extra, which is null when absent. In entry 1 it is replaced by
	 * the tapped card's id.
	 */
	String cardId = "";
	String card_number = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_credit_card);
		initViews();
		setListener();
	}

	private void initViews() {
		cardId = getIntent().getStringExtra("card_id");
		// Without an "entry" extra the field keeps 0.
		entry = getIntent().getIntExtra("entry", entry);
		cardHelper = new MyCreditCardHelper(this, entry);
		addCard = (Button) findViewById(R.id.btn_manager_card);
		if (entry == 1) {
			isfrom = getIntent().getBooleanExtra("isfrom", isfrom);
			((TextView) findViewById(R.id.forget_password_valite))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.title)).setText(getResources()
					.getString(R.string.forget_pay_password));
			addCard.setText(getResources().getString(R.string.next_step));
		} else {
			((TextView) findViewById(R.id.title)).setText(getResources()
					.getString(R.string.creditcard));
		}
		listView = (ListView) findViewById(R.id.card_list);
		adapter = new MyCardAdapter(this, cards);
		// -1 makes the adapter highlight by the card id passed in by the caller.
		adapter.setHighLightItem(-1, cardId);
		listView.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate refreshes the list each time the screen returns to
		// the front.
		cardHelper.requestNetWork(this);
	}

	private void setListener() {
		addCard.setOnClickListener(this);
		this.findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// CLEAR_TOP brings back an existing PayNowActivity in the task, clearing those
				// above it, and passes type 1 and the chosen CardInfo.
				if (entry == 0) {
					adapter.setHighLightItem(position, cards.get(position)
							.getId());
					Intent intent = new Intent(MyCreditCard.this,
							PayNowActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("type", 1);
					intent.putExtra("cardinfo", cards.get(position));
					startActivity(intent);
				} else {
					// Keeps both the id and the number for the button's call to Next.
					CardInfo cardInfo = (CardInfo) adapter.getItem(position);
					cardId = cardInfo.getId();
					adapter.setHighLightItem(position, cardId);
					card_number = cardInfo.getCardNumber();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_manager_card:
			// If nothing was tapped or auto-selected, cardId is the intent's value and card_number
			// is still empty.
			cardHelper.Next(cardId, card_number, isfrom);
			break;

		default:
			break;
		}
	}

	@Override
	public void getResult(int type, String result) {
		if (type == 1) {
			Util.CloseWaiting();
			String json = null;
			try {
				json = new JSONObject(result).getString("List");
			} catch (JSONException e) {
				// On a parse failure json stays null, so the list below is cleared and shown
				// empty.
				L.e(getClass().getSimpleName(), e.getLocalizedMessage());
			}
			if (type == 1) {
				cards.clear();
				// A raw "List" string of 5 characters or fewer is treated as having no cards.
				if (json != null && json.length() > 5) {
					cards.addAll(Util.parstCardList(json));
					if (entry == 1) {
						// Simulates a tap on position 0 so the item listener records the first
						// card's id and number, as a real tap would.
						listView.performItemClick(listView.getChildAt(0), 0,
								listView.getItemIdAtPosition(0));

					}
				}
				// Called even when the list was only cleared, so an empty result empties the
				// screen.
				adapter.notifyDataSetChanged();
			}
		}
	}
}
