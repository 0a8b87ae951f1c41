/*
 * Subclass of the PhotoView library widget that adds nothing; its three constructors pass straight
 * to the library's, so layouts can inflate it under this package's name.
 */
package com.dalvotor.gagamatch.photoPreview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Zoomable page image of the photo pagers (item_pager_image).
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public PhotoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}
}
