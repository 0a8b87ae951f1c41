/*
 * A row of picture slots, each an inflated layout stored as a key in Pics, mapped to the path of
 * its picture or to "" while the slot is empty. A click on a slot hands that view to the
 * LoadPicFunction. The caller then passes the view and chosen path to UpdateImageButton, which
 * shows a downsampled bitmap and appends a new empty slot while the map holds fewer than MAX
 * entries. A long click on a filled slot shows its delete icon, and a click on that icon removes
 * the slot. The hosting Context must implement DeleteSucessCallBack, because the constructor casts
 * it.
 */
package com.dalvotor.sys.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.writemood.DeleteSucessCallBack;
import com.dalvotor.sys.L;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 上传图片插件，edit模式
 */
public class LoadPicView extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener {
	private static String TAG = LoadPicView.class.getSimpleName();
	/**
	 * Caps the slot count. Starting from one empty slot, filling the fourth makes five entries,
	 * and filling the fifth adds none, so at most five pictures can be held.
	 */
	int MAX = 5;
	private ImageView delete_image = null;
	LoadPicFunction mFunction;
	public Map<View, String> Pics;
	/**
	 * Holds only the path from the most recent UpdateImageButton call, shared by every slot rather
	 * than kept per slot.
	 */
	private String picPath = null;
	Context mContext;
	
	DeleteSucessCallBack callBack;

	public LoadPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		callBack = (DeleteSucessCallBack) mContext;
		InitResource();

	}



	public void SetLoadPicFunction(LoadPicFunction function) {
		mFunction = function;
	}

	private void InitResource() {
		Pics = new HashMap<View, String>();
		AddImageButton();
	}

	public void AddImageButton() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.load_pic_view, null);
		layout.setOnClickListener(this);
		layout.setOnLongClickListener(this);
		delete_image = (ImageView) layout.findViewById(R.id.del);
		delete_image.setVisibility(View.INVISIBLE);
		// onLongClick replaces this handler on a slot's icon when it reveals it.
		delete_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					File file = new File(picPath);
					if (file.exists()) {

						boolean deleted = file.delete();
						// Reports 1 when the file was deleted, and 0 when it was missing, could not
						// be deleted or the lookup threw.
						callBack.DeleteSucess(deleted ? 1 : 0);
					} else {
						
						callBack.DeleteSucess(0);
					}
				} catch (Exception e) {
				
					callBack.DeleteSucess(0);
					L.e(TAG, e.getLocalizedMessage());
				}

			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				-1, -1);
		addView(layout, params);

		// "" is the marker DeleteImageButton and onLongClick use to recognise an empty slot.
		Pics.put(layout, "");
	}

	/**
	 * 删除不用的view
	 * 
	 * @param root
	 */
	public void DeleteImageButton(View root) {

		// The slot leaves both the layout and the map. A fresh empty slot is appended only if no
		// remaining entry is "", so at most one empty slot is kept.
		this.removeView(root);
		Pics.remove(root);
		Collection<String> values = Pics.values();
		Iterator<String> iterator = values.iterator();

		while (iterator.hasNext()) {
			if (iterator.next().equals("")) {
				return;
			}
		}

		// 如果上面没有 “”，则添加一个
		AddImageButton();

	}

	/**
	 * The view passed to LoadImage identifies the slot; it is the key UpdateImageButton later
	 * fills.
	 */
	@Override
	public void onClick(View v) {
		String s = Pics.get(v);
		if ("".equals("")) {
			if (mFunction != null) {
				mFunction.LoadImage(v);
			}
		}else {
			
			mFunction.LoadImage(v);
		}

	}

	public void UpdateImageButton(View v, String path) {
		Pics.put(v, path);
		picPath=path;

		ImageView imageview = (ImageView) v.findViewById(R.id.pic);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// Decodes a reduced-size bitmap rather than the full image, to keep memory low.
		options.inSampleSize = 10;
		Bitmap bmp = BitmapFactory.decodeFile(path, options);
		imageview.setImageBitmap(bmp);

		// Counts filled and empty slots together, so a new empty slot appears only while the total
		// is below five.
		if (Pics.size() < MAX) {
			AddImageButton();
		}
		if (bmp != null && bmp.isRecycled()) {
			bmp.recycle();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Empty slots return false, leaving the long click unconsumed and no delete icon shown.
		if (Pics.get(v).equals("")) {
			return false;
		}
		ImageView delete = (ImageView) v.findViewById(R.id.del);
		// Only a hidden icon is revealed. A second long click while it is visible returns false
		// and changes nothing.
		if (delete.getVisibility() == View.INVISIBLE) {
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					DeleteImageButton(v);
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Leaves edit mode by hiding every visible delete icon; Pics and the slots themselves are
	 * unchanged.
	 */
	public void ClearEdit() {

		Set<View> all_pic = Pics.keySet();
		Iterator<View> iterators = all_pic.iterator();

		while (iterators.hasNext()) {
			ImageView del = (ImageView) iterators.next().findViewById(R.id.del);
			if (del.getVisibility() == View.VISIBLE) {
				del.setVisibility(View.INVISIBLE);

			}

		}

	}

}
