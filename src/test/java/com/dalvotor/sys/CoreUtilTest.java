package com.dalvotor.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ArrayAdapter;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.JsonUtil;
import com.dalvotor.sys.common.MD5;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.TimeUtils;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.NetUtil;
import com.dalvotor.sys.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** The shared helpers: times, texts, session state and the pull list. */
@RunWith(RobolectricTestRunner.class)
public class CoreUtilTest {

	@Test
	public void serverTimesTurnLocalAndBack() {
		TimeZone old = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
			assertEquals("2015/03/01 08:30:00", Util.getLocalDataTime("2015/03/01 00:30:00"));
			assertEquals("2015/03/01 00:30:00", Util.LocalToUTC("2015/03/01 08:30:00"));
			// text it cannot read stays as it is (birthdays)
			assertEquals("1990-05-06", Util.getLocalDataTime("1990-05-06"));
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
		TimeUtils.getInstance(app);
		assertEquals("5" + app.getString(cn.com.dalvotor.gagamatch.R.string.minute_ago),
				TimeUtils.Timeformat("2015/03/01 10:05:00", "2015/03/01 10:00:00"));
		assertEquals("2" + app.getString(cn.com.dalvotor.gagamatch.R.string.day_ago),
				TimeUtils.Timeformat("2015/03/03 10:00:00", "2015/03/01 10:00:00"));
		assertEquals("null", TimeUtils.Timeformat("2015/03/03 10:00:00", "yesterday"));
	}

	@Test
	public void chatTextSplitsIntoTextAndGifFaces() {
		List<Map<String, String>> pieces = Util.getSentences(null, "hi [cat-3] there");
		assertEquals(3, pieces.size());
		assertEquals("0", pieces.get(0).get("hi "));
		assertEquals("3", pieces.get(1).get("[cat-3]"));
		assertEquals("0", pieces.get(2).get(" there"));
		assertEquals(1, Util.getSentences(null, "[cat-3]").size());
	}

	@Test
	public void removeEndFaceTakesTheWholeFaceKey() {
		EditText edit = new EditText(RuntimeEnvironment.getApplication());
		edit.setText("ab[cat-3]");
		Util.RemoveEndFace(edit);
		assertEquals("ab", edit.getText().toString());
		Util.RemoveEndFace(edit);
		assertEquals("a", edit.getText().toString());
	}

	@Test
	public void stringJsonAndDigest() {
		assertTrue(StringUtil.isBlank(" \t"));
		assertFalse(StringUtil.isEmpty(" "));
		assertTrue(StringUtil.equals(null, null));
		assertEquals("abc", StringUtil.replace("a/b/c", "/", ""));
		assertEquals("5ebe2294ecd0e0f08eab7690d2a6ee69", MD5.getMD5("secret"));
		List<HashMap<String, String>> list = JsonUtil.getArrayList("[{\"Id\":7,\"Url\":\"u\",\"N\":null}]");
		assertEquals("7", list.get(0).get("Id"));
		assertEquals("", list.get(0).get("N"));
		assertEquals(0, JsonUtil.getArrayList("not json").size());
	}

	@Test
	public void apiPathsLoseTheDoubleSlash() {
		assertEquals("http://127.0.0.1:8080/author", NetUtil.collapseSlashes("http://127.0.0.1:8080//author"));
		assertEquals("http://h/a/b?x=//y", NetUtil.collapseSlashes("http://h//a///b?x=//y"));
	}

	@Test
	public void badgeSums() {
		Common.Chat_Unread = 2;
		Common.Friend_Unread = 3;
		Common.Zan_News_Unread = 1;
		Common.Reply_Unread = 4;
		Common.Vistor_Unread = 5;
		Common.Gift_Unread = 0;
		Common.Activity_Unread = 1;
		try {
			assertEquals(5, Common.getChatSum());
			assertEquals(5, Common.getMsgListSum());
			assertEquals(11, Common.getMeSum());
		} finally {
			Common.Chat_Unread = Common.Friend_Unread = Common.Zan_News_Unread = Common.Reply_Unread = 0;
			Common.Vistor_Unread = Common.Activity_Unread = 0;
		}
	}

	@Test
	public void newSessionVoidsOldReplies() {
		GagaApplication app = GagaApplication.getInstance();
		String before = app.getNetWorkTimeState();
		app.resetNetWorkTimeState();
		assertFalse(before.equals(app.getNetWorkTimeState()));
	}

	@Test
	public void listHeaderComesFirstAndFooterLoadsMore() {
		XListView list = new XListView(RuntimeEnvironment.getApplication());
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		assertEquals(4, list.getCount());
		assertEquals("a", list.getItemAtPosition(1));
		final int[] more = { 0 };
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				more[0]++;
			}
		});
		list.setPullLoadEnable(true);
		View footer = list.getAdapter().getView(3, null, list);
		footer.performClick();
		footer.performClick();
		assertEquals(1, more[0]);
		list.stopLoadMore();
		footer.performClick();
		assertEquals(2, more[0]);
	}
}
