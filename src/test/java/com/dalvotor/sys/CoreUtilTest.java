/*
 * Robolectric checks of the shared helpers. Util is tested for UTC/local time conversion under a
 * fixed GMT+8 zone, day comparison, splitting chat text into text and face pieces, and removing a
 * trailing face. TimeUtils is tested for relative time text. GagaDBHelper must upgrade a hand-made
 * version-4 database. XListView is tested for its pull-to-refresh header and load-more footer.
 * Each test builds its own objects. The database test and the time-zone test restore the shared
 * state they change (GagaDBHelper.instance, the default zone).
 */
package com.dalvotor.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ArrayAdapter;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.dalvotor.sys.common.TimeUtils;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.database.GagaDBHelper;
import com.dalvotor.sys.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** The shared helpers: times, texts, the pull list and the stored database. */
@RunWith(RobolectricTestRunner.class)
public class CoreUtilTest {

	@Test
	public void serverTimesTurnLocalAndBack() {
		// The default zone is global, so it is restored in finally and other tests keep their own
		// zone.
		TimeZone old = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
			// 00:30 UTC plus 8 hours is 08:30 local, and LocalToUTC turns it back.
			assertEquals("2015/03/01 08:30:00", Util.getLocalDataTime("2015/03/01 00:30:00"));
			assertEquals("2015/03/01 00:30:00", Util.LocalToUTC("2015/03/01 08:30:00"));
			// text it cannot read stays as it is (birthdays)
			assertEquals("1990-05-06", Util.getLocalDataTime("1990-05-06"));
			// Only the day is compared: two times on the same day give 0 whatever the clock time,
			// and an earlier day gives -1.
			assertEquals(0, Util.compare_date("2015/03/01 23:59:00", "2015/03/01 00:01:00"));
			assertEquals(-1, Util.compare_date("2015/02/28 23:59:00", "2015/03/01 00:01:00"));
			assertEquals("2015/03/01", Util.parseDateToDay("2015/03/01 10:00:00"));
		} finally {
			TimeZone.setDefault(old);
		}
	}

	@Test
	public void relativeTimes() {
		Application app = RuntimeEnvironment.getApplication();
		// Set up with the application before Timeformat is called, since the unit suffixes come
		// from its strings.
		TimeUtils.getInstance(app);
		// The first argument is the later time: 10:05 against 10:00 gives 5 plus minute_ago.
		assertEquals("5" + app.getString(cn.com.dalvotor.gagamatch.R.string.minute_ago),
				TimeUtils.Timeformat("2015/03/01 10:05:00", "2015/03/01 10:00:00"));
		assertEquals("2" + app.getString(cn.com.dalvotor.gagamatch.R.string.day_ago),
				TimeUtils.Timeformat("2015/03/03 10:00:00", "2015/03/01 10:00:00"));
		// An unreadable second time gives the text "null", not an exception.
		assertEquals("null", TimeUtils.Timeformat("2015/03/03 10:00:00", "yesterday"));
		// 361 days are twelve 30-day months: a year
		assertEquals("1" + app.getString(cn.com.dalvotor.gagamatch.R.string.year_ago),
				TimeUtils.Timeformat("2016/02/25 10:00:00", "2015/03/01 10:00:00"));
	}

	@Test
	public void aVersion4DatabaseGainsTheVoiceAndContactColumns() {
		// Builds a version-4 database by hand, with the two older tables lacking the newer
		// columns. It is closed so the helper reopens the file itself.
		SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("gagamatch.db", 0, null);
		old.execSQL("CREATE TABLE T_CONTACTS( id INTEGER PRIMARY KEY AUTOINCREMENT , name TEXT , headurl TEXT ,createtime TEXT,sort_key TEXT,  isonlist INTEGER,who TEXT)");
		old.execSQL("CREATE TABLE T_CHAT_RECORD( id INTEGER PRIMARY KEY AUTOINCREMENT ,recordid TEXT , sender TEXT , receiver TEXT ,contenttype INTEGER,content TEXT,  transguid TEXT , transcontent TEXT ,image TEXT,state INTEGER,  senderheadurl TEXT , receiverheadurl TEXT , isSee INTEGER,createtime TEXT , updatetime TEXT,isonlist INTEGER,hastranslate INTEGER default 0)");
		old.setVersion(4);
		old.close();
		// Clearing the singleton makes getInstance build a helper that opens this file and
		// upgrades it. It is cleared again in finally so later tests get a fresh one.
		GagaDBHelper.instance = null;
		try {
			SQLiteDatabase db = GagaDBHelper.getInstance().getReadableDatabase();
			// The queries fail if any listed column is missing, so they succeed only after the
			// upgrade added them. Cursors are closed at once.
			db.rawQuery("select voiceurl, voicetime, voicelanguage, voiceresult from T_CHAT_RECORD", null).close();
			db.rawQuery("select age, gender, country, ismember from T_CONTACTS", null).close();
		} finally {
			GagaDBHelper.instance = null;
		}
	}

	@Test
	public void chatTextSplitsIntoTextAndGifFaces() {
		// Each piece is a one-entry map from its text to a type: "0" for plain text, the face's
		// number for a face ("3" for [cat-3]).
		List<Map<String, String>> pieces = Util.getSentences(null, "hi [cat-3] there");
		assertEquals(3, pieces.size());
		assertEquals("0", pieces.get(0).get("hi "));
		assertEquals("3", pieces.get(1).get("[cat-3]"));
		assertEquals("0", pieces.get(2).get(" there"));
		// A face alone yields one piece, with no empty text pieces around it.
		assertEquals(1, Util.getSentences(null, "[cat-3]").size());
	}

	@Test
	public void removeEndFaceTakesTheWholeFaceKey() {
		EditText edit = new EditText(RuntimeEnvironment.getApplication());
		edit.setText("ab[cat-3]");
		// A trailing face key goes in one call, and the next call removes a single ordinary
		// character.
		Util.RemoveEndFace(edit);
		assertEquals("ab", edit.getText().toString());
		Util.RemoveEndFace(edit);
		assertEquals("a", edit.getText().toString());
	}

	@Test
	public void listHeaderFoldedUntilPulledAndFooterLoadsMore() {
		XListView list = new XListView(RuntimeEnvironment.getApplication());
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		// Two items plus the header and footer rows make 4. Position 0 is the header, so "a" is at
		// 1.
		assertEquals(4, list.getCount());
		assertEquals("a", list.getItemAtPosition(1));
		// calls[0] counts onRefresh and calls[1] counts onLoadMore.
		final int[] calls = { 0, 0 };
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls[0]++;
			}

			@Override
			public void onLoadMore() {
				calls[1]++;
			}
		});
		layout(list);
		assertEquals("the refresh header shows only when pulled", 0, list.getChildAt(0).getHeight());
		// A 300-pixel drag down (y 100 to 400) pulls the header open.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 400, 0));
		layout(list);
		assertTrue(list.getChildAt(0).getHeight() > 0);
		// Releasing after the pull fires onRefresh once.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 400, 0));
		assertEquals(1, calls[0]);
		list.stopRefresh();
		// Advances the main looper by a second and runs computeScroll, so the fold-back started by
		// stopRefresh completes before the next layout.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		list.computeScroll();
		layout(list);
		assertEquals(0, list.getChildAt(0).getHeight());

		list.setPullLoadEnable(true);
		// Position 3 is the footer, after the header and the two items.
		View footer = list.getAdapter().getView(3, null, list);
		footer.performClick();
		// A second click while loading does not call onLoadMore again. After stopLoadMore, the
		// next click does.
		footer.performClick();
		assertEquals(1, calls[1]);
		list.stopLoadMore();
		footer.performClick();
		assertEquals(2, calls[1]);
	}

	private static void layout(View view) {
		// An exact 480×800 measure and layout, so child heights are real numbers the asserts can
		// read.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}
}
