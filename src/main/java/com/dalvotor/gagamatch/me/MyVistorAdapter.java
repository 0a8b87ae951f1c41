/*
 * List adapter for the visitors screen, where each VisitorItem is a row of up to four visitors,
 * each with name, visit time and avatar. When the list has more than one item, row 0 becomes an
 * empty GONE layout and the rest are real rows. With one item or none, every row is the no-data
 * placeholder. Avatar taps open PeoplePageActivity for that visitor's name with type other, and
 * nodataView builds the same placeholder as the photo adapter with visitor art and text.
 */
package com.dalvotor.gagamatch.me;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.peoplepage.PeoplePageActivity;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.imageloader.ImageLoader;

import java.util.ArrayList;

class MyVistorAdapter extends BaseAdapter {

	private ArrayList<VisitorItem> visitorList;
	private Activity context;

	public MyVistorAdapter(Activity context,ArrayList<VisitorItem> visitorList) {
		this.visitorList = visitorList;
		this.context = context;
		}

	@Override
	public int getCount() {
		// Counts every item, including item 0, which is drawn as an empty view when there is more
		// than one item.
		return visitorList.size();
		}

	@Override
	public Object getItem(int position) {
		return visitorList.get(position);
		}

	@Override
	public long getItemId(int position) {
		return position;
		}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// Item 0 is never drawn as visitors, so only lists of two or more items show content; a
		// list of size 1 shows the placeholder in its single row.
		if (visitorList.size() > 1) {

			if (position == 0) {
				// An empty GONE LinearLayout stands in for row 0, skipping that item's data.
				v = new LinearLayout(context);
				v.setVisibility(View.GONE);
				} else {
				v = LayoutInflater.from(context).inflate(
						R.layout.myvisitor_item, null);

				ImageView image1 = (ImageView) v.findViewById(R.id.image1);
				ImageView image2 = (ImageView) v.findViewById(R.id.image2);
				ImageView image3 = (ImageView) v.findViewById(R.id.image3);
				ImageView image4 = (ImageView) v.findViewById(R.id.image4);

				TextView name1 = (TextView) v.findViewById(R.id.name1);
				TextView name2 = (TextView) v.findViewById(R.id.name2);
				TextView name3 = (TextView) v.findViewById(R.id.name3);
				TextView name4 = (TextView) v.findViewById(R.id.name4);

				TextView visitortime1 = (TextView) v
						.findViewById(R.id.visitortime1);
				TextView visitortime2 = (TextView) v
						.findViewById(R.id.visitortime2);
				TextView visitortime3 = (TextView) v
						.findViewById(R.id.visitortime3);
				TextView visitortime4 = (TextView) v
						.findViewById(R.id.visitortime4);

				// Final so the click listeners below read this same item when tapped.
				final VisitorItem item = visitorList.get(position);
				
					if(item != null){
					
					VisitorObject visitor1 = item.getVisitor1();
					VisitorObject visitor2 = item.getVisitor2();
					VisitorObject visitor3 = item.getVisitor3();
					VisitorObject visitor4 = item.getVisitor4();
					
					if (visitor1 != null) {
						name1.setText(visitor1.getVisitor());
						// The visit time is passed through Util.getLocalDataTime and then
						// Util.getRuleDate before it is shown.
						visitortime1.setText(Util.getRuleDate(Util
								.getLocalDataTime(visitor1.getDateTime())));
						ImageLoader.getImageLoader(context).DisplayImage(image1,
								visitor1.getHeaderUrl());
						
						} else {
						// INVISIBLE keeps the missing visitor's cell space, so the others stay in
						// their columns.
						v.findViewById(R.id.layout1).setVisibility(
								View.INVISIBLE);
						}
					
					if (visitor2 != null) {
						name2.setText(visitor2.getVisitor());
						visitortime2.setText(Util.getRuleDate(Util
								.getLocalDataTime(visitor2.getDateTime())));
						ImageLoader.getImageLoader(context).DisplayImage(image2,
								visitor2.getHeaderUrl());
						
						} else {
						v.findViewById(R.id.layout2).setVisibility(
								View.INVISIBLE);
						}
					
					if (visitor3 != null) {
						name3.setText(visitor3.getVisitor());
						visitortime3.setText(Util.getRuleDate(Util
								.getLocalDataTime(visitor3.getDateTime())));
						ImageLoader.getImageLoader(context).DisplayImage(image3,
								visitor3.getHeaderUrl());
						
						} else {
						v.findViewById(R.id.layout3).setVisibility(
								View.INVISIBLE);
						}
					
					if (visitor4 != null) {
						name4.setText(visitor4.getVisitor());
						visitortime4.setText(Util.getRuleDate(Util
								.getLocalDataTime(visitor4.getDateTime())));
						ImageLoader.getImageLoader(context).DisplayImage(image4,
								visitor4.getHeaderUrl());
						} else {
						v.findViewById(R.id.layout4).setVisibility(
								View.INVISIBLE);
						// When row 1, the first real row, has neither a first nor a fourth
						// visitor, the whole row is swapped for the no-data placeholder; the
						// hidden original is not the view returned.
						if (position ==1 && visitor1 == null) {
							v.setVisibility(View.GONE);
							v = nodataView();
							}
						}
					

					// 访客头像点击事件

					image1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									PeoplePageActivity.class);
							// Opens PeoplePageActivity with this slot's visitor name and the type
							// extra set to other; slots 2 to 4 repeat the pattern.
							intent.putExtra("name", item.getVisitor1().getVisitor());
							intent.putExtra("type", "other");
							context.startActivity(intent);

							}
						});
					
					image2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									PeoplePageActivity.class);
							intent.putExtra("name", item.getVisitor2().getVisitor());
							intent.putExtra("type", "other");
							context.startActivity(intent);

							}
						});
					
					image3.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									PeoplePageActivity.class);
							intent.putExtra("name", item.getVisitor3().getVisitor());
							intent.putExtra("type", "other");
							context.startActivity(intent);

							}
						});

					image4.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									PeoplePageActivity.class);
							intent.putExtra("name", item.getVisitor4().getVisitor());
							intent.putExtra("type", "other");
							context.startActivity(intent);

							}
						});
					
					}
				
				}
			} else {
			// With one item or none, the placeholder fills the row instead.
			v = nodataView();
			}

		return v;
		}

	public View nodataView() {

		View v = LayoutInflater.from(context).inflate(R.layout.nodata_fragment,
				null);
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Sizes scale with one tenth of the screen width; a 1080-pixel-wide screen gives 108, so
		// text rows are 216 pixels tall and the image is 216 by 216 with weight 80 and 216 pixels
		// of top padding.
		int imgtheight = dm.widthPixels / 10;

		LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, imgtheight * 2);
		LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(
				imgtheight * 2, imgtheight * 2, 80);

		ImageView nodata_image = (ImageView) v.findViewById(R.id.nodata_image);
		TextView top_text = (TextView) v.findViewById(R.id.top_text);
		top_text.setLayoutParams(text_params);
		top_text.setPadding(imgtheight, imgtheight / 2, imgtheight, 0);

		TextView bottom_text = (TextView) v.findViewById(R.id.bottom_text);
		bottom_text.setLayoutParams(text_params);
		bottom_text.setPadding(imgtheight, 0, imgtheight, imgtheight);

		TextView nodata_text = (TextView) v.findViewById(R.id.nodata_text);

		nodata_image.setPadding(0, imgtheight * 2, 0, 0);
		// Only this drawable and the message string differ from the photo adapter's placeholder.
		nodata_image.setBackgroundResource(R.drawable.no_vistors);
		nodata_image.setLayoutParams(img_params);

		nodata_text.setText(R.string.nodata_vistor);
		nodata_text.setLayoutParams(text_params);
		nodata_text.setPadding(imgtheight, 0, imgtheight, imgtheight / 2);
		return v;

		}

	}
