/*
 * Lists saved accounts in the login popup, each row showing the name and a delete icon. The list
 * is shared by reference with LoginActivity, so a delete removes the account from the database and
 * from that list. When the last account is gone, message 1 goes to the handler, and LoginActivity
 * then closes the popup and clears the form.
 */
package com.dalvotor.gagamatch.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.database.GagaDBHelper;

import java.util.List;

public class LoginUserAdapter extends BaseAdapter {
	Context context;
	List<User> user_list;
	LayoutInflater inflater;
	Handler han;
	PopupWindow pop;
	ImageView user_xiala;
	public LoginUserAdapter(Context context,List<User> user_list,Handler han,PopupWindow pop,ImageView user_xiala) {
		this.context=context;
		this.user_list=user_list;
		this.han=han;
		this.pop=pop;
		this.user_xiala=user_xiala;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		int size=0;
		if (user_list!=null) {
			size=user_list.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int index= position;
		// Each row drawn switches the drop-down arrow to its open image; LoginActivity restores it
		// when the popup closes.
		user_xiala.setImageResource(R.drawable.login_xiala_fouces);
		// A fresh row is inflated every time; convertView is not reused.
		convertView=inflater.inflate(R.layout.login_user_list_item, null);
		final ImageView userdelete=(ImageView)convertView.findViewById(R.id.user_delete);
		final TextView userName=(TextView)convertView.findViewById(R.id.login_username);
		userName.setText(user_list.get(position).getUserName());
		// The name stored by LoginActivity before opening is drawn black with the close icon;
		// every other account is drawn light gray with the cancel icon.
		if (StringUtil.equalsIgnoreCase(user_list.get(position).getUserName().toLowerCase(), GagaApplication.getUserName())) {
			userName.setTextColor(context.getResources().getColor(R.color.black));
			userdelete.setBackgroundResource(R.drawable.close);
		}else {
			userdelete.setBackgroundResource(R.drawable.cancle);
			userName.setTextColor(context.getResources().getColor(R.color.lightgray));
		}
		userdelete.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				userdelete.setImageResource(R.drawable.close);
				GagaDBHelper.getInstance().deleteOne(userName.getText().toString());
				// Removes by the position captured when this row was drawn; notifyDataSetChanged
				// then redraws the rows with their new positions.
				user_list.remove(index);
				if (user_list.size()==0) {
					han.sendEmptyMessage(1);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

}
