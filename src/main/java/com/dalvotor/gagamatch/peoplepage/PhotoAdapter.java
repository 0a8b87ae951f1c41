/*
 * List adapter in which each row holds up to three photos from one PhotoItem, so row r shows the
 * photos at flat indices 3r, 3r+1 and 3r+2. getView reuses rows through PhotoHolder, resets a
 * reused row, and loads each present photo from its display URL rewritten to the "big_" variant.
 * Each loaded cell gets a click that opens ImagePagerActivity at that photo's flat index. A
 * missing photo leaves its cell invisible so the row keeps its columns, and a null item hides the
 * whole row.
 */
package com.dalvotor.gagamatch.peoplepage;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.album.ImagePagerActivity;
import com.dalvotor.gagamatch.me.PhotoItem;
import com.dalvotor.gagamatch.me.PhotoObject;
import com.dalvotor.sys.imageloader.ImageLoader;

import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter {
	private ArrayList<PhotoItem> photoList;
	private Activity context;

	/**
	 * The list is kept by reference, so changes made by the caller show after the adapter is told
	 * the data changed.
	 */
	public PhotoAdapter(Activity context, ArrayList<PhotoItem> photoList) {
		this.photoList = photoList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return photoList.size();
	}

	@Override
	public Object getItem(int position) {
		return photoList.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoHolder holder = null;
		// A recycled row keeps the visibility and image of the row it last showed, so every cell
		// is made visible and reset to the default picture before binding. Without this, a cell
		// hidden for a missing photo would stay hidden.
		if (convertView != null) {
			holder = (PhotoHolder) convertView.getTag();
			convertView.setVisibility(View.VISIBLE);
			holder.layoutphoto1.setVisibility(View.VISIBLE);		
			holder.layoutphoto2.setVisibility(View.VISIBLE);
			holder.layoutphoto3.setVisibility(View.VISIBLE);
			holder.imageview1.setImageResource(R.drawable.photo_default);
			holder.imageview2.setImageResource(R.drawable.photo_default);
			holder.imageview3.setImageResource(R.drawable.photo_default);
		} else {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.people_photo_item, null);
			holder = new PhotoHolder();
			holder.layoutphoto1 = (LinearLayout)convertView.findViewById(R.id.layout1);
			holder.layoutphoto2 = (LinearLayout)convertView.findViewById(R.id.layout2);
			holder.layoutphoto3 = (LinearLayout)convertView.findViewById(R.id.layout3);
			holder.imageview1 = (ImageView) convertView.findViewById(R.id.image1);
			holder.imageview2 = (ImageView) convertView.findViewById(R.id.image2);
			holder.imageview3 = (ImageView) convertView.findViewById(R.id.image3);
			convertView.setTag(holder);
		}
		// Null items are allowed and handled below; the position itself must be within the list.
		PhotoItem item = photoList.get(position);
		if (item != null) {
			PhotoObject photo1 = item.getPhoto1();
			PhotoObject photo2 = item.getPhoto2();
			PhotoObject photo3 = item.getPhoto3();
			if (photo1 != null) {
				// String.replace rewrites every "small_" and "middle_" in the URL to "big_", so
				// ".../small_a.jpg" loads ".../big_a.jpg".
				ImageLoader.getImageLoader(this.context).loaderImage(holder.imageview1, photo1.getDisplayUrl().replace("small_", "big_").replace("middle_", "big_"));
				// (position+1)*3-3 equals 3*position: row 2 gives flat indices 6, 7 and 8 for its
				// three cells.
				imageClick(holder.imageview1, (position+1)*3-3);
			} else {
				// INVISIBLE rather than GONE keeps the empty cell's space, so the remaining photos
				// stay in their columns.
				holder.layoutphoto1.setVisibility(View.INVISIBLE);
			}
			if (photo2 != null) {
				ImageLoader.getImageLoader(this.context).loaderImage(holder.imageview2, photo2.getDisplayUrl().replace("small_", "big_").replace("middle_", "big_"));
				imageClick(holder.imageview2, (position+1)*3-2);
			} else {
				holder.layoutphoto2.setVisibility(View.INVISIBLE);		
			}
			if (photo3 != null) {
				ImageLoader.getImageLoader(this.context).loaderImage(holder.imageview3, photo3.getDisplayUrl()	.replace("small_", "big_").replace("middle_", "big_"));
				imageClick(holder.imageview3, (position+1)*3-1);
			} else {
				holder.layoutphoto3.setVisibility(View.INVISIBLE);
			}
		} else {
			// The hidden row is still returned; if it is reused later, the reset above makes it
			// visible again.
			convertView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the three cell layouts and image views on each row through its tag, so reused rows
	 * skip findViewById.
	 */
	private static class PhotoHolder {
		LinearLayout layoutphoto1;
		LinearLayout layoutphoto2;
		LinearLayout layoutphoto3;
		ImageView imageview1;
		ImageView imageview2;
		ImageView imageview3;
	}

	/**
	 * Sets a new listener on every bind, so a recycled cell opens the index of the photo it shows
	 * now rather than the one it showed before.
	 */
	private void imageClick(ImageView imageview, final int currentpostion) {
		imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ImagePagerActivity.class);
				// Only the flat index is passed; the pager gets no URLs from this adapter.
				intent.putExtra("image_index", currentpostion);
				context.startActivity(intent);
			}
		});
	}
}
