/*
 * Shows the user's saved cards in a list and deletes one on request. getView fills a recycled row
 * from the CardInfo at that position and wires the delete icon. Tapping the icon stores the
 * position in mIndex and opens a confirm dialog whose OK sends a DELETE for that card's id.
 * getResult, called back by NetWork, removes the entry at mIndex from the list and refreshes on
 * success. The list is the reference handed in by the owning activity, so removals also change the
 * activity's list.
 */
package com.dalvotor.gagamatch.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class ManagerCardAdapter extends BaseAdapter implements INetWork {

	private Context mContext;
	List<CardInfo> cards = new ArrayList<CardInfo>();

	ManagerCardAdapter(Context ctx, List<CardInfo> list) {
		this.mContext = ctx;
		// Keeps the caller's list reference, so changes the activity makes to that list in place
		// show up here after notifyDataSetChanged.
		this.cards = list;
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int arg0) {
		return cards.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row position doubles as the item id.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// When a row is recycled, the new Holder is replaced by the one stored in the view's tag.
		Holder holder = new Holder();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_manager_card, null);
			holder.card_icon = (ImageView) convertView
					.findViewById(R.id.card_icon);
			holder.card_name = (TextView) convertView
					.findViewById(R.id.card_name);
			holder.card_holder = (TextView) convertView
					.findViewById(R.id.card_holder);
			holder.card_validity_peroid = (TextView) convertView
					.findViewById(R.id.card_validity_peroid);
			holder.card_number = (TextView) convertView
					.findViewById(R.id.card_number);
			holder.card_delete = (ImageView) convertView
					.findViewById(R.id.card_delete);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (cards != null && cards.size() > 0) {
			CardInfo cardInfo = cards.get(position);
			holder.card_holder.setText(cardInfo.getCreditholderName());
			holder.card_number.setText(cardInfo.getCardNumber());
			// Validity is shown year first, then a slash, then the month.
			holder.card_validity_peroid.setText(cardInfo
					.getCardExpirationYear()
					+ "/"
					+ cardInfo.getCardExpirationMonth());
			holder.card_name.setText(cardInfo.getOrgCode());
			// The icon is picked by a case-insensitive match on the labels the issuer dialog
			// writes; any other code leaves the image the row view already had.
			if (cardInfo.getOrgCode().equalsIgnoreCase("VISA")) {
				holder.card_icon.setImageResource(R.drawable.visa);
			} else if (cardInfo.getOrgCode().equalsIgnoreCase("Master")) {
				holder.card_icon.setImageResource(R.drawable.master_card);
			} else if (cardInfo.getOrgCode().equalsIgnoreCase("JCB")) {
				holder.card_icon.setImageResource(R.drawable.jcb);
			}
		}
		holder.card_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only one pending delete is tracked: mIndex is what getResult removes, so it has
				// to hold this position before the request is sent.
				mIndex = position;
				showDeleteDialog(position);
			}
		});

		return convertView;
	}

	/**
	 * 删除卡
	 * 
	 * @param position
	 */
	public void showDeleteDialog(final int position) {

		final ConfirmDialog dialog = new ConfirmDialog((Activity) mContext,
				R.style.dialogstyle);
		dialog.show();
		dialog.setConfirmText(mContext.getString(R.string.confirmdelete),
				mContext.getString(R.string.ok),
				mContext.getString(R.string.cancel));
		dialog.setOnButtonListener(new ConfirmDialog.DialogClickListener() {

			@Override
			public void ok() {
				// The card id is looked up by position when OK is pressed.
				deleteCard(cards.get(position).getId());
				dialog.dismiss();
			}

			@Override
			public void cancel() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 删除卡请求
	 * 
	 * @param carId
	 */
	public void deleteCard(String carId) {
		Util.ShowWaiting(mContext);

		NetWork netWork = new NetWork(mContext, new Handler(), this);
		String url = Common.GAGAURL + "/CardInfo/"
				+ GagaApplication.getZK() + "/" + carId;
		// DELETE with no body; the outcome arrives in getResult.
		netWork.startConnection(null, url, "DELETE");
	}

	public class Holder {

		ImageView card_icon;
		ImageView card_delete;
		TextView card_name;
		TextView card_holder;
		TextView card_validity_peroid;
		TextView card_number;
	}

	int mIndex;

	@Override
	public void getResult(int result, String data) {
		Util.CloseWaiting();
		// Only result 1 removes the row and shows the success alert; other results just close the
		// waiting indicator.
		if (result == 1) {
			cards.remove(mIndex);
			notifyDataSetChanged();
			Util.ShowAlert(mContext, mContext.getResources().getString(R.string.delete_success));
		}
	}

}
