/*
 * Shows a small drop-down menu for the moments screen whose three entries open the recharge,
 * upgrade and contacts screens. Calling getInstance builds a fresh popup each time, and the
 * constructor already shows it under the given view, so no separate show call is needed. The
 * activity is kept in a static field shared by all instances, and each entry closes the popup
 * after launching its screen.
 */
package com.dalvotor.gagamatch.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.chat.ContactsActivity;
import com.dalvotor.gagamatch.me.RechargeActivity;
import com.dalvotor.gagamatch.upgrade.UpgradeActivity;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 *
 *@Description: Moments popWindow
 *
 */
public class NewsPopWindow implements PhotoViewAttacher.OnViewTapListener{

	private static Activity mContext = null;

	private static NewsPopWindow instance = null;

	private View popView = null;

	private PopupWindow popupWindow = null;

	private View downView, n_money, n_vip, n_friend;

	/**
	 * The views must be looked up and popupWindow created before initPopwindow, which uses both
	 * and then shows the popup.
	 */
	private NewsPopWindow(Activity ctx, View view) {
		mContext = ctx;
		popView = LayoutInflater.from(ctx).inflate(R.layout.news_pop, null);
		downView = view;
		n_money = popView.findViewById(R.id.n_money);
		n_vip = popView.findViewById(R.id.n_vip);
		n_friend = popView.findViewById(R.id.n_friend);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		initPopwindow(popView);
	}

	public static NewsPopWindow getInstance(Activity ac, View view) {
		instance = new NewsPopWindow(ac, view);
		return instance;
	}

	/**
	 * Offsets are passed through Util.dip2px before use, so callers give the unscaled values.
	 */
	public void showAsDropDown(final View anchor, int xoff, int yoff) {
		xoff = Util.dip2px(mContext, xoff);
		yoff = Util.dip2px(mContext, yoff);

		popupWindow.showAsDropDown(anchor, xoff, yoff);
	}



	private void initPopwindow(View view) {
		// 使其聚集 要想监听菜单里控件的事件就必须要调用此方法
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);
		// a touch on the popup content dismisses the popup
		popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.setFocusable(false);
				popupWindow.dismiss();
				return true;
			}
		});

		// Displays the popup at once, anchored under the view given to the constructor with no
		// offset.
		showAsDropDown(downView, 0, 0);

		n_money.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent recharge = new Intent(mContext, RechargeActivity.class);
				// REORDER_TO_FRONT brings an existing instance of the activity forward instead of
				// stacking a new one.
				recharge.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mContext.startActivity(recharge);
				dismiss();
			}
		});

		n_vip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent upgrade = new Intent(mContext, UpgradeActivity.class);
				upgrade.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mContext.startActivity(upgrade);
				dismiss();
			}
		});

		n_friend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sets the shared Common.COMEIN flag before the contacts screen starts.
				Common.COMEIN = true;
				Intent friend = new Intent(mContext, ContactsActivity.class);
				friend.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mContext.startActivity(friend);
				dismiss();
			}
		});
	}



	@Override
	public void onViewTap(View arg0, float arg1, float arg2) {
		dismiss();
	}

	/**
	 * Does nothing unless the popup exists and is showing, so repeated taps are harmless.
	 */
	void dismiss(){
		if(popupWindow!=null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}
}
