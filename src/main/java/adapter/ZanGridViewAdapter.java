/*
 * Supplies portrait cells for a grid of users, recycling each cell view through a Holder tag and
 * loading head images with the shared image loader. zanCount caps how many cells show a portrait:
 * 0 shows every user, otherwise positions from zanCount on are hidden, though getCount still
 * reports the whole list.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.user.User;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.view.RoundImageView;

import java.util.ArrayList;

public class ZanGridViewAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<User> userList = new ArrayList<User>();
	private int zanCount = 0;
	private ImageLoader imageLoader;
	Holder holder;

	public ZanGridViewAdapter(Context c, ArrayList<User> zanUser, int count, ImageLoader imageLoader) {
		this.userList = zanUser;
		this.mContext = c;
		this.zanCount = count;
		this.imageLoader = imageLoader;
	}

	public void setUserList(ArrayList<User> zanUser) {
		this.userList = zanUser;
		// Only the list is replaced; zanCount keeps its constructor value.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.zan_gridview_item, null);
			holder.imageView = (RoundImageView) convertView.findViewById(R.id.portrait);
			convertView.setTag(holder);
		}
		else {
			holder = (Holder) convertView.getTag();
		}
		// A recycled view may have been set GONE for a hidden position, so visibility is restored
		// before the branch.
		holder.imageView.setVisibility(View.VISIBLE);
		if (zanCount == 0) {
			holder.imageView.setVisibility(View.VISIBLE);
			imageLoader.DisplayImageRoundView(holder.imageView, userList.get(position).getHeaderUrl());
		}
		else if (position <= zanCount - 1) {
			// 显示数据
			holder.imageView.setVisibility(View.VISIBLE);
			// With 5 users and zanCount 3, positions 0 to 2 load portraits and positions 3 and 4
			// are set GONE.
			imageLoader.DisplayImageRoundView(holder.imageView, userList.get(position).getHeaderUrl());
		}
		else {
			// 隐藏组件
			holder.imageView.setVisibility(View.GONE);
		}

		return convertView;
	}

	class Holder {
		RoundImageView imageView;
	}

}
