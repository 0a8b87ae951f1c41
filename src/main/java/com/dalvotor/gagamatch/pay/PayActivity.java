/*
 * Payment-method chooser for an order whose money, gold and description come from the intent. Four
 * method rows act as a radio group through the selected state of their buttons. The pay button
 * dispatches to AliPayHelper, WXPayHelper, PayPalHelper or PayActivityHelper according to which
 * button is selected. A statement checkbox, which the card route requires, also enables or
 * disables the pay button. The PayPal service is started in onCreate and stopped in onDestroy, and
 * its result comes back in onActivityResult.
 */
package com.dalvotor.gagamatch.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.nostra13.universalimageloader.utils.L;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.user.ProtoclActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.pay.AliPayHelper;
import com.dalvotor.sys.pay.PayPalHelper;
import com.dalvotor.sys.pay.WXPayHelper;
import com.dalvotor.sys.view.BaseActivity;

public class PayActivity extends BaseActivity implements View.OnClickListener {
	View alipayLayout, visapayLayout, wechatpayLayout, paypalpayLayout;
	Button alipayBtn, visapayBtn, wechatBtn, paypalBtn;
	TextView goodsNameTv, moneyTv;;
	Button gotoPay;
	PayActivityHelper helper;
	Intent intent;
	private double money = 0;
	private double gold = 0;
	TextView visaTv;
	View visaHint;
	Button visaHintBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_pay);
		initViews();
		// views are not bound when initViews finished the activity
		if (!isFinishing()) {
			setListener();
		}
		// This runs even when initViews has already finished the activity; onDestroy stops the
		// service in that case too.
		PayPalHelper.getInstance(this).startPayPalService();

	}

	private void initViews() {
		intent = getIntent();
		money = intent.getDoubleExtra("money", 0);
		gold = intent.getDoubleExtra("gold", 0);
		// A missing extra defaults to 0, so an absent or zero amount ends the activity before any
		// view is bound.
		if (money == 0 || gold == 0) {
			finish();
		} else {
			helper = new PayActivityHelper(this, money, gold);
			visaHint = findViewById(R.id.pay_visa_hint);
			alipayLayout = findViewById(R.id.pay_alipay);
			visapayLayout = findViewById(R.id.pay_visa);
			wechatpayLayout = findViewById(R.id.pay_wechat);
			paypalpayLayout = findViewById(R.id.pay_paypal);

			goodsNameTv = (TextView) findViewById(R.id.tv_goods_name);
			moneyTv = (TextView) findViewById(R.id.tv_goods_price);

			alipayBtn = (Button) findViewById(R.id.pay_alipay_btn);
			paypalBtn = (Button) findViewById(R.id.pay_paypal_btn);
			visaHintBtn = (Button) findViewById(R.id.pay_visabtn_hint);
			wechatBtn = (Button) findViewById(R.id.pay_wechat_btn);
			visapayBtn = (Button) findViewById(R.id.pay_visa_btn);
			gotoPay = (Button) findViewById(R.id.btn_goto_pay);
			visaTv = (TextView) findViewById(R.id.pay_visa_textiew);
			visaTv.setText(Html.fromHtml(getResources().getString(
					R.string.pay_visa_statement)));
			// Starts with Alipay selected and the statement ticked, so the pay button begins
			// enabled.
			visaHintBtn.setSelected(true);
			alipayBtn.setSelected(true);
			((TextView) findViewById(R.id.title)).setText(getResources()
					.getString(R.string.pay));
			goodsNameTv.setText(intent.getStringExtra("order_info"));
			// Concatenating a double gives, for example, "$9.99", or "$10.0" for 10.
			moneyTv.setText("$" + money);
		}

	}

	private void setListener() {
		alipayLayout.setOnClickListener(this);
		visaHint.setOnClickListener(this);
		visapayLayout.setOnClickListener(this);
		wechatpayLayout.setOnClickListener(this);
		paypalpayLayout.setOnClickListener(this);
		gotoPay.setOnClickListener(this);
		visaHintBtn.setOnClickListener(this);
		visaTv.setOnClickListener(this);
		this.findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each row selects its own button and deselects the other three, so exactly one method is
		// selected after any row click. The statement hint is visible only for the card row.
		case R.id.pay_alipay:
			alipayBtn.setSelected(true);
			visapayBtn.setSelected(false);
			paypalBtn.setSelected(false);
			wechatBtn.setSelected(false);
			visaHint.setVisibility(View.GONE);
			break;
		case R.id.pay_wechat:
			alipayBtn.setSelected(false);
			visapayBtn.setSelected(false);
			paypalBtn.setSelected(false);
			wechatBtn.setSelected(true);
			visaHint.setVisibility(View.GONE);

			break;
		case R.id.pay_paypal:
			alipayBtn.setSelected(false);
			visapayBtn.setSelected(false);
			paypalBtn.setSelected(true);
			wechatBtn.setSelected(false);
			visaHint.setVisibility(View.GONE);

			break;
		case R.id.pay_visa:
			alipayBtn.setSelected(false);
			visapayBtn.setSelected(true);
			paypalBtn.setSelected(false);
			wechatBtn.setSelected(false);
			visaHint.setVisibility(View.VISIBLE);
			break;

		// The hint row and its button toggle the same state. Unticking disables the single pay
		// button for every method, not only the card route.
		case R.id.pay_visa_hint:
			if (visaHintBtn.isSelected()) {
				visaHintBtn.setSelected(false);
				gotoPay.setEnabled(false);
			} else {
				visaHintBtn.setSelected(true);
				gotoPay.setEnabled(true);
			}
			break;
		case R.id.pay_visabtn_hint:
			if (visaHintBtn.isSelected()) {
				visaHintBtn.setSelected(false);
				gotoPay.setEnabled(false);
			} else {
				visaHintBtn.setSelected(true);
				gotoPay.setEnabled(true);
			}
			break;
		// The statement text opens ProtoclActivity with entry 1.
		case R.id.pay_visa_textiew:
			Intent intent = new Intent(this, ProtoclActivity.class);
			intent.putExtra("entry", 1);
			startActivity(intent);
			break;
		case R.id.btn_goto_pay:
			// Checked in the order Alipay, WeChat, PayPal, card; the first selected button wins.
			if (alipayBtn.isSelected()) {
				AliPayHelper.getInstance(this).gotoPay(money, gold);
			} else if (wechatBtn.isSelected()) {
				L.e(getClass().getSimpleName(),
						WXPayHelper.getInstance(this).isWXPaySupported() + "");
				// When WXPayHelper reports no support, an alert is shown instead of starting a
				// payment. The pay button is passed along to gotoPay.
				if (WXPayHelper.getInstance(this).isWXPaySupported())
				 WXPayHelper.getInstance(this).gotoPay(money, gold,gotoPay);
				else
					Util.ShowAlert(this,getResources().getString(R.string.wechat_pay_not_support_hint));
			} else if (paypalBtn.isSelected()) {
				PayPalHelper.getInstance(this).gotoPay(money, gold);
			} else if (visapayBtn.isSelected()) {
				// The card route only sends its request while the statement is ticked; otherwise
				// the click does nothing.
				if (visaHintBtn.isSelected()) {
					helper.requestPayNetWork();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// request code of the PayPal payment
		if (requestCode == 1) {
			// Only a present confirmation shows the waiting dialog and is uploaded through
			// PayPalHelper. Cancel and result code 2 are only logged.
			if (resultCode == Activity.RESULT_OK) {
				PaymentConfirmation confirm = data
						.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
				if (confirm != null) {
					Util.ShowWaiting(PayActivity.this);
					PayPalHelper.getInstance(this).uploadPayPalKey(confirm);
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Log.i("paymentExample", "The user canceled.");
			} else if (resultCode == 2) {
				Log.i("paymentExample",
						"An invalid Payment was submitted. Please see the docs.");
			}
		}
	}

	@Override
	public void onDestroy() {
		// The PayPal service is stopped before super.onDestroy runs.
		PayPalHelper.getInstance(this).stopPayPalService();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
