/*
 * Sends card details to the server, decides where the user goes next, and supplies the issuer and
 * validity pickers for the add-card form. requestNetWork builds the same JSON body in both modes.
 * Entry 1 posts to a MasapayOpera URL ending with the card id, and any other entry posts to
 * CardInfo. NetWork reports back through getResult, which closes the waiting indicator that
 * requestNetWork opened and then opens the set-password or pay-now screen, depending on entry and
 * the IsSetPayPass flag. entry and isfrom are fixed at construction and forwarded to the
 * set-password screen.
 */
package com.dalvotor.gagamatch.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.dateselector.SelectValidityPeroid;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCardHelper implements INetWork {

	private Context mContext;
	Handler handler;
	CardIssuerPopWindow cardIssuerPopWindow;
	SelectValidityPeroid validityPeroid;
	int entry = 0;
	boolean isfrom = false;

	public AddCardHelper(Context context, int entry, boolean isfrom) {
		mContext = context;
		this.entry = entry;
		// A no-argument Handler binds to the looper of the constructing thread; the same handler
		// is given to every NetWork this helper creates.
		handler = new Handler();
		this.isfrom = isfrom;
	}

	double money = 0, gold = 0;

	public void setPayInfo(double money, double gold) {
		this.money = money;
		this.gold = gold;
	}

	/**
	 * 添加信用卡
	 * 
	 * @param cardInfo
	 * @param id
	 */
	public void requestNetWork(CardInfo cardInfo, String id) {
		// The waiting indicator stays up until getResult calls CloseWaiting.
		Util.ShowWaiting(mContext);
		NetWork netWork = new NetWork(mContext, handler, this);
		String url = "";
		// Entry 1 URL is GAGAURL + "/MasapayOpera/" + getZK() + "/" + id, so the card id passed by
		// the activity becomes the last path segment.
		if (entry == 1) {
			url = Common.GAGAURL + "/MasapayOpera/"
					+ GagaApplication.getZK() + "/" + id;
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("cardNumber", cardInfo.getCardNumber());
				jsonObject.put("cardExpirationMonth",
						cardInfo.getCardExpirationMonth());
				jsonObject.put("cardExpirationYear",
						cardInfo.getCardExpirationYear());
				jsonObject.put("securityCode", cardInfo.getSecurityCode());
				jsonObject.put("telephone", cardInfo.getTelephone());
				jsonObject.put("orgCode", cardInfo.getOrgCode());
				jsonObject.put("creditholderName",
						cardInfo.getCreditholderName());
			} catch (JSONException e) {
				// A JSONException is only logged, and the request still goes out with whichever
				// fields were already put.
				L.e(mContext.getClass().getSimpleName(), e.getLocalizedMessage());
			}
			netWork.startConnection(jsonObject, url, "POST");

		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("cardNumber", cardInfo.getCardNumber());
				jsonObject.put("cardExpirationMonth",
						cardInfo.getCardExpirationMonth());
				jsonObject.put("cardExpirationYear",
						cardInfo.getCardExpirationYear());
				jsonObject.put("securityCode", cardInfo.getSecurityCode());
				jsonObject.put("telephone", cardInfo.getTelephone());
				jsonObject.put("orgCode", cardInfo.getOrgCode());
				jsonObject.put("creditholderName",
						cardInfo.getCreditholderName());
			} catch (JSONException e) {
				L.e(mContext.getClass().getSimpleName(), e.getLocalizedMessage());
			}

			url = Common.GAGAURL + "/CardInfo/"
					+ GagaApplication.getZK();

			netWork.startConnection(jsonObject, url, "POST");
		}

	}

	/**
	 * 信用卡机构选择popwindow
	 * 
	 * @param tv
	 */
	public void showPopWindow(final TextView tv) {
		// A fresh dialog is built on each call; its listener is attached after show() because the
		// dialog finds its row views in onCreate, which show triggers.
		cardIssuerPopWindow = new CardIssuerPopWindow(mContext,
				R.style.dialogstyle);
		cardIssuerPopWindow.setCancelable(true);
		cardIssuerPopWindow.setCanceledOnTouchOutside(true);
		cardIssuerPopWindow.show();

		cardIssuerPopWindow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each row writes a fixed issuer label; a view id not listed leaves the text
				// unchanged, but the dialog is still dismissed.
				switch (v.getId()) {
				case R.id.l_visa:
					tv.setText("VISA");
					break;
				case R.id.l_master_card:
					tv.setText("Master");
					break;
				case R.id.l_jcb:
					tv.setText("JCB");
					break;

				default:
					break;
				}
				cardIssuerPopWindow.dismiss();
			}
		});
	}

	/**
	 * 信用卡有效期popwindow
	 * 
	 * @param tv
	 */
	public void showValidityPeroidPop(final TextView tv) {
		// The validity picker is created once and reused; each call replaces its click listener.
		if (validityPeroid == null) {
			validityPeroid = new SelectValidityPeroid(
					((Activity) mContext));
		}
		// Shown at the bottom, anchored to the activity's focused view, and the soft keyboard for
		// that view is then hidden.
		validityPeroid.showAtLocation(
				((Activity) mContext).getCurrentFocus(), Gravity.BOTTOM,
				0, 0);
		Util.HideKeyboard(mContext, ((Activity) mContext).getCurrentFocus());
		validityPeroid.setOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.submit) {
					// The chosen date text is later split on "-" by AddCardActivity into year and
					// month.
					tv.setText(validityPeroid.getDate());
					validityPeroid.dismiss();
				} else if (v.getId() == R.id.cancel) {
					validityPeroid.dismiss();
				}
			}
		});
	}

	private void goto_set_password() {
		Intent intent = new Intent(mContext, SetPayPassWord.class);
		intent.putExtra("entry", entry);
		intent.putExtra("isfrom", isfrom);
		mContext.startActivity(intent);
	}

	public void goto_pay_now() {
		Intent intent = new Intent(mContext, PayNowActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//若设置该flag，则若要启动的Activity位于当前有的task中时，在启动该Activity之前，
														//会先将该task的Activitystack顶部的activity finish(后面的activity作为回退栈保留）
		mContext.startActivity(intent);
	}

	@Override
	public void getResult(int result, String data) {
		Util.CloseWaiting();
		// In entry 1 only the result code matters: 1 leads to the set-password screen, and the
		// response body is not read.
		if (entry == 1) {
			if (result == 1) {
				goto_set_password();
			}

		} else {
			// In add mode the body is parsed for IsSetPayPass: with result 1, "0" opens
			// set-password and "1" opens pay-now, while any other value opens nothing; a parse
			// failure is logged and nothing is opened.
			try {
				JSONObject jsonObject = new JSONObject(data);
				String issetPassWord = jsonObject.getString("IsSetPayPass");
				if (result == 1) {
					if (issetPassWord.equals("0")) {
						goto_set_password();
					} else if (issetPassWord.equals("1")) {
						goto_pay_now();
					}
				}
			} catch (JSONException e) {
				L.e(mContext.getClass().getSimpleName(), e.getLocalizedMessage());
			}
		}
	}
}
