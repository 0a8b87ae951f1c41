/*
 * Binds CardInfo objects to item_my_card rows. Each row shows the holder name, the number, the
 * expiry as year/month and the org code, plus an icon chosen from the org code. One row's select
 * button is shown as selected. When mIdex is -1 that row is found by matching cardId; otherwise it
 * is the row at position mIdex. setHighLightItem sets both values and redraws the list.
 */
package com.dalvotor.gagamatch.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import java.util.ArrayList;
import java.util.List;

public class MyCardAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this with the caller's list reference. A caller that edits its list
	 * and then calls notifyDataSetChanged sees the change, which MyCreditCard relies on.
	 */
	private List<CardInfo> cards = new ArrayList<CardInfo>();
	private Context mContext;
	/**
	 * -1 means match by cardId; any other value is a row position.
	 */
	private int mIdex = -1;
	private String cardId;

	MyCardAdapter(Context ctx, List<CardInfo> list) {
		this.mContext = ctx;
		this.cards = list;
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	/**
	 * For example, (2, x) selects the third row whatever x is, while (-1, "abc") selects the row
	 * whose id equals "abc" ignoring case.
	 */
	public void setHighLightItem(int i, String cardId) {
		this.mIdex = i;
		this.cardId = cardId;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// On a recycled row the holder stored in the tag replaces this new one.
		Holder holder = new Holder();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_my_card, null);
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
			holder.card_select = (Button) convertView
					.findViewById(R.id.card_select);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (cards != null && cards.size() > 0) {
			CardInfo cardInfo = cards.get(position);
			holder.card_holder.setText(cardInfo.getCreditholderName());
			holder.card_number.setText(cardInfo.getCardNumber());
			holder.card_validity_peroid.setText(cardInfo
					.getCardExpirationYear() + "/"
					+ cardInfo.getCardExpirationMonth());
			holder.card_name.setText(cardInfo.getOrgCode());

			// The comparisons ignore case. Any other org code sets no image, so the icon stays as
			// the layout default or as the recycled row left it.
			if (cardInfo.getOrgCode().equalsIgnoreCase("VISA")) {
				holder.card_icon.setImageResource(R.drawable.visa);
			} else if (cardInfo.getOrgCode().equalsIgnoreCase("Master")) {
				holder.card_icon.setImageResource(R.drawable.master_card);
			} else if (cardInfo.getOrgCode().equalsIgnoreCase("JCB")) {
				holder.card_icon.setImageResource(R.drawable.jcb);
			}

			// equalsIgnoreCase(null) returns false, so a null cardId selects no row.
			if (mIdex == -1) {
				if (cardInfo.getId().equalsIgnoreCase(cardId)) {
					holder.card_select.setSelected(true);
				} else {
					holder.card_select.setSelected(false);
				}
			} else {
				if (position == mIdex) {
					holder.card_select.setSelected(true);
				} else {
					holder.card_select.setSelected(false);
				}
			}
		}
		return convertView;
	}

	public class Holder {
		ImageView card_icon;
		TextView card_name;
		TextView card_holder;
		TextView card_validity_peroid;
		TextView card_number;
		Button card_select;
	}
}
