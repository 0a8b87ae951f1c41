/*
 * Tests the user's own photo album, reached through the Me page and the user's news page:
 * uploading a picked photo, opening it in the album pager and deleting it there. Common.photossave
 * mirrors the album with one more entry than there are stored photos, and the photos sit from
 * index 1 on. Each check of its size and order therefore tracks the screen's state as photos come
 * and go.
 */
package com.dalvotor.gagamatch.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.album.MyAlbumActivity;
import com.dalvotor.sys.common.Common;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

public class AlbumTest extends MeTestCase {

	@Test
	public void photosAreUploadedOpenedInTheAlbumAndDeleted() throws Exception {
		store.addUserPlain("alice", "secret1");
		File old = picture(new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "old.png"), 0x00ff00);
		Store.Photo first = store.addPhoto("alice", Files.readAllBytes(old.toPath()), "");
		MyNewsActivity page = openRow(openMe("alice"), R.id.my_head_layout, MyNewsActivity.class);
		MyPhotosActivity album = openRow(page, R.id.picture, MyPhotosActivity.class);
		ListView list = (ListView) album.findViewById(R.id.translist);
		// One stored photo gives one row and two entries in Common.photossave.
		waitUntil("my photo", () -> rows(list) == 1 && Common.photossave.size() == 2);
		View row = row(list, 0);
		// The row's first slot shows the alrum_pic drawable, and layout3 is hidden while there is
		// one photo and shown once there are two.
		assertEquals(R.drawable.alrum_pic, shadowOf(((ImageView) row.findViewById(R.id.image1)).getDrawable()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.layout3).getVisibility());

		row.findViewById(R.id.image1).performClick();
		// The dialog's pick button asks for an image with request code 102, and returning a file
		// URI uploads that file.
		ShadowDialog.getLatestDialog().findViewById(R.id.pick_photo_button).performClick();
		IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(102, pick.requestCode);
		Uri picked = Uri.fromFile(picture(new File(album.getCacheDir(), "new.png"), 0xff0000));
		shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		waitUntil("the photo uploaded", () -> store.photos.size() == 2);
		Store.Photo added = store.photos.get(1);
		waitUntil("the album reloaded", () -> Common.photossave.size() == 3);
		assertEquals(album.getString(R.string.uplaod_success), lastAlert());
		// The new photo goes in at index 1, ahead of the older one.
		assertEquals(added.id, Common.photossave.get(1).getId());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.layout3).getVisibility());

		row(list, 0).findViewById(R.id.image2).performClick();
		IntentForResult open = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(MyAlbumActivity.class.getName(), open.intent.getComponent().getClassName());
		MyAlbumActivity pager = start(MyAlbumActivity.class, open.intent);
		// The pager opens on the new photo at page 0 and holds both photos.
		assertEquals(0, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(2, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
		// These two taps delete the shown photo; the pager finishes with result code 3 and only
		// the older photo stays in the store.
		pager.findViewById(R.id.rightimg_btn).performClick();
		pager.findViewById(R.id.leftimg_btn).performClick();
		waitUntil("the photo deleted", pager::isFinishing);
		assertEquals(3, shadowOf(pager).getResultCode());
		assertEquals(1, store.photos.size());
		assertTrue(store.photos.contains(first));

		// Feeding result 3 back to the album drops the deleted photo locally, leaving two entries
		// with the older photo at index 1 and layout3 hidden again.
		shadowOf(album).receiveResult(open.intent, 3, null);
		assertEquals(2, Common.photossave.size());
		assertEquals(first.id, Common.photossave.get(1).getId());
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.layout3).getVisibility());
	}
}
