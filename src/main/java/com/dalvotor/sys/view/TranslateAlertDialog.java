/*
 * Untitled dialog that lists language names from a string-array resource, lets the user mark one,
 * and dims the host Activity while open. The constructor sets the layout and calls initResource,
 * which binds the list, the OK and cancel buttons and the adapter. Callers attach one listener to
 * both buttons through setOnClickListener and read the chosen list position from selected. show
 * and dismiss set the owning Activity window alpha to 0.5 and back to 1, so the context must be an
 * Activity.
 */
package com.dalvotor.sys.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.com.dalvotor.gagamatch.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// 自定义配合(用于选择自己需要翻译的语言)
public class TranslateAlertDialog extends Dialog {

	SimpleAdapter adapter;
	ArrayList<Map<String, String>> languageList;
	ListView mList;
	public Button ok;
	public Button cancel;
	Context context;
	/**
	 * List position of the marked row; since rows start from array index 1, position p shows
	 * language[p + 1].
	 */
	public int selected;
	String[] language;
	public String[] locations = { "zh", "tw", "en", "ko", "ru", "de", "es", "ja" };

	public TranslateAlertDialog(Context context, int theme) {
		super(context, theme);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		this.setContentView(R.layout.language_setting_dialog);
		initResource();
	}

	public void initResource() {
		// Reset on every init, so position 0 counts as chosen until the user taps a row.
		selected = 0;
		mList = (ListView) findViewById(R.id.setlanguage);
		ok = (Button) findViewById(R.id.language_sure);
		cancel = (Button) findViewById(R.id.language_cancel);
		mList.setOnItemClickListener(new itemListener());
		language = context.getResources().getStringArray(R.array.language);
		languageList = foreach(language);
		adapter = new SimpleAdapter(context, languageList, R.layout.setting_language_listview, new String[] { "language", "checked" },
				new int[] { R.id.language_name, R.id.language_check });
		mList.setAdapter(adapter);
	}

	// foreach(遍历)
	public ArrayList<Map<String, String>> foreach(String[] array) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Starts at 1, skipping the array's first entry; an array of n names yields n - 1 rows,
		// and an array of length 0 or 1 yields an empty list.
		for (int i = 1; i < array.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("language", array[i]);
			// The drawable id is stored as a string; SimpleAdapter parses it back to a resource id
			// for the ImageView.
			map.put("checked", R.drawable.complete + "");
			list.add(map);
		}
		return list;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		ok.setOnClickListener(listener);
		cancel.setOnClickListener(listener);
	}

	class itemListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> listView, View veiw, int position, long id) {
			// Only the attached children are walked; child i shows adapter position
			// getFirstVisiblePosition() + i. For example, with first visible 3 and a tap on
			// position 5, child 2 shows its check and the others hide theirs.
			for (int i = 0; i < listView.getChildCount(); i++) {
				ImageView imagev = (ImageView) listView.getChildAt(i).findViewById(R.id.language_check);
				if (position == listView.getFirstVisiblePosition() + i) {
					selected = position;
					imagev.setVisibility(View.VISIBLE);
				} else
					imagev.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void show() {
		super.show();
		// Dimming is applied after super.show(), and dismiss restores alpha 1 in the same way.
		LayoutParams setLayout = ((Activity) context).getWindow().getAttributes();
		setLayout.alpha = 0.5f;
		((Activity) context).getWindow().setAttributes(setLayout);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		LayoutParams setLayout = ((Activity) context).getWindow().getAttributes();
		setLayout.alpha = 1f;
		((Activity) context).getWindow().setAttributes(setLayout);
	}
}
