/*
 * Shows the user's credit card and lets them pay with it. With the default type 0, each onResume
 * asks PayNowActivityHelper to fetch the card list, and getResult fills cards and shows the first
 * one or switches to the no-card layout. With type 1 the card arrives in the intent instead.
 * Pressing pay reads the stored money and gold amounts and creates an order on the server, then
 * hands the order Id and card Id to the helper, which opens the password window. Tapping the card
 * area opens MyCreditCard for the current card.
 */
package com.dalvotor.gagamatch.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.pay.MasaPayCreateOrderConnection;
import com.dalvotor.sys.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayNowActivity extends BaseActivity implements android.view.View.OnClickListener,INetWork{
	Handler handler = new Handler();
	RelativeLayout nodata_pay_parent,pay_parent;
	TextView card_name,card_holder,card_number,card_date;
	Button payNow;
	PayNowActivityHelper helper;
	ImageView card_icon;
	CardInfo cardInfo;
	/**
	 * 0 means load cards from the server on each resume; 1 means show the card passed as
	 * "cardinfo" and never fetch.
	 */
	int type = 0;
	List<CardInfo> cards = new ArrayList<CardInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_now);
		type = getIntent().getIntExtra("type", type);
		initViews();
		setListener();
	}
	private void initViews()
	{
		nodata_pay_parent = (RelativeLayout) findViewById(R.id.no_pay_parent);
		pay_parent = (RelativeLayout) findViewById(R.id.pay_parent);
		payNow = (Button) findViewById(R.id.btn_goto_pay);
		helper = new PayNowActivityHelper(this);
		card_date = (TextView) findViewById(R.id.card_validity_peroid);
		card_name = (TextView) findViewById(R.id.card_name);
		card_holder = (TextView) findViewById(R.id.card_holder);
		card_icon = (ImageView) findViewById(R.id.card_icon);
		
		card_number = (TextView) findViewById(R.id.card_number);
		((TextView)findViewById(R.id.title)).setText(getResources().getString(R.string.creditcard));
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PayNowActivity.this.onBackPressed();
			}
		});
		if(type==1)
		{
			cardInfo = (CardInfo) getIntent().getSerializableExtra("cardinfo");
			setInfo(cardInfo);
		}
	}
	/**
	 * Shows the first card of the fetched list. When the list is empty it hides the card layout,
	 * shows the no-card layout and disables the pay button, even if cardInfo was set earlier.
	 */
	private void setInfo()
	{
		if(cards.size()>0)
			cardInfo = cards.get(0);
		if(cardInfo!=null&&cards.size()>0)
		{
			card_name.setText(cardInfo.getOrgCode());
			card_holder.setText(cardInfo.getCreditholderName());
			card_number.setText(cardInfo.getCardNumber());
			card_date.setText(cardInfo.getCardExpirationYear()+"/"+cardInfo.getCardExpirationMonth());
			// Only VISA, Master and JCB, compared case-insensitively, get a brand icon; any other
			// organisation code leaves the icon view's current image.
			if(cardInfo.getOrgCode().equalsIgnoreCase("VISA"))
			{
				card_icon.setImageResource(R.drawable.visa);
			}
			else if(cardInfo.getOrgCode().equalsIgnoreCase("Master"))
			{
				card_icon.setImageResource(R.drawable.master_card);
			}
			else if(cardInfo.getOrgCode().equalsIgnoreCase("JCB"))
			{
				card_icon.setImageResource(R.drawable.jcb);
			}
			
		}
		else
		{
			pay_parent.setVisibility(View.GONE);
			nodata_pay_parent.setVisibility(View.VISIBLE);
			payNow.setEnabled(false);
		}
	}
	/**
	 * Used for a card passed in the intent; a null card leaves the views untouched and, unlike the
	 * no-argument version, does not switch to the no-card layout.
	 */
	private void setInfo(CardInfo cardInfo)
	{
		if(cardInfo!=null)
		{
			card_name.setText(cardInfo.getOrgCode());
			card_holder.setText(cardInfo.getCreditholderName());
			card_number.setText(cardInfo.getCardNumber());
			card_date.setText(cardInfo.getCardExpirationYear()+"/"+cardInfo.getCardExpirationMonth());
			if(cardInfo.getOrgCode().equalsIgnoreCase("VISA"))
			{
				card_icon.setImageResource(R.drawable.visa);
			}
			else if(cardInfo.getOrgCode().equalsIgnoreCase("Master"))
			{
				card_icon.setImageResource(R.drawable.master_card);
			}
			else if(cardInfo.getOrgCode().equalsIgnoreCase("JCB"))
			{
				card_icon.setImageResource(R.drawable.jcb);
			}
		}
	}
	private void setListener()
	{
		pay_parent.setOnClickListener(this);
		nodata_pay_parent.setOnClickListener(this);
		payNow.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from another screen reloads the list and replaces the
		// shown card.
		if(type==0)
		helper.requestNetWork(this);
	}
	@Override
	public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.btn_goto_pay:

				// Without a network, or before any card is known, a tap on pay does nothing.
				if(Util.isNetworkAvailable(this))
				{
					if(cardInfo!=null)
					{
						// The amounts were stored earlier through PayInfoSharePreceHelper; values
						// never stored read as 0.
						float Money = PayInfoSharePreceHelper.getInstance(this).getMoney();

						float Gold = PayInfoSharePreceHelper.getInstance(this).getGold();
						MasaPayCreateOrderConnection connection = new MasaPayCreateOrderConnection(this, mHandler, new INetWork() {
							
							@Override
							public void getResult(int code, String result) {
								// On success the order Id is read from the reply; if parsing fails
								// Id stays null and is still passed to the helper.
								if(code==1)
								{
									String Id = null;
									try {
										JSONObject object = new JSONObject(result);
										Id = object.getString("Id");
									} catch (JSONException e) {
										L.e(getClass().getSimpleName(), e.getLocalizedMessage());
									}
									helper.setPayInfo(Id, cardInfo.getId());
									helper.showPayPopWindow();
								}
							}
						}, "apiMasapayQuick", Money, Gold);
						connection.getOrder();
					}
				}
			
				break;
			case R.id.pay_parent:
				if(cardInfo!=null)
				{
						Intent mIntent = new Intent(this,MyCreditCard.class);
						mIntent.putExtra("card_id", cardInfo.getId());
						startActivity(mIntent);
				}
			break;
			// Opens MyCreditCard even when no card is known, adding card_id only when one is.
			case R.id.no_pay_parent:
				Intent mIntent = new Intent(this,MyCreditCard.class);
				if(cardInfo!=null)
					mIntent.putExtra("card_id", cardInfo.getId());
				startActivity(mIntent);
				break;
			}
		
	}
	@Override
	public void getResult(int code, String result) {
		Util.CloseWaiting();
		String ListInfo = null;
		try {
			JSONObject obj = new JSONObject(result);
			 ListInfo = obj.getString("List");
		} catch (JSONException e) {
			L.e(getClass().getSimpleName(), e.getLocalizedMessage());
		}
		// Only code 1 updates the screen; the waiting indicator is closed either way.
		if(code==1)
		{
			// Cleared first so a reload replaces the previous list rather than appending to it.
			cards.clear();
			// As in PayActivityHelper, a List string of five characters or fewer means no cards,
			// so the list stays empty and setInfo shows the no-card layout.
			if(ListInfo!=null&&ListInfo.length()>5)
			cards.addAll(Util.parstCardList(ListInfo));
			setInfo();
			
		}
	}
}
