/*
 * Holds the network and navigation steps for MyCreditCard. requestNetWork shows a waiting dialog
 * and sends a GET to GAGAURL + "/CardInfo/" + getZK(), with the reply going to the given INetWork.
 * Next picks the following screen by the entry value fixed at construction.
 */
package com.dalvotor.gagamatch.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

public class MyCreditCardHelper {
	Context mContext;
	Handler mHandler;
	int entry = 0;

	public MyCreditCardHelper(Context ctx, int entry) {
		this.mContext = ctx;
		this.entry = entry;
		// Bound to the thread that builds the helper, normally the activity's UI thread in
		// onCreate.
		mHandler = new Handler();
	}

	public void requestNetWork(INetWork iNetWork) {
		Util.ShowWaiting(mContext);
		NetWork netWork = new NetWork(mContext, mHandler, iNetWork);
		String url = new StringBuilder(Common.GAGAURL)
				.append("/CardInfo/")
				.append(GagaApplication.getZK())
				.toString();
		netWork.startConnection(null, url, "GET");
	}

	public void Next(String id, String card_number, boolean isfrom) {
		// Entry 1 forwards id, card_number and isfrom to AddCardActivity. Any other entry opens
		// ManagerCreditCard with CLEAR_TOP and no extras.
		if (entry == 1) {
			Intent intent = new Intent(mContext, AddCardActivity.class);
			intent.putExtra("entry", 1);
			intent.putExtra("id", id);
			intent.putExtra("card_number", card_number);
			intent.putExtra("isfrom", isfrom);
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(mContext,
					ManagerCreditCard.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);

		}
	}
}
