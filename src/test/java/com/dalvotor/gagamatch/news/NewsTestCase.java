package com.dalvotor.gagamatch.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.AppTestCase;
import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.sys.view.face.FaceView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the news tests: the feed of the main screen, its rows, the comment editor and alerts. */
abstract class NewsTestCase extends AppTestCase {

	protected MenuActivity menu;

	/** Signs in, opens the main screen and its news tab, and waits for the first page. */
	protected ListView openFeed(String name) throws InterruptedException {
		signIn(name, "secret1");
		menu = start(MenuActivity.class);
		menu.findViewById(R.id.layout_news).performClick();
		waitUntil("the news tab", () -> menu.findViewById(R.id.lists) != null);
		ListView list = (ListView) menu.findViewById(R.id.lists);
		View loading = ((View) list.getParent()).findViewById(R.id.loading_progressbar);
		waitUntil("the first page", () -> loading.getVisibility() == View.GONE);
		return list;
	}

	/** Lays the list out and returns its row whose content starts with the text, or null. */
	protected static View row(ListView list, String text) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 8000);
		for (int i = 0; i < list.getChildCount(); i++) {
			View content = list.getChildAt(i).findViewById(R.id.content);
			if (content instanceof TextView && ((TextView) content).getText().toString().startsWith(text))
				return list.getChildAt(i);
		}
		return null;
	}

	/** The texts of the visible text views, each in brackets. */
	protected static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		String s = v instanceof TextView && ((TextView) v).getText().length() > 0 ? "[" + ((TextView) v).getText() + "]" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** Picks English in the language dialog that is up. */
	protected static void chooseEnglish() {
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.language_buttons_wrapper)).getChildAt(2).performClick();
	}

	/** Taps the face at that place of the face panel's first page. */
	protected static void tapFace(FaceView bar, int place) {
		View pager = bar.getChildAt(0);
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 480, 400);
		GridView grid = (GridView) pager.findViewById(R.id.faces);
		grid.performItemClick(grid.getAdapter().getView(place, null, grid), place, place);
	}

	/** Writes the text in the comment editor the screen opened, sends it and hands the result back. */
	protected Intent comment(Activity host, String text) {
		ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
		InputActivity input = start(InputActivity.class, opened.intent);
		((EditText) input.findViewById(R.id.edit)).setText(text);
		input.findViewById(R.id.submit).performClick();
		shadowOf(host).receiveResult(opened.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		return opened.intent;
	}
}
