/*
 * Builds list rows for a gift list, choosing a layout per entry from its type and filling it with
 * time, name, avatar and, for gift entries, title and image. Tapping an avatar opens
 * PeoplePageActivity for that entry's name. Entry 0 is never shown as a real row, and a list
 * holding only that entry renders a no-data view sized from the screen width.
 */
package com.dalvotor.gagamatch.peoplepage;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.me.GiftObject;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.imageloader.ImageLoader;

import java.util.ArrayList;

class GiftAdapter extends BaseAdapter {
	private ArrayList<GiftObject> giftList;
	private Activity context;

	public GiftAdapter(Activity context, ArrayList<GiftObject> giftList) {
		this.giftList = giftList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return giftList.size();
	}

	@Override
	public Object getItem(int position) {
		return giftList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on every call; convertView is never reused.
		final View convertView1;
		// With more than one entry, entry 0 becomes an invisible empty layout. With exactly one
		// entry, the no-data view is returned instead, and an empty list gives getCount 0, so no
		// rows are requested.
		if (giftList.size() > 1) {
			if (position == 0) {
				convertView1 = new LinearLayout(context);
				convertView1.setVisibility(View.GONE);
			} else {
				final GiftObject object = giftList.get(position);
				// Type "1" entries use a layout with no gift image and show a grade message based
				// on level; every other type shows the gift title and image.
				if (object.getType().equals("1")) {
					convertView1 = LayoutInflater.from(context).inflate(R.layout.mygifts_item1, null);
					TextView receivetime = (TextView) convertView1.findViewById(R.id.receivetime);
					// The stored time is converted to local time before Util formats it for
					// display.
					receivetime.setText(Util.getRuleDate(Util.getLocalDataTime(object.getTime())));

					ImageView image = (ImageView) convertView1.findViewById(R.id.portrait);
					ImageLoader.getImageLoader(context).DisplayImage(image, object.getHeaderUrl());

					TextView name_txt = (TextView) convertView1.findViewById(R.id.name_txt);
					name_txt.setText(object.getName());
					// object is final so each listener opens the page of its own entry's name,
					// passing "other" as the type.
					image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(context, PeoplePageActivity.class);
							intent.putExtra("name", object.getName());
							intent.putExtra("type", "other");
							context.startActivity(intent);
						}
					});

					TextView giftupgrade = (TextView) convertView1.findViewById(R.id.giftupgrade);
					// Only levels "1" and "2" set a text; any other level leaves the text from the
					// layout.
					if (object.getLevel().equals("1")) {
						giftupgrade.setText(context.getString(R.string.grade_up));
					}
					if (object.getLevel().equals("2")) {
						giftupgrade.setText(context.getString(R.string.grade_vip));
					}
				} else {
					convertView1 = LayoutInflater.from(context).inflate(R.layout.mygifts_item, null);
					Button btn = (Button) convertView1.findViewById(R.id.rebate);

					TextView receivetime = (TextView) convertView1.findViewById(R.id.receivetime);
					ImageView image = (ImageView) convertView1.findViewById(R.id.portrait);
					ImageView gift_iv = (ImageView) convertView1.findViewById(R.id.gift_iv);
					TextView giftname = (TextView) convertView1.findViewById(R.id.giftname);
					TextView name_txt = (TextView) convertView1.findViewById(R.id.name_txt);
					receivetime.setText(Util.getRuleDate(Util.getLocalDataTime(object.getTime())));
					giftname.setText(object.getTitle());
					name_txt.setText(object.getName());
					image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(context, PeoplePageActivity.class);
							intent.putExtra("name", object.getName());
							intent.putExtra("type", "other");
							context.startActivity(intent);
						}
					});
					ImageLoader.getImageLoader(context).DisplayImage(image, object.getHeaderUrl());
					ImageLoader.getImageLoader(context).DisplayImage(gift_iv, object.getGiftimg());

					// The rebate button in this layout is always hidden here.
					btn.setVisibility(View.GONE);

				}
			}
		} else {
			convertView1 = LayoutInflater.from(context).inflate(R.layout.nodata_fragment, null);

            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // All sizes derive from a tenth of the screen width. At 1080 px wide this gives 108,
            // so the text rows are 216 px tall and the image is 216 by 216.
            int imgtheight = dm.widthPixels / 10;

            LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    imgtheight * 2);

            // The third argument is the layout weight for the image inside its LinearLayout
            // parent.
            LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(
                    imgtheight * 2,
                    imgtheight * 2,
                    80);

            ImageView nodata_image = (ImageView) convertView1.findViewById(R.id.nodata_image);
            TextView top_text = (TextView) convertView1.findViewById(R.id.top_text);
            top_text.setLayoutParams(text_params);//设置布局各控件的属性

            // The top text gets side padding of one unit and top padding of half a unit, e.g. 108
            // and 54 px at that width.
            top_text.setPadding(imgtheight, imgtheight / 2, imgtheight, 0);
            TextView bottom_text = (TextView) convertView1.findViewById(R.id.bottom_text);
            bottom_text.setLayoutParams(text_params);//设置布局各控件的属性
            bottom_text.setPadding(imgtheight, 0, imgtheight, imgtheight);

            TextView nodata_text = (TextView) convertView1.findViewById(R.id.nodata_text);

            // Pushes the image down by two units from the top edge.
            nodata_image.setPadding(0, imgtheight * 2, 0, 0);
            nodata_image.setBackgroundResource(R.drawable.no_gifts);
            nodata_image.setLayoutParams(img_params);
            nodata_text.setText(R.string.nodata_gifts);
            nodata_text.setLayoutParams(text_params);
            nodata_text.setPadding(imgtheight, 0, imgtheight, imgtheight / 2);

		}
		return convertView1;
	}
}
