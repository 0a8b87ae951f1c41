/*
 * Binds a list of ContactsObject entries to contact rows with a name, a portrait and an optional
 * section header. getView recycles rows, trims long names, loads the portrait through ImageLoader
 * and asks the SectionIndexer given to setIndexer whether the row opens a section. Tapping the
 * name marks the contact in GagaDBHelper and opens TalkActivity; tapping the portrait opens
 * PeoplePageActivity.
 */
package com.dalvotor.gagamatch.chat;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.peoplepage.PeoplePageActivity;
import com.dalvotor.sys.database.GagaDBHelper;
import com.dalvotor.sys.imageloader.ImageLoader;

import java.util.List;

public class ContactsAdapter extends BaseAdapter {
	/**
	 * Backing list kept by reference, so changes the caller makes show up on the next getCount and
	 * getView.
	 */
	private List<ContactsObject> objects;
	private Context mContext;
	/**
	 * Layout inflated for each new row; it must contain the contact_name, contact_portrait,
	 * sort_key_layout, sort_key and name_layout views looked up in getView.
	 */
	private int resource;

	static public class ViewHolder {
		public ImageView contact_imageview;
		public TextView name;
		public LinearLayout name_layout;
		public TextView time;
		public LinearLayout sortKeyLayout;
		public TextView sortKey;
	}

	public ContactsAdapter(Context context, int textViewResourceId,
			List<ContactsObject> objects) {
		mContext = context;
		resource = textViewResourceId;
		this.objects = objects;
	}

	// 获得数据集条数
	public int getCount() {
		return objects.size();
	}

	// 获得索引项
	public Object getItem(int arg0) {
		return objects.get(arg0);
	}

	// 获得索引项编号
	public long getItemId(int arg0) {
		// The position itself serves as the id, so ids follow row order rather than the contact.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ContactsObject contact = objects.get(position);
		View layout;
		if (convertView == null) {
			// Only inflates when there is no recycled row; a reused row has its text, header
			// visibility and listeners overwritten below.
			layout = LayoutInflater.from(mContext).inflate(resource, null);
		} else {
			layout = convertView;
		}
		TextView name = (TextView) layout.findViewById(R.id.contact_name);
		LinearLayout sortKeyLayout = (LinearLayout) layout.findViewById(R.id.sort_key_layout);
		TextView sortKey = (TextView) layout.findViewById(R.id.sort_key);
		
		// Names over 12 characters are cut to their first 12 plus "...", so a 15-character name
		// shows 12 characters and the ellipsis; names of 12 or fewer are shown whole.
		name.setText(contact.getName().length()>12?contact.getName().substring(0, 12)+"...":contact.getName());
		final ImageView contact_imageview = (ImageView) layout
				.findViewById(R.id.contact_portrait);
		contact_imageview.setTag(contact.getHeadurl());
		
		if (contact_imageview.getTag().equals(contact.getHeadurl())) {
			ImageLoader.getImageLoader(mContext).DisplayImage(contact_imageview,contact.getHeadurl());
        }
		
		// The header appears only on the first row of a section: if a section starts at position
		// 5, row 5 shows its sort key and rows 6 onward hide the header with GONE until the next
		// section. setIndexer must be called before the list is drawn.
		int section = mIndexer.getSectionForPosition(position);
		if(position == mIndexer.getPositionForSection(section))
		{  
            sortKey.setText(contact.getSortkey());  
            sortKeyLayout.setVisibility(View.VISIBLE);
        }else {  
        	sortKeyLayout.setVisibility(View.GONE);
        } 
		
		LinearLayout name_layout = (LinearLayout) layout.findViewById(R.id.name_layout);
		name_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Writes "1" against this contact's name before opening the chat with the name and
				// headurl extras.
				GagaDBHelper.getInstance().updateContacts(contact.getName(),"1");
				Intent intent = new Intent(ContactsAdapter.this.mContext,
						TalkActivity.class);
				intent.putExtra("name", contact.getName());
				intent.putExtra("headurl", contact.getHeadurl());
				ContactsAdapter.this.mContext.startActivity(intent);
			}
		});
		contact_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ContactsAdapter.this.mContext,
						PeoplePageActivity.class);
				intent.putExtra("name", contact.getName());
				intent.putExtra("type", "contactsactivity");
				ContactsAdapter.this.mContext.startActivity(intent);
			}
		});
		return layout;
	}

	/**
	 * Supplies section lookups to getView; null until setIndexer is called.
	 */
	private SectionIndexer mIndexer;
	public void setIndexer(SectionIndexer indexer) {  
        mIndexer = indexer;        
    }  
}
