/*
 * Follows a portrait change that starts from the me tab. The photo dialog starts a gallery pick,
 * the pick's result starts a crop of the picked file, and the crop's result is uploaded and shown.
 * Robolectric's activity shadow stands in for both outside apps, so each result is handed back by
 * receiveResult in the order the screen asked for them.
 */
package com.dalvotor.gagamatch.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.sys.GagaApplication;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

public class HeadPhotoTest extends MeTestCase {

	@Test
	public void pickedAndCroppedPhotoBecomesThePortrait() throws Exception {
		MenuActivity menu = openMe("alice");
		menu.findViewById(R.id.my_portrait).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pick_photo_button).performClick();
		// The pick is only recorded by the shadow, not launched, so the test takes the request
		// from the queue itself.
		IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		// A 40 by 40 one-colour PNG in the cache dir plays the gallery's chosen picture.
		Uri picked = Uri.fromFile(picture(new File(menu.getCacheDir(), "picked.png"), 0x3366ff));
		shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// Returning the pick must start the crop on that same file URI.
		IntentForResult crop = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());

		// The crop output is expected as crop.png in the external cache dir and has to exist
		// before the crop result arrives. Its colour differs from the picked file's, so the final
		// check shows that the crop, not the pick, was uploaded.
		picture(new File(menu.getExternalCacheDir(), "crop.png"), 0xff0000);
		shadowOf(menu).receiveResult(crop.intent, Activity.RESULT_OK, null);
		Store.User alice = store.user("alice");
		// The store flags the upload first; the app's user then picks up a header URL that
		// contains the store's head name.
		waitUntil("the head uploaded", () -> alice.modifyHeader == 1);
		waitUntil("the new head saved", () -> GagaApplication.getUser_2().getHeaderUrl().contains(alice.head));
		assertEquals(menu.getString(R.string.update_success), lastAlert());
		ImageView portrait = (ImageView) menu.findViewById(R.id.my_portrait);
		// the preview of the crop is decoded at half size; the uploaded picture comes back whole
		waitUntil("the uploaded portrait shown", () -> shown(portrait) != null && shown(portrait).getWidth() == 40);
		// Checks the middle pixel against the crop's colour, within the tolerance of near.
		assertTrue(near(shown(portrait), 0xff0000));
	}
}
