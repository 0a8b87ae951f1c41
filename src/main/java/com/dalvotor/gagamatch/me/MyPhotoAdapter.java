/*
 * Grid adapter for the user's photos, three to a row, where each PhotoItem fills one row. A cell
 * whose display URL equals the "uplaodImg" marker becomes an upload button that sets
 * HeadPopuWindow to flag 2 and shows it. Other cells load their image through ImageLoader and open
 * ImagePagerActivity via the fragment with request code 6 and a flat index. Empty slots are hidden
 * but keep their space. nodataView builds a placeholder scaled to the screen width for an empty
 * list.
 */
package com.dalvotor.gagamatch.me;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.photoPreview.ImagePagerActivity;
import com.dalvotor.sys.imageloader.ImageLoader;

import java.util.ArrayList;

class MyPhotoAdapter extends BaseAdapter {

	private ArrayList<PhotoItem> photoList;
	private Activity context;
	private HeadPopuWindow popuWindow;
	private Fragment fragment;
	
	public  MyPhotoAdapter(Activity context,ArrayList<PhotoItem> list,HeadPopuWindow popuWindow,Fragment fragment) {
		this.photoList = list;
		this.context = context;
		 this.popuWindow = popuWindow;
		 this.fragment = fragment;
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
		// A fresh row is inflated on every call and convertView is not reused, so no listener or
		// visibility from an earlier row carries over.
		View v = LayoutInflater.from(context).inflate(
				R.layout.my_photo_item, null);
		
		ImageView image1 = (ImageView) v.findViewById(R.id.image1);
		ImageView image2 = (ImageView) v.findViewById(R.id.image2);
		ImageView image3 = (ImageView) v.findViewById(R.id.image3);
	
			PhotoItem item = photoList.get(position);
			if(item != null){
				PhotoObject photo1 = item.getPhoto1();
				PhotoObject photo2 = item.getPhoto2();
				PhotoObject photo3 = item.getPhoto3();
				if (photo1 != null) {
					if (photo1.getDisplayUrl().equals("uplaodImg")) {
						image1.setImageResource(R.drawable.upload_default1);
						image1.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								// Flag 2 makes the popup launch a capture or pick without the crop
								// extras.
								popuWindow.setFlag(2);
								popuWindow.show();
							}
						});
						

						
					} else {
						ImageLoader.getImageLoader(context).DisplayImage(
								image1, photo1.getDisplayUrl());
						// Indices run across rows as 3 * position - 1, 3 * position and 3 *
						// position + 1; row 1 gives 2, 3 and 4, so the first grid cell is not
						// counted.
						imageClick(image1, (position + 1) * 3 - 4);
					}
				} else {
					// INVISIBLE rather than GONE keeps the empty slot's space, so the other cells
					// do not shift.
					v.findViewById(R.id.layout1).setVisibility(View.INVISIBLE);
					
				}
				
				if (photo2 != null) {
					ImageLoader.getImageLoader(context).DisplayImage(image2,
							photo2.getDisplayUrl());
					imageClick(image2, (position + 1) * 3 - 3);

				} else {
					v.findViewById(R.id.layout2).setVisibility(View.INVISIBLE);
				}
				
				if (photo3 != null) {
					ImageLoader.getImageLoader(context).DisplayImage(image3,
							photo3.getDisplayUrl());
					imageClick(image3, (position + 1) * 3 - 2);

				} else {
					v.findViewById(R.id.layout3).setVisibility(View.INVISIBLE);
				}
			}
			
		return v;
	}
	/**
	 * Binds a cell's click to the pager, passing the flat index as currentpostion; results return
	 * to the fragment under request code 6.
	 */
	private void imageClick(ImageView imageview,final int currentpostion) {
		
	
		
		imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context,ImagePagerActivity.class);
				intent.putExtra("currentpostion", currentpostion);
				fragment.startActivityForResult(intent,6);
				
			}
		});
	}
	
	public View  nodataView(){

		View v = LayoutInflater.from(context).inflate(R.layout.nodata_fragment,null);
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// One tenth of the screen width is the unit for every size below; a 720-pixel-wide screen
		// gives 72, so text rows are 144 pixels tall, the image is 144 by 144 with weight 80, and
		// it has 144 pixels of top padding.
		int imgtheight = dm.widthPixels/10;
		
		LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,imgtheight * 2);
		LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(
				imgtheight*2, imgtheight*2,80);
		
		ImageView nodata_image = (ImageView) v.findViewById(R.id.nodata_image);
		TextView top_text = (TextView) v.findViewById(R.id.top_text);
		top_text.setLayoutParams(text_params);
	    top_text.setPadding(imgtheight, imgtheight/2, imgtheight, 0);
		
		TextView bottom_text = (TextView) v.findViewById(R.id.bottom_text);
		bottom_text.setLayoutParams(text_params);
		bottom_text.setPadding(imgtheight, 0, imgtheight, imgtheight);
		
		TextView nodata_text = (TextView) v.findViewById(R.id.nodata_text);
	
		nodata_image.setPadding(0, imgtheight*2, 0, 0);
		nodata_image.setBackgroundResource(R.drawable.no_photos);
		nodata_image.setLayoutParams(img_params);
		
		nodata_text.setText(R.string.nodata_photos);
		nodata_text.setLayoutParams(text_params);
		nodata_text.setPadding(imgtheight, 0, imgtheight, imgtheight/2);
		return v;
		
	}
	
	
	}
