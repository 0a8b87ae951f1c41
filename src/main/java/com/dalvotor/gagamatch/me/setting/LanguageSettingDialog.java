/*
 * A dialog that lets the user pick the app language from a string array resource, then saves and
 * applies it and restarts the menu screen. While it is open it dims the host window to half
 * opacity, and dismiss restores it, so the context must be an Activity. Taps in the list record
 * the chosen row in selected, and OK maps that row through locations to a language code.
 */
package com.dalvotor.gagamatch.me.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.sys.common.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LanguageSettingDialog extends Dialog implements View.OnClickListener{

	Context context;
	String[] language;
	/**
	 * Indexed by list row position, not by resource array index, so its order must match the rows
	 * built by foreach.
	 */
	String[] locations ={"zh","tw","en","ko","es","ja","de","ru"};
	ListView mList;
	SimpleAdapter adapter;
	ArrayList<Map<String, String>> languageList;
	Button ok,cancel;
	/**
	 * Row position of the chosen language; it stays 0 until a row is tapped, so pressing OK
	 * without a tap saves "zh".
	 */
	int selected;
	public LanguageSettingDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		setContentView(R.layout.language_setting_dialog);
		initResource();
	}

	public void initResource()
	{
		WindowManager.LayoutParams params = ((Activity)context).getWindow().getAttributes();
        params.alpha = 0.5f;
        ((Activity)context).getWindow().setAttributes(params);
		selected = 0;
		mList = (ListView) findViewById(R.id.setlanguage);
		ok = (Button) findViewById(R.id.language_sure);
		cancel = (Button) findViewById(R.id.language_cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
		mList.setOnItemClickListener(new itemListener());
		language = context.getResources().getStringArray(R.array.language);
		languageList = foreach(language);
		adapter = new SimpleAdapter(context, languageList, R.layout.setting_language_listview, new String[]{"language", "checked"}, new int[]{R.id.language_name, R.id.language_check});
		mList.setAdapter(adapter);
	}
	/**
	 * The loop starts at index 1, so the first entry of the resource array never becomes a row.
	 * Each row carries the check drawable id as a string, which SimpleAdapter binds to the row's
	 * image view.
	 */
	public ArrayList<Map<String, String>> foreach(String[] arrays){
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for(int i=1;i<arrays.length;i++){
			Map<String, String> map = new HashMap<String, String>();
			map.put("language", arrays[i]);
			map.put("checked", String.valueOf(R.drawable.complete));
			list.add(map);
		}
		return list;
	}
	@Override
	public void onClick(View view) {
		if (view.equals(ok)) {
			ChangeLanguage();
			dismiss();
		} else if(view.equals(cancel)){
			dismiss();
		}

	}
	
	/**
	 * Overridden so that every way of closing, not just the two buttons, puts the host window back
	 * to full opacity.
	 */
	@Override
	public void dismiss(){
		super.dismiss();
		WindowManager.LayoutParams params = ((Activity)context).getWindow().getAttributes();
        params.alpha = 1.0f;
        ((Activity)context).getWindow().setAttributes(params);
	}
	
	/**
	 * Saves the code before applying it, then finishes the current activity and starts a fresh
	 * MenuActivity after the change.
	 */
	public void ChangeLanguage(){
		Util.SaveLanguage(context, locations[selected]);
		Util.ChangeLanguage(context, locations[selected]);
		((Activity)context).finish();
		Intent intent = new Intent(context, MenuActivity.class);
		context.startActivity(intent);
	}
	class itemListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Only visible children exist, and child i shows adapter position
			// getFirstVisiblePosition()+i. For example, with first visible 3, tapping position 5
			// shows the check on child 2 and hides it on the rest.
			for(int i=0;i<parent.getChildCount();i++){
				ImageView check = (ImageView) parent.getChildAt(i).findViewById(R.id.language_check);
				if(position==parent.getFirstVisiblePosition()+i){
					LanguageSettingDialog.this.selected = position;
					check.setVisibility(View.VISIBLE);
				}else{
					check.setVisibility(View.INVISIBLE);
				}
			}
		}
		
	}

}
