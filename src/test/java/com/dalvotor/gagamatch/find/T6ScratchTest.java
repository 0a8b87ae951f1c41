package com.dalvotor.gagamatch.find;

import android.view.View;
import android.widget.ListView;
import cn.com.dalvotor.gagamatch.R;
import com.dalvotor.gagamatch.MenuActivity;
import org.junit.Test;

public class T6ScratchTest extends FindTestCase {
	@Test
	public void halfRow() throws Exception {
		store.addUserPlain("alice", "secret1");
		store.addUserPlain("bob", "secret1");
		store.addUserPlain("cora", "secret1");
		store.addUserPlain("dan", "secret1");
		MenuActivity menu = mainScreen("alice").get();
		menu.findViewById(R.id.layout_find).performClick();
		ListView list = (ListView) menu.findViewById(R.id.xlv_findfm);
		waitUntil("the people", () -> row(list, R.id.tv_name_left, "bob") != null);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 40);
		for (int i = 0; i < list.getChildCount(); i++) {
			View c = list.getChildAt(i);
			System.out.println("DBG before " + i + " " + (c.findViewById(R.id.tv_name_left) == null ? "-" : text(c, R.id.tv_name_left) + "/" + text(c, R.id.tv_name_middle)));
		}
		list.setSelection(2);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 40);
		for (int i = 0; i < list.getChildCount(); i++) {
			View c = list.getChildAt(i);
			System.out.println("DBG after " + i + " " + (c.findViewById(R.id.tv_name_left) == null ? "-" : text(c, R.id.tv_name_left) + "/" + text(c, R.id.tv_name_middle)));
		}
	}
}
