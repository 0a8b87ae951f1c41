/*
 * Opens a post's picture in the viewer from the feed and checks three gestures. Two quick taps
 * zoom it, the menu button reveals a download button that saves it to external storage, and a lone
 * tap later closes the viewer. Taps are sent as raw touch events with explicit times, so the gap
 * between them decides whether the viewer sees a double tap or a single one.
 */
package com.dalvotor.gagamatch.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.GagaApplication;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubserver.Store;

/** The picture viewer: a post's picture at the big size, zoomed by a double tap, saved to the device. */
public class LoadPicTest extends NewsTestCase {

	/**
	 * Down and up 40 ms apart at one point, inside the picture once it is laid out.
	 */
	private static void tap(View v, long at) {
		v.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 300, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(at, at + 40, MotionEvent.ACTION_UP, 300, 300, 0));
	}

	@Test
	public void opensZoomsAndSavesThePicture() throws Exception {
		store.addUserPlain("bob", "secret1");
		Store.Post p = store.addPost("bob", "mood", "", "look");
		// A 200 by 100 PNG, so an intrinsic width of 200 shows the big picture has loaded.
		p.images.add(store.putImage(Store.png(0xff0000, 200, 100)));
		ListView list = openFeed("alice");
		row(list, "look").findViewById(R.id.imagecontent).performClick();
		// The feed's intent is only recorded, so the viewer is started from it by hand.
		LoadPicActivity viewer = start(LoadPicActivity.class, shadowOf(menu).getNextStartedActivity());
		ImageView photo = (ImageView) viewer.findViewById(R.id.photo);
		waitUntil("the big picture", () -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() == 200);
		View screen = viewer.getWindow().getDecorView();
		// The picture has no size until the window is measured and laid out, so its matrix would
		// not reflect a zoom.
		screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 1080, 1920);
		// mapRadius of 1 reads the matrix scale; after the double tap it has to exceed 1.5 times
		// this.
		float before = photo.getImageMatrix().mapRadius(1f);
		long now = SystemClock.uptimeMillis();
		tap(photo, now);
		// 100 ms after the first tap counts as a double tap; idling a second lets the zoom run
		// out.
		tap(photo, now + 100);
		shadowOf(viewer.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(photo.getImageMatrix().mapRadius(1f) > before * 1.5f);

		assertEquals(View.GONE, viewer.findViewById(R.id.download_imageview).getVisibility());
		viewer.findViewById(R.id.rightimg_btn).performClick();
		viewer.findViewById(R.id.download_imageview).performClick();
		waitUntil("saved", () -> viewer.getString(R.string.down_sucess).equals(lastAlert()));
		// The saved name is the stored image key without its img/ prefix plus _big.jpg, under the
		// app's image dir.
		File saved = new File(Environment.getExternalStorageDirectory() + GagaApplication.imageDir, p.images.get(0).replace("img/", "") + "_big.jpg");
		assertTrue(saved.getPath(), saved.length() > 0);
		assertFalse(viewer.isFinishing());
		tap(photo, now + 2000); // a single tap closes it
		shadowOf(viewer.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(viewer.isFinishing());
	}
}
