/*
 * Renders album rows for MyPhotosActivity, each row a PhotoItem of up to three photos in three
 * cells. Empty cells are hidden. A first cell whose display URL is "uplaodImg" becomes the upload
 * button, which opens PhotoAlterDialog. Other cells load the large image and, when tapped, open
 * MyAlbumActivity for result with an index into the real photos.
 */
package com.dalvotor.gagamatch.me;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.album.MyAlbumActivity;
import com.dalvotor.sys.imageloader.ImageLoader;

import java.util.ArrayList;

class MyPhotosAdapter extends BaseAdapter {
	
	/**
	 * Owned by MyPhotosActivity, which clears and refills it in place and then notifies this
	 * adapter.
	 */
	private ArrayList<PhotoItem> photoList;
	private Activity context;
	public MyPhotosAdapter(Activity context, ArrayList<PhotoItem> photoList) {
		super();
		this.photoList = photoList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return photoList.size();
	}

	@Override
	public Object getItem(int index) {
		return photoList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		PhotoHolder photoHolder;
		if (v != null) {
			photoHolder = (PhotoHolder) v.getTag();
			// A recycled row may have hidden cells or shown other photos, so all three cells are
			// made visible again and their images reset before binding.
			photoHolder.layoutphoto1.setVisibility(View.VISIBLE);
			photoHolder.layoutphoto2.setVisibility(View.VISIBLE);
			photoHolder.layoutphoto3.setVisibility(View.VISIBLE);
			photoHolder.imageview1.setImageResource(R.drawable.photo_default);
			photoHolder.imageview2.setImageResource(R.drawable.photo_default);
			photoHolder.imageview3.setImageResource(R.drawable.photo_default);
		}else {
			v = LayoutInflater.from(context).inflate(R.layout.my_photo_item, null);
			photoHolder = new PhotoHolder();
			photoHolder.layoutphoto1 = (LinearLayout) v.findViewById(R.id.layout1);
			photoHolder.layoutphoto2 = (LinearLayout) v.findViewById(R.id.layout2);
			photoHolder.layoutphoto3 = (LinearLayout) v.findViewById(R.id.layout3);
			photoHolder.imageview1 = (ImageView) v.findViewById(R.id.image1);
			photoHolder.imageview2 = (ImageView) v.findViewById(R.id.image2);
			photoHolder.imageview3 = (ImageView) v.findViewById(R.id.image3);
			v.setTag(photoHolder);
		}

		PhotoItem photoItem = photoList.get(position);
		if (photoItem!=null) {
			PhotoObject photoObj1 = photoItem.getPhoto1();
			PhotoObject photoObj2 = photoItem.getPhoto2();
			PhotoObject photoObj3 = photoItem.getPhoto3();
			if(photoObj1!=null){
				// 第一格是上传入口
				if(photoObj1.getDisplayUrl().equals("uplaodImg")){
					// The placeholder cell gets the upload picture and a dialog listener instead
					// of a loaded image and an album listener.
					photoHolder.imageview1.setImageResource(R.drawable.alrum_pic);
					photoHolder.imageview1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							PhotoAlterDialog mAlterDialog = new PhotoAlterDialog(context,R.style.dialogstyle);
							mAlterDialog.show();
						}
					});
					notifyDataSetChanged();
				}else{
					// Loads the large variant, e.g. ".../small_1.jpg" or ".../middle_1.jpg"
					// becomes ".../big_1.jpg".
					ImageLoader.getImageLoader(context).loaderImage(photoHolder.imageview1,
							photoObj1.getDisplayUrl()
									.replace("small_", "big_").replace("middle_", "big_"));
					// Cells map to Common.photossave slot 3 × position + cell − 1, and slot 0 is
					// the upload placeholder. The index passed on is therefore that slot minus
					// one, which counts only real photos. For example, row 1, cell 1 is slot 3 and
					// gets index (1+1)*3-4 = 2, the third real photo.
					imageClick(photoHolder.imageview1,(position+1)*3-4);


				}
			}else{
				// INVISIBLE rather than GONE keeps the empty cell's space, so the remaining cells
				// stay in their columns.
				photoHolder.layoutphoto1.setVisibility(View.INVISIBLE);
			}
			if(photoObj2!=null){
				ImageLoader.getImageLoader(context).loaderImage(photoHolder.imageview2,
						photoObj2.getDisplayUrl()
								.replace("small_", "big_").replace("middle_", "big_"));
				// Cell 2 of row p gets index 3p; row 0 therefore gives 0, the first real photo
				// after the placeholder.
				imageClick(photoHolder.imageview2,(position+1)*3-3);
			}else{
				photoHolder.layoutphoto2.setVisibility(View.INVISIBLE);
			}
			if(photoObj3!=null){
				ImageLoader.getImageLoader(context).loaderImage(photoHolder.imageview3,
						photoObj3.getDisplayUrl()
								.replace("small_", "big_").replace("middle_", "big_"));
				// Cell 3 of row p gets index 3p+1, one more than cell 2 of the same row.
				imageClick(photoHolder.imageview3,(position+1)*3-2);
			}else{
				photoHolder.layoutphoto3.setVisibility(View.INVISIBLE);
			}
		}
		return v;
	}

	/**
	 * Caches the three cell layouts and image views of an inflated row.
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
	 * Uses request code 3 so that the result is handled by the DELETE_PHOTO branch of
	 * MyPhotosActivity.onActivityResult. This needs the context to be an Activity, which is why
	 * the adapter keeps one.
	 */
	private void imageClick(ImageView imageview, final int currentpostion){
      imageview.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View view) {
			  Intent intent = new Intent(context, MyAlbumActivity.class);
			  intent.putExtra("image_index",currentpostion);
			  context.startActivityForResult(intent, 3);
		  }
	  });
	}

}
