/*
 * Shows a popup menu of six rows, each opening a different screen of the app. The constructor
 * inflates the main_menu layout, keeps each row in currentLayout and registers the window itself
 * as their click listener. onClick closes the popup and starts the matching activity from the host
 * Activity. showAsDropDown takes its offsets in dip, and setFocusLayout marks one row as selected
 * after clearing every row.
 */
package com.dalvotor.gagamatch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.chat.ContactsActivity;
import com.dalvotor.gagamatch.find.SearchFriendsActivity;
import com.dalvotor.gagamatch.me.AccountActivity;
import com.dalvotor.gagamatch.me.MyTranslatationActivity;
import com.dalvotor.gagamatch.me.RechargeActivity;
import com.dalvotor.gagamatch.me.SettingActivity;
import com.dalvotor.sys.common.Util;

import java.util.ArrayList;

public class MenuWindow extends PopupWindow implements
		PopupWindow.OnDismissListener,View.OnClickListener{
	
	/**
	 * Host Activity; it is both the inflation context and the starter of the target screens, so it
	 * must stay alive while the popup is shown.
	 */
	Activity mContext;
	View mRoot;
	
	/**
	 * Holds the six rows in the order they are added below, so setFocusLayout can reset the
	 * selected state of all of them in one loop.
	 */
	private ArrayList<LinearLayout> currentLayout = new ArrayList<LinearLayout>();
	
	
	LinearLayout ly_charge, ly_upgrade, ly_hunt, ly_friend, ly_translate, ly_setting;
	
	public MenuWindow(ImageView fragmentItem,Activity context) {
		super();
		mContext = context;
		// Inflated with a null parent, so the root's own layout params are not applied; the window
		// size comes from the WRAP_CONTENT calls below instead.
		mRoot = LayoutInflater.from(mContext).inflate(R.layout.main_menu, null);
		this.setContentView(mRoot);
		
		ly_charge = (LinearLayout) mRoot.findViewById(R.id.ly_charge);
		ly_upgrade = (LinearLayout) mRoot.findViewById(R.id.ly_upgrade);
		ly_hunt = (LinearLayout) mRoot.findViewById(R.id.ly_hunt);
		ly_friend = (LinearLayout) mRoot.findViewById(R.id.ly_friend);
		ly_translate = (LinearLayout) mRoot.findViewById(R.id.ly_translate);
		ly_setting = (LinearLayout) mRoot.findViewById(R.id.ly_setting);
		
		currentLayout.add(ly_charge);
		currentLayout.add(ly_upgrade);
		currentLayout.add(ly_hunt);
		currentLayout.add(ly_friend);
		currentLayout.add(ly_translate);
		currentLayout.add(ly_setting);
		
		ly_charge.setOnClickListener(this);
		ly_upgrade.setOnClickListener(this);
		ly_hunt.setOnClickListener(this);
		ly_friend.setOnClickListener(this);
		ly_translate.setOnClickListener(this);
		ly_setting.setOnClickListener(this);
		
		
		// 设置弹出窗体的宽高
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 点back外部掉
		this.setBackgroundDrawable(dw);
		// 刷新状态
		this.update();
		this.setOnDismissListener(this);
	}
	@Override
	public void onClick(View v) {
		 // The popup is closed before any activity starts, so it does not remain over the host
		 // screen when the user comes back.
		 dismiss();
	     Intent intent;
	     switch(v.getId()){
	     case R.id.ly_charge:
	    	 intent = new Intent(mContext, RechargeActivity.class);
	    	 // REORDER_TO_FRONT brings an already running instance of the target activity to the
	    	 // front of the task instead of stacking a new copy; every row uses the same flag.
	    	 intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    	 mContext.startActivity(intent);
	    	 break;
	     case R.id.ly_upgrade:
	    	 intent = new Intent(mContext, AccountActivity.class);
	    	 intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    	 mContext.startActivity(intent);
	    	 break;
	     case R.id.ly_hunt:
	    	 intent = new Intent(mContext, SearchFriendsActivity.class);
	    	 intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    	 mContext.startActivity(intent);
	    	 break;
	     case R.id.ly_friend:
	    	 intent = new Intent(mContext, ContactsActivity.class);
	    	 intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    	 mContext.startActivity(intent);
	    	 break;
	     case R.id.ly_translate:
	    	 intent = new Intent(mContext, MyTranslatationActivity.class);
	    	 intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    	 mContext.startActivity(intent);
	    	 break;
	     case R.id.ly_setting:
	    	 intent = new Intent(mContext, SettingActivity.class);
	    	 intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    	 mContext.startActivity(intent);
	    	 break;
	     }
		
	}
	/**
	 * Callers must pass offsets in dip, not pixels, since both are converted before the base class
	 * positions the popup relative to anchor.
	 */
	@Override
	public void showAsDropDown(View anchor, int x, int y) {
		// 偏移量从dip换算为px
		x = Util.dip2px(mContext, x);
		y = Util.dip2px(mContext, y);
		super.showAsDropDown(anchor,x,y);
	}

	@Override
	public void onDismiss() {

	}
	
	/**
	 * Marks exactly one row selected: all six are cleared, then the row with layoutID is looked up
	 * in the inflated menu. layoutID must be the id of one of those rows, otherwise the lookup
	 * returns null and the setSelected call fails.
	 */
	void setFocusLayout(int layoutID) {
		for(View view:currentLayout){
			view.setSelected(false);
		}
		LinearLayout selectedLayout = (LinearLayout) mRoot.findViewById(layoutID);
		selectedLayout.setSelected(true);
	}
}
