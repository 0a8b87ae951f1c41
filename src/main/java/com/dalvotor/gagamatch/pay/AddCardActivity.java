/*
 * Collects credit card details on a form and hands them to AddCardHelper, either to add a new card
 * or, when launched with entry 1, to confirm an existing card in the forgot-pay-password flow.
 * initViews reads the intent extras and adapts the title and button before it builds the helper,
 * so the helper gets the entry and isfrom values just read. Tapping the issuer or validity rows
 * opens the helper's pickers, which write their choice back into the matching text views. Tapping
 * the button runs validate, builds a CardInfo from the fields and passes it with cardId to the
 * helper's network request.
 */
package com.dalvotor.gagamatch.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.view.BaseActivity;

public class AddCardActivity extends BaseActivity implements View.OnClickListener {

	TextView messageTv;
	TextView title_tv;
	RelativeLayout rl_card_issuer, rl_card_holder, rl_card_number,
			rl_card_validity_period, rl_card_safe_number, rl_phone_number;
	TextView tv_card_issuer, tv_card_validity_period;
	EditText et_card_holder, et_card_number, et_card_safe_number,
			et_phone_number;
	/**
	 * Mode flag: 0 is plain add-card, 1 is the forgot-password mode, which also changes the
	 * endpoint and result handling inside AddCardHelper.
	 */
	int entry = 0;

