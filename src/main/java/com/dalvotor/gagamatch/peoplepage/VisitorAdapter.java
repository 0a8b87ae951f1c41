/*
 * Shows a list of people who visited, each row holding up to four visitors with a portrait, a name
 * and a visit time. The list entry at index 0 is treated as a placeholder and drawn as a hidden
 * empty view, so only entries from index 1 on appear. With one or no entries, the adapter shows an
 * empty-state page built by nodataView instead. Tapping a portrait opens PeoplePageActivity for
 * that visitor's name. Portraits load through the shared ImageLoader, and every getView call
 * inflates a new layout.
 */
package com.dalvotor.gagamatch.peoplepage;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.me.VisitorItem;
import com.dalvotor.gagamatch.me.VisitorObject;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.imageloader.ImageLoader;

import java.util.ArrayList;

class VisitorAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept by reference, so the row count and the rows follow whatever the
	 * caller puts in it.
	 */
	private ArrayList<VisitorItem> visitorList;
	/**
	 * This is an Activity rather than a plain Context because nodataView reads the window's
	 * display metrics and the clicks start activities from it.
	 */
	private Activity context;
	public VisitorAdapter(Activity context, ArrayList<VisitorItem> visitorList) {
		super();
		this.visitorList = visitorList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The placeholder at index 0 is counted too, so a list of 3 gives 3 rows, and the first of
		// them is hidden.
		return visitorList.size();
	}

	@Override
	public Object getItem(int position) {
		return visitorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View itemView = null;
		// A list of size 1 holds only the placeholder, so it gets the empty-state page. A list of
		// size 0 never reaches here, because getCount then returns 0.
		if(this.visitorList.size() > 1){
			if(position == 0){  //第一个返回空布局
				itemView = new LinearLayout(context);
				// GONE keeps the placeholder row from taking any height.
				itemView.setVisibility(View.GONE);
			}else{
				// convertView is ignored, so each row is inflated fresh and all of its views are
				// looked up again.
				itemView = LayoutInflater.from(context).inflate(R.layout.myvisitor_item, null);
				
				 ImageView image1 = (ImageView) itemView.findViewById(R.id.image1);
				 ImageView image2 = (ImageView) itemView.findViewById(R.id.image2);
				 ImageView image3 = (ImageView) itemView.findViewById(R.id.image3);
				 ImageView image4 = (ImageView) itemView.findViewById(R.id.image4);
				 
				 TextView  name1 = (TextView) itemView.findViewById(R.id.name1);
				 TextView  name2 = (TextView) itemView.findViewById(R.id.name2);
				 TextView  name3 = (TextView) itemView.findViewById(R.id.name3);
				 TextView  name4 = (TextView) itemView.findViewById(R.id.name4);
				 
				 TextView  visitortime1 = (TextView) itemView.findViewById(R.id.visitortime1);
				 TextView  visitortime2 = (TextView) itemView.findViewById(R.id.visitortime2);
				 TextView  visitortime3 = (TextView) itemView.findViewById(R.id.visitortime3);
				 TextView  visitortime4 = (TextView) itemView.findViewById(R.id.visitortime4);

				 final VisitorItem item = visitorList.get(position);
				 // A null item leaves all four slots with their layout defaults.
				 if(item != null){
					final VisitorObject visitor1 = item.getVisitor1();
					final VisitorObject visitor2 = item.getVisitor2();
					final VisitorObject visitor3 = item.getVisitor3();
					final VisitorObject visitor4 = item.getVisitor4();
					 
					// Each slot is filled when its visitor exists. Otherwise its layout becomes
					// INVISIBLE, which keeps its space so the other slots stay in their columns.
					if(visitor1 != null){
						name1.setText(visitor1.getVisitor());
						// The time shown is the visitor's date-time passed first through
						// Util.getLocalDataTime and then through Util.getRuleDate.
						visitortime1.setText(Util.getRuleDate(Util.getLocalDataTime(visitor1.getDateTime())));
						ImageLoader.getImageLoader(context).DisplayImage(image1,visitor1.getHeaderUrl());
					}
					else{
						itemView.findViewById(R.id.layout1).setVisibility(View.INVISIBLE);
					}
							 
					if(visitor2 != null){
						name2.setText(visitor2.getVisitor());
						visitortime2.setText(Util.getRuleDate(Util.getLocalDataTime(visitor2.getDateTime())));
						ImageLoader.getImageLoader(context).DisplayImage(image2,visitor2.getHeaderUrl());
					}
					else{
						itemView.findViewById(R.id.layout2).setVisibility(View.INVISIBLE);
					}
							 
					if(visitor3 != null){
						name3.setText(visitor3.getVisitor());
						visitortime3.setText(Util.getRuleDate(Util.getLocalDataTime(visitor3.getDateTime())));
						ImageLoader.getImageLoader(context).DisplayImage(image3,visitor3.getHeaderUrl());
					}
					else{
						itemView.findViewById(R.id.layout3).setVisibility(View.INVISIBLE);
					}
							 
					if(visitor4 != null){
						name4.setText(visitor4.getVisitor());
						visitortime4.setText(Util.getRuleDate(Util.getLocalDataTime(visitor4.getDateTime())));
						ImageLoader.getImageLoader(context).DisplayImage(image4,visitor4.getHeaderUrl());
					}
					else{
						itemView.findViewById(R.id.layout4).setVisibility(View.INVISIBLE);
						// Only the first real row (position 1) is swapped for the empty-state
						// page, and only when slots 1 and 4 both have no visitor. For example, a
						// list of the placeholder plus one item with no visitors shows the
						// no-visitors page instead of a blank row.
						if(position == 1 &&  visitor1 == null){
							itemView.setVisibility(View.GONE);
							itemView = nodataView();
						}
		
					}
				 
				 }
				 
				 // Each listener reads the visitor from item again at click time. It sends that
				 // visitor's name under "name", with "type" set to "other", to PeoplePageActivity.
				 image1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent(context,PeoplePageActivity.class);
						intent.putExtra("name", item.getVisitor1().getVisitor());
						intent.putExtra("type", "other");
						context.startActivity(intent);
					}
				});
				 
				 
				 image2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							Intent intent = new Intent(context,PeoplePageActivity.class);
							intent.putExtra("name",item.getVisitor2().getVisitor());
							intent.putExtra("type", "other");
							context.startActivity(intent);
						}
					});
				 
				 
				 image3.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							Intent intent = new Intent(context,PeoplePageActivity.class);
							intent.putExtra("name", item.getVisitor3().getVisitor());
							intent.putExtra("type", "other");
							context.startActivity(intent);
						}
					});
				 
				 
				 image4.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							Intent intent = new Intent(context,PeoplePageActivity.class);
							intent.putExtra("name", item.getVisitor4().getVisitor());
							intent.putExtra("type", "other");
							context.startActivity(intent);
						}
					});
			}
		}else{
			itemView = nodataView();
		}
			
		return itemView;
	}
	 //空页面布局
    public View nodataView()
    {
        View itemView = LayoutInflater.from(context).inflate(R.layout.nodata_fragment, null);
        
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    // Every size below scales from a tenth of the screen width. On a 1080-pixel-wide screen
	    // this unit is 108, which gives text rows 216 pixels tall and a 216 by 216 image.
	    int imgtheight = dm.widthPixels/10;

        LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, imgtheight*2);
        // The third argument is the layout weight, 80.
        LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(imgtheight*2,imgtheight*2,80);
        
        ImageView nodata_image = (ImageView) itemView.findViewById(R.id.nodata_image);
        TextView top_text = (TextView) itemView.findViewById(R.id.top_text);
        top_text.setLayoutParams(text_params);
        // The top text gets half a unit of padding above and a unit on each side. The bottom text
        // gets a unit on each side and a unit below.
        top_text.setPadding(imgtheight, imgtheight/2, imgtheight, 0);
        
        TextView bottom_text = (TextView) itemView.findViewById(R.id.bottom_text);
        bottom_text.setLayoutParams(text_params);
        bottom_text.setPadding(imgtheight,0, imgtheight,imgtheight);
        
        TextView nodata_text = (TextView) itemView.findViewById(R.id.nodata_text);
	    // The image is pushed down by two units, and its picture is set as the background, not the
	    // source.
	    nodata_image.setPadding(0, imgtheight*2, 0, 0);
	    nodata_image.setBackgroundResource(R.drawable.no_vistors);
	    nodata_image.setLayoutParams(img_params);
	    nodata_text.setText(R.string.nodata_vistor);
        nodata_text.setLayoutParams(text_params);
        nodata_text.setPadding(imgtheight,0, imgtheight,imgtheight/2);
        
        return itemView;
    }
}
