/*
 * Binds visitor records to rows of the myvisitor_item layout, showing a name, a relative time and
 * a photo loaded from the visitor's header URL. A status of "1" shows the visitor's name and opens
 * that visitor's profile page on tap. Any other status shows the vip_look text in place of the
 * name and sends the tap to the upgrade screen.
 */
package com.dalvotor.gagamatch.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.peoplepage.PeoplePageActivity;
import com.dalvotor.gagamatch.upgrade.UpgradeActivity;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.view.RoundImageView;

import java.util.ArrayList;

public class MyVistorsAdapter extends BaseAdapter {
	Activity mContext;
	ArrayList<VisitorObject> visitoritems;

	public MyVistorsAdapter(Activity context, ArrayList<VisitorObject> visitors) {
		this.mContext = context;
		this.visitoritems = visitors;
	}

	@Override
	public int getCount() {
		return visitoritems.size();
	}

	@Override
	public Object getItem(int position) {
		return visitoritems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		final VisitorObject item = visitoritems.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.myvisitor_item, null);
			holder = new ViewHolder();
			holder.visitor_name = (TextView) convertView
					.findViewById(R.id.visitor_name);
			holder.visitor_time = (TextView) convertView
					.findViewById(R.id.visitor_time);
			holder.visitor_photo = (RoundImageView) convertView
					.findViewById(R.id.visitor_photo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row first gets the default portrait, so it does not show the previous
			// visitor's photo while the new one loads.
			holder.visitor_photo.setImageResource(R.drawable.default_portrait);
		}

		if (item.getStatues().equals("1")) {
			holder.visitor_name.setTextColor(mContext.getResources().getColor(
					R.color.black));
			holder.visitor_name.setText(item.getVisitor());
			
		} else {
			holder.visitor_name.setText(mContext.getString(R.string.vip_look));
			holder.visitor_name.setTextColor(mContext.getResources().getColor(
					R.color.sandianwublue));
		}
		// DateTime was already converted to local time during parsing, so only the display rule is
		// applied here.
		holder.visitor_time.setText(Util.getRuleDate(item.getDateTime()));
		ImageLoader.getImageLoader(mContext).loaderImage(
				holder.visitor_photo, item.getHeaderUrl().replace("_small", "_big"));
		// The tap target follows the text just set: only rows showing the real name open the
		// profile, with the visitor name passed as the name extra. A listener is set on every bind
		// because rows are recycled across positions.
		if (!holder.visitor_name.getText().toString()
				.equals(mContext.getString(R.string.vip_look))) {
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Intent intent = new Intent(mContext,
							PeoplePageActivity.class);
					intent.putExtra("name", item.getVisitor());
					mContext.startActivity(intent);
				}
			});
		} else { // 打开升级页面
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,
							UpgradeActivity.class);
					mContext.startActivity(intent);
				}
			});
			
		}

		return convertView;
	}

	private static class ViewHolder {

		TextView visitor_name;
		TextView visitor_time;
		RoundImageView visitor_photo;

	}
}
