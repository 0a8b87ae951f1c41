/*
 * Sends a gift to a user with a PUT request and handles the server's result code. A caller creates
 * it with an activity and a handler, then calls startSendGift, and NetWork reports back through
 * getResult. Code 1 shows a success alert and code 11 shows a recharge prompt. Any other code
 * opens the gift shop screen, unless the user is already in it.
 */
package com.dalvotor.gagamatch.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.me.RechargeActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.ConfirmDialog;

import org.json.JSONObject;

public class SendGiftNetWork implements INetWork {
	Activity mContext;
	Handler mHandler;
	/**
	 * When false, no waiting dialog is shown, but getResult still calls CloseWaiting.
	 */
	private boolean isShowWaitDialog = true;

	public SendGiftNetWork(Activity context, Handler mhandler,
			boolean isShowWaitDialog) {
		mContext = context;
		mHandler = mhandler;
		this.isShowWaitDialog = isShowWaitDialog;
	}

	public void startSendGift(String giftId, String who) {
		if (isShowWaitDialog) {
			Util.ShowWaiting(mContext);
		}
		// The path is GiftThreeFive/zk/who/giftId/language, sent with an empty JSON body.
		StringBuilder sb = new StringBuilder();
		sb.append(Common.GAGAURL);
		sb.append("/GiftThreeFive/");
		sb.append(GagaApplication.getZK());
		sb.append("/");
		sb.append(who);
		sb.append("/");
		sb.append(giftId);
		sb.append("/" + GagaApplication.getUser_2().getLanguage());
		JSONObject postParamObj = new JSONObject();
		new NetWork(mContext, mHandler, this).startConnection(postParamObj,
				sb.toString(), "PUT");
	}

	@Override
	public void getResult(int errorcode, String result) {
		Util.CloseWaiting();
		if (errorcode == 1) {
			Util.ShowAlert(mContext, mContext.getString(R.string.givinggift),
					mContext.getResources().getDimensionPixelSize(
							R.dimen.title_height));
		} else if (errorcode != 11 && !mContext.getClass().getName()
				.equals(ShopGiftActivity.class.getName())) {
			// This runs for any code other than 1 or 11 when the caller is not ShopGiftActivity:
			// the shop is brought to the front and the calling activity is finished. Inside the
			// shop, such codes do nothing.
			Intent giftIntent = new Intent(mContext, ShopGiftActivity.class);
			giftIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			mContext.startActivity(giftIntent);
			mContext.finish();
		} else if (errorcode == 11) {
			// Code 11 shows the notenough text, and choosing recharge opens RechargeActivity
			// without finishing the current activity.
			ConfirmDialog payDialog = new ConfirmDialog(mContext,
					R.style.dialogstyle);
			payDialog.show();
			payDialog.setConfirmText(mContext.getString(R.string.notenough),
					mContext.getString(R.string.recharge),
					mContext.getString(R.string.cancel));
			payDialog.setOnButtonListener(new ConfirmDialog.DialogClickListener() {

				@Override
				public void ok() {
					Intent contactsintent = new Intent(mContext,
							RechargeActivity.class);
					contactsintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					mContext.startActivity(contactsintent);
				}

				@Override
				public void cancel() {
				}
			});
		}
	}
}
