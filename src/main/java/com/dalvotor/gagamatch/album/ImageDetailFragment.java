/*
 * Builds one full-screen photo page from a single URL. newInstance stores the URL in the
 * fragment's arguments and onCreate reads it back. onCreateView inflates the zoomable PhotoView
 * and its spinner, and onActivityCreated starts the load through the shared universal image
 * loader. The spinner shows while the load runs and hides when it ends, whether it succeeds or
 * fails. A tap anywhere on the photo finishes the host activity, so no close button is needed.
 */
package com.dalvotor.gagamatch.album;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.com.dalvotor.gagamatch.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalvotor.sys.imageloader.ImageLoader;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener;

/**
 * One page of the album pagers: a zoomable photo; a tap closes the pager.
 */
public class ImageDetailFragment extends Fragment {

	/**
	 * Argument key that newInstance writes the photo URL under and onCreate reads it from.
	 */
	private static final String IMAGE_DATA_EXTRA = "url";
	private String mImageUrl;
	private PhotoView mImageView;
	private ProgressBar progressBar;

	/**
	 * The URL travels in setArguments rather than a constructor, so a fragment the platform
	 * recreates after a configuration change gets the same URL back.
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments mImageUrl stays null, and that null URL is what gets handed to
		// displayImage.
		mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (PhotoView) v.findViewById(R.id.image);
		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		// PhotoView consumes touches for zoom and pan, so the tap is caught through its own
		// view-tap listener.
		mImageView.setOnViewTapListener(new OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				getActivity().finish();
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// the app loader sets up the shared universal image loader
		ImageLoader.getImageLoader(getActivity());
		// The load starts here rather than in onCreateView because it needs the activity for the
		// loader setup, and by now mImageView and progressBar exist for the listener to use.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(mImageUrl, mImageView,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// Failure only hides the spinner, which leaves the PhotoView showing
						// whatever it had before.
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
					}
				});
	}
}
