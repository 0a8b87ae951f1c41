/*
 * Popup menu offering two actions on another user: remove as friend and report. The constructor
 * inflates the layout and hides the delete button when the user is not a friend or is one of two
 * fixed accounts. Delete dismisses the popup and asks for confirmation. On OK it sends a DELETE
 * through AddFriendNetWork, removes the local contact and, for the contacts caller, finishes
 * ContactsActivity. Report dismisses the popup and opens AgainstActivity with the name as the
 * "peoplename" extra. showAsDropDown converts and negates the offsets before showing.
 */
package com.dalvotor.gagamatch.peoplepage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.chat.ContactsActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.database.GagaDBHelper;
import com.dalvotor.sys.view.ConfirmDialog;

/**
 * 删除好友、举报
 */
public class FriendWindow extends PopupWindow implements
		PopupWindow.OnDismissListener, View.OnClickListener {

	View mRoot;
	Activity mContext;
	Handler mHandler;
	private ImageView delete_friend;
	private ImageView against_people;
	
	private GagaDBHelper instance;
	// 调用方标识，为"contactsactivity"时删除好友后关闭联系人页面
	private String type = "";
	public FriendWindow(final ImageView imageView,final Activity context,final String peoplename,int friendflag,String type) {
		mContext = context;
		// A null type falls back to the empty string, so the equals check in the OK handler cannot
		// fail on null.
		if (type != null) {
			this.type = type;
		}
		mRoot = LayoutInflater.from(mContext).inflate(
				R.layout.frienddialog, null);

		setContentView(mRoot);
		mHandler = new Handler();
		delete_friend = (ImageView) mRoot.findViewById(R.id.delete_friend);
		against_people = (ImageView) mRoot.findViewById(R.id.against_people);
		
		// This listener is replaced by the anonymous one set below, so the class's own empty
		// onClick never handles this button.
		delete_friend.setOnClickListener(this);
		
		//如果不是好友，就不显示删除好友的按钮，是人物是Help的时候 也不显示，
		if(friendflag==0||peoplename.equals("gaga-help")||peoplename.equals("gagamatch")){
			delete_friend.setVisibility(View.GONE);
		}
		against_people.setOnClickListener(this);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true); // menu菜单获得焦点 如果没有获得焦点menu菜单中的控件事件无法响应
		// 设置允许在外点击消失
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		update();
		setOnDismissListener(this);
		delete_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				FriendWindow.this.dismiss();
				ConfirmDialog dialog = new ConfirmDialog(context,
						R.style.dialogstyle);
				dialog.show();
				dialog.setConfirmText(context.getString(R.string.confirmdeletefriend),
						context.getString(R.string.ok), context.getString(R.string.cancel));
				dialog.setOnButtonListener(new ConfirmDialog.DialogClickListener() {
					@Override
					public void ok() {
						// AddFriendNetWork casts the context to CallBackInner, so the hosting
						// activity must implement it; the DELETE reply does not touch imageView.
						AddFriendNetWork connection = new AddFriendNetWork(context, mHandler,true);
						connection.addFriend(imageView,
								peoplename, "DELETE");
						// The local contact is removed right after the request is sent, without
						// waiting for the server's reply.
						instance = GagaDBHelper.getInstance();
						// 删除本地数据库中的联系人
						instance.deleteContact(GagaApplication.getInstance().getUserName(), peoplename);
						// 如果是Contactsactivity调用，那么关闭它，因为联系人列表里面没有这个联系人了
						if(FriendWindow.this.type.equals("contactsactivity")){
							// Relies on the static ContactsActivity instance being set whenever
							// type is "contactsactivity".
							ContactsActivity.ContactsActivityinstanse.finish();
						}
					}
					@Override
					public void cancel() {

					}
				});
			}
		});
		against_people.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FriendWindow.this.dismiss();
				Intent intent = new Intent(mContext,AgainstActivity.class);
				intent.putExtra("peoplename", peoplename);
				mContext.startActivity(intent);
				
			}
		});
	}


	/**
	 * 重写show方法
	 */
	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		// Both offsets go through Util.dip2px and are then negated, so positive converted values
		// move the popup left and up from where the default drop-down would place it.
		int x = Util.dip2px(mContext,xoff);
		int y = Util.dip2px(mContext,yoff);
		super.showAsDropDown(anchor, -x, -y);
	}

	/**
	 * Never reached for the two buttons, whose listeners are replaced by the anonymous ones in the
	 * constructor.
	 */
	@Override
	public void onClick(View v) {
	
	}
	@Override
	public void onDismiss() {
		
	}
	
}
