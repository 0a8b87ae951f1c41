/*
 * Bottom popup with eight target-language buttons for translating one item. A tap builds a
 * TransType of the form source@target, stores it in the caller's item map, starts a
 * TranslateNetWork request with this view as callback and closes the popup. While shown it dims
 * the activity window and may scroll the list so the popup fits; dismissal undoes both.
 */
package com.dalvotor.gagamatch.news;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;

import java.util.Map;

public class TranslateView extends PopupWindow implements PopupWindow.OnDismissListener,
		View.OnClickListener, INetWork {

	Activity mContext;
	Handler mHandler;
	Map<String, String> item;
	View mRoot;
	TextView zh, tw, en, ko, ru, de, es, ja;
	ListView mListView;
	int duration = 0;

	public TranslateView(Activity context, Map<String, String> item,
			ListView listview) {
		super();
		this.mContext = context;
		// new Handler() binds to the constructing thread's Looper, so the view must be built on a
		// thread that has one, normally the UI thread.
		this.mHandler = new Handler();
		this.item = item;
		this.mListView = listview;

		mRoot = LayoutInflater.from(mContext).inflate(R.layout.translate_dialog,
				null);

		setContentView(mRoot);

		zh = (TextView) mRoot.findViewById(R.id.zh);
		tw = (TextView) mRoot.findViewById(R.id.tw);
		en = (TextView) mRoot.findViewById(R.id.en);
		ko = (TextView) mRoot.findViewById(R.id.ko);
		ru = (TextView) mRoot.findViewById(R.id.ru);
		de = (TextView) mRoot.findViewById(R.id.de);
		es = (TextView) mRoot.findViewById(R.id.es);
		ja = (TextView) mRoot.findViewById(R.id.ja);

		zh.setOnClickListener(this);
		tw.setOnClickListener(this);
		en.setOnClickListener(this);
		ko.setOnClickListener(this);
		ru.setOnClickListener(this);
		de.setOnClickListener(this);
		es.setOnClickListener(this);
		ja.setOnClickListener(this);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0);
		this.setBackgroundDrawable(dw);
		this.update();
		setOnDismissListener(this);
	}

	@Override
	public void onClick(View view) {
		// The source code comes from the device language: with language ko, tapping en gives
		// ko@en.
		String language = Util.getLanguage(mContext);
		String language_code = getLanguageCode(language);
		String TransType = null;

		if (view.equals(zh))
			TransType = language_code + "@cn";
		else if (view.equals(tw))
			TransType = language_code + "@tr";
		else if (view.equals(en))
			TransType = language_code + "@en";
		else if (view.equals(ko))
			TransType = language_code + "@ko";
		else if (view.equals(ru))
			TransType = language_code + "@rs";
		else if (view.equals(de))
			TransType = language_code + "@gm";
		else if (view.equals(es))
			TransType = language_code + "@sp";
		else if (view.equals(ja))
			TransType = language_code + "@jp";

		// Writes into the map the caller passed, so the caller's map keeps this TransType
		// afterwards.
		item.put("TransType", TransType);
		TranslateNetWork conn = new TranslateNetWork(mContext, mHandler, item,
				this);
		conn.StartTranslate();
		this.dismiss();
	}

	// 语言
	public String getLanguageCode(String language) {

		// Language must be non-null; any value other than the eight listed maps to en.
		String result = "en";
		if (language.equals("zh"))
			result = "cn";
		else if (language.equals("tw"))
			result = "tr";
		else if (language.equals("en"))
			result = "en";
		else if (language.equals("ko"))
			result = "ko";
		else if (language.equals("ru"))
			result = "rs";
		else if (language.equals("de"))
			result = "gm";
		else if (language.equals("es"))
			result = "sp";
		else if (language.equals("ja"))
			result = "jp";
		return result;
	}

	@Override
	public void showAsDropDown(final View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		// Runs 100 ms after showing. If the space below the anchor is under 190 dp it scrolls the
		// list by the shortfall; e.g. with window height 1920, anchor top 1600 and 190 dp at 570
		// px, it scrolls 250 px.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				int[] rect = new int[2];
				anchor.getLocationInWindow(rect);
				int height = mContext.getWindow().getDecorView().getHeight();
				duration = Util.dip2px(mContext, 190) - (height - rect[1]);
				if (duration > 0)
					mListView.scrollBy(0, duration);

			}
		}, 100);
		// 设置背景颜色变暗
		final WindowManager.LayoutParams params = mContext.getWindow()
				.getAttributes();
		params.alpha = 0.5f;
		mContext.getWindow().setAttributes(params);
	}

	@Override
	public void onDismiss() {
		WindowManager.LayoutParams params = mContext.getWindow()
				.getAttributes();
		params.alpha = 1f;
		mContext.getWindow().setAttributes(params);
		// Scrolls back by the same amount and resets duration so a later dismiss does not scroll
		// twice.
		if (duration > 0) {
			mListView.scrollBy(0, -duration);
			duration = 0;
		}
	}

	@Override
	public void getResult(int CMD, String Result) {

		// Only CMD 1 shows the success alert; any other result is ignored.
		if (1 == CMD) {
			Util.ShowAlert(mContext, R.string.submit_trans_success);
		}
	}
}
