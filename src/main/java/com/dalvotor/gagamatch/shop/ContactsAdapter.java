/*
 * Renders each contact as a list row showing name, portrait, age, gender, country and a member
 * badge, and shows a section header above the first row of each section reported by the
 * SectionIndexer passed to setIndexer. Rows are recycled through a ViewHolder stored in the view's
 * tag. Tapping a row's name area hands that contact's name back to the hosting Activity as its
 * result and closes it. setIndexer has to be called before the list first asks for a row, because
 * getView reads the indexer for every position.
 */
package com.dalvotor.gagamatch.shop;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.chat.ContactsObject;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.imageloader.ImageLoader;

import java.util.List;

public class ContactsAdapter extends ArrayAdapter<ContactsObject> {
	/**
	 * The hosting Activity, used both for inflating rows and for returning the picked name through
	 * setResult and finish.
	 */
	private Activity mContext;
	/**
	 * Layout inflated for every new row, taken from the constructor's textViewResourceId.
	 */
	private int resource;
	private SectionIndexer mIndexer;

	public ContactsAdapter(Activity context, int textViewResourceId,
			List<ContactsObject> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		resource = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ContactsObject contact = (ContactsObject) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(resource, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_name_item_contacts);
			holder.sortKeyLayout = (LinearLayout) convertView
					.findViewById(R.id.sort_key_layout);
			holder.sortKey = (TextView) convertView
					.findViewById(R.id.sort_key);
			holder.contact_imageview = (ImageView) convertView
					.findViewById(R.id.iv_portrait_item_contacts);
			holder.name_layout = (RelativeLayout) convertView
					.findViewById(R.id.name_layout);
			holder.age_tv = (TextView) convertView
					.findViewById(R.id.tv_age_item_contacts);
			holder.gender_tv = (TextView) convertView
					.findViewById(R.id.tv_gender_item_contacts);
			holder.country_tv = (TextView) convertView
					.findViewById(R.id.tv_country_item_contacts);
			holder.ismember_iv = (ImageView) convertView
					.findViewById(R.id.iv_ismember_item_contacts);

			convertView.setTag(holder);
		} else {
			// A recycled row still shows the previous contact's portrait and badge, so both are
			// reset here; the portrait stays on the default image until ImageLoader finishes
			// loading the new one.
			holder = (ViewHolder) convertView.getTag();
			holder.contact_imageview
					.setImageResource(R.drawable.default_portrait);
			holder.ismember_iv.setVisibility(View.INVISIBLE);
		}
		holder.name.setText(contact.getName());
		ImageLoader.getImageLoader(mContext).DisplayImage(
				holder.contact_imageview, contact.getHeadurl());

		// A header shows only on the row where its section starts: with sections starting at rows
		// 0 and 3, row 3 shows its sort key while rows 4 and 5 hide the header.
		int section = mIndexer.getSectionForPosition(position);
		if (position == mIndexer.getPositionForSection(section)) {
			holder.sortKey.setText(contact.getSortkey());
			holder.sortKeyLayout.setVisibility(View.VISIBLE);
		} else {
			holder.sortKeyLayout.setVisibility(View.GONE);
		}

		holder.name_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("receiveUsername", contact.getName());

				// Result code 4096 carries the name under "receiveUsername"; the caller sees it
				// only if it started this Activity for a result.
				mContext.setResult(4096, data);
				mContext.finish();
			}
		});
		// A gender of "1" shows the boy label; any other value shows the girl label.
		if (StringUtil.equals(contact.getGender(), "1")) {
			holder.gender_tv.setText(mContext.getString(R.string.boy));
		} else {
			holder.gender_tv.setText(mContext.getString(R.string.girl));
		}

		holder.age_tv.setText(contact.getAge());
		holder.country_tv.setText(contact.getCountry());
		if (StringUtil.equals(contact.getIsmember(), "1")) {
			holder.ismember_iv.setVisibility(View.VISIBLE);
		} else {
			holder.ismember_iv.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public void setIndexer(SectionIndexer indexer) {
		this.mIndexer = indexer;
	}

	private static class ViewHolder {
		ImageView contact_imageview;
		TextView name;
		LinearLayout sortKeyLayout;
		TextView sortKey;
		TextView time;
		RelativeLayout name_layout;
		TextView age_tv;
		TextView gender_tv;
		TextView country_tv;
		ImageView ismember_iv;
	};
}