	Button btn_add_card;
	AddCardHelper addCardHelper;
	CardInfo cardInfo;
	// for pass word forget
	String cardId;
	/**
	 * Set only in entry 1 from the intent; its last four characters are shown in the hint text.
	 */
	String cardNumber;
	/**
	 * Read from the intent only in entry 1 and otherwise stays false; it is passed through
	 * AddCardHelper to the SetPayPassWord screen.
	 */
	boolean isfrom = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_card);
		initViews();
		setListener();
	}

	private void initViews() {
		// The current value 0 is the default, so an intent without this extra opens the add-card
		// mode.
		entry = getIntent().getIntExtra("entry", entry);
		messageTv = (TextView) findViewById(R.id.message);
		title_tv = (TextView) findViewById(R.id.title);
		tv_card_issuer = (TextView) findViewById(R.id.tv_card_issuer);
		et_card_holder = (EditText) findViewById(R.id.et_card_holder);
		et_card_number = (EditText) findViewById(R.id.et_card_number);
		tv_card_validity_period = (TextView) findViewById(R.id.tv_card_validity_period);
		et_card_safe_number = (EditText) findViewById(R.id.et_card_safe_number);
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		rl_card_holder = (RelativeLayout) findViewById(R.id.rl_card_holer);
		rl_card_issuer = (RelativeLayout) findViewById(R.id.rl_card_issuer);
		rl_card_validity_period = (RelativeLayout) findViewById(R.id.rl_card_validity_period);
		rl_card_number = (RelativeLayout) findViewById(R.id.rl_card_number);
		rl_card_safe_number = (RelativeLayout) findViewById(R.id.rl_card_safe_number);
		rl_phone_number = (RelativeLayout) findViewById(R.id.rl_phone_number);
		btn_add_card = (Button) findViewById(R.id.btn_add_card);

		// Forget-password mode reads the card id, number and isfrom from the intent and shows a
		// hint built from the last four characters, e.g. a number "1234567812345678" gives
		// subSequence(12, 16) = "5678" inside the add_card_validity_hint format.
		if (entry == 1) {
			findViewById(R.id.forget_password_valite).setVisibility(
					View.VISIBLE);
			btn_add_card.setText(getResources().getString(R.string.done));
			title_tv.setText(getResources().getString(
					R.string.forget_pay_password));
			cardId = getIntent().getStringExtra("id");
			cardNumber = getIntent().getStringExtra("card_number");
			isfrom = getIntent().getBooleanExtra("isfrom", isfrom);
			((TextView) findViewById(R.id.forget_password_valite)).setText(String
					.format(getResources().getString(
							R.string.add_card_validity_hint),
							cardNumber.subSequence(cardNumber.length() - 4,
									cardNumber.length())));
		}else{
		title_tv.setText(getResources().getString(
				R.string.add_card));
		}
		// Must come after the extras are read, because the helper copies entry and isfrom when it
		// is constructed.
		addCardHelper = new AddCardHelper(this, entry, isfrom);
	}

	private void setListener() {
		btn_add_card.setOnClickListener(this);
		rl_card_issuer.setOnClickListener(this);
		rl_card_validity_period.setOnClickListener(this);
		tv_card_issuer.setOnClickListener(this);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}

	/**
	 * Checks fields in form order and stops at the first failure, showing that field's error in
	 * messageTv with an animation; returns true only when every check passes.
	 */
	private boolean validate() {
		boolean flag = false;
		if (StringUtil.isEmpty(tv_card_issuer.getText().toString())) {
			messageTv.setText(getResources().getString(
					R.string.error_card_issuer));
			Util.addAnimation(messageTv);
		} else if (StringUtil.isEmpty(et_card_holder.getText().toString())) {
			messageTv.setText(getResources().getString(
					R.string.error_card_holder));
			Util.addAnimation(messageTv);
		} else if (StringUtil.isEmpty(et_card_number.getText().toString())
				&& et_card_number.getText().toString().length() < 16) {
			messageTv.setText(getResources().getString(
					R.string.error_card_number));
			Util.addAnimation(messageTv);
		} else if (et_card_number.getText().toString().length() < 16) {
			messageTv.setText(getResources().getString(
					R.string.error_card_number));
			Util.addAnimation(messageTv);
		} else if (StringUtil.isEmpty(tv_card_validity_period.getText()
				.toString())) {
			messageTv.setText(getResources().getString(
					R.string.error_card_validity_period));
			Util.addAnimation(messageTv);
		} else if (StringUtil.isEmpty(et_card_safe_number.getText().toString())) {
			messageTv.setText(getResources().getString(
					R.string.error_card_safe_number));
			Util.addAnimation(messageTv);
		} else if (StringUtil.isEmpty(et_phone_number.getText().toString())) {
			messageTv.setText(getResources().getString(
					R.string.error_phone_number));
			Util.addAnimation(messageTv);
		} else {
			flag = true;
		}

		return flag;
	}

	@Override
	public void onClick(View v) {
		// Both the issuer row and its text open the issuer dialog, which writes "VISA", "Master"
		// or "JCB" into tv_card_issuer.
		if (v == rl_card_issuer || v == tv_card_issuer) {
			addCardHelper.showPopWindow(tv_card_issuer);
		} else if (v == rl_card_validity_period
				| v == tv_card_validity_period) {
			addCardHelper.showValidityPeroidPop(tv_card_validity_period);
		} else if (v == btn_add_card) {
			if (validate()) {
				// The picker's text is split on "-" so that items[0] is used as the year and
				// items[1] as the month.
				String str = tv_card_validity_period.getText().toString();
				String[] items = null;
				if (str.contains("-")) {
					items = str.split("-");
				}
				cardInfo = new CardInfo();
				cardInfo.setCardNumber(et_card_number.getText().toString()
						.trim());
				cardInfo.setCreditholderName(et_card_holder.getText().toString()
						.trim());
				// The org code is the issuer label placed in the text view by the picker, and
				// ManagerCardAdapter later matches it to choose an icon.
				cardInfo.setOrgCode(tv_card_issuer.getText().toString().trim());
				cardInfo.setSecurityCode(et_card_safe_number.getText()
						.toString().trim());
				cardInfo.setCardExpirationMonth(items[1]);
				cardInfo.setCardExpirationYear(items[0]);
				cardInfo.setTelephone(et_phone_number.getText().toString()
						.trim());
				// cardId is only set in entry 1; the helper uses it only to build the entry 1 URL.
				addCardHelper.requestNetWork(cardInfo, cardId);
			}
		}
	}
}
