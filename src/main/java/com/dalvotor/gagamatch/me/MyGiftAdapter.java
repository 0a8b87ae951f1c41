/*
 * Binds the list of received gifts to list rows, one row per GiftObject. Row views are reused
 * through a holder kept in each view's tag. Each row shows the sender's portrait and nickname, the
 * gift image and title, and the time it was received. Tapping the portrait opens the sender's
 * people page, and tapping the rebate button opens the gift shop for that sender.
 */
package com.dalvotor.gagamatch.me;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.peoplepage.PeoplePageActivity;
import com.dalvotor.gagamatch.shop.ShopGiftActivity;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.TimeUtils;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.view.RoundImageView;

import java.util.ArrayList;

class MyGiftAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so getCount and getView always see the caller's current list;
	 * the caller must notify the adapter after changing it.
	 */
	private ArrayList<GiftObject> giftList;
	private Activity context;

	public MyGiftAdapter(Activity context, ArrayList<GiftObject> giftList) {
		super();
		this.giftList = giftList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return giftList.size();
	}

	@Override
	public Object getItem(int position) {
		return giftList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		GiftHolder giftHolder;
        final  GiftObject object = giftList.get(position);
		if (v != null) {
            giftHolder = (GiftHolder) v.getTag();
			// A recycled row still shows the previous gift's pictures, so both are reset to
			// placeholders before the asynchronous image loads start.
			giftHolder.portrait.setImageResource(R.drawable.default_portrait);
			giftHolder.gift_iv.setImageResource(R.drawable.gift_normal);
		}else {
			giftHolder = new GiftHolder();
			v = LayoutInflater.from(context).inflate(R.layout.mygifts_item, null);
			//礼物升级
            giftHolder.rebate = (Button) v.findViewById(R.id.rebate);
			//收到时间
            giftHolder.receivetime = (TextView) v.findViewById(R.id.receivetime);
			//发出者头像
            giftHolder.portrait = (RoundImageView) v.findViewById(R.id.portrait);
			//礼物图片
            giftHolder.gift_iv = (ImageView) v.findViewById(R.id.gift_iv);
			//礼物名称
            giftHolder.giftname = (TextView) v.findViewById(R.id.giftname);
			//发出者昵称
            giftHolder.name_txt = (TextView) v.findViewById(R.id.name_txt);
            // Storing the holder in the tag lets a recycled view skip the findViewById lookups
            // above.
            v.setTag(giftHolder);
		}
        // The receive time is written only when the UTC time is present, and cleared otherwise. A formatted result equal
        // to the text "null" falls back to the rule date built from the plain time.
        if(!StringUtil.isEmpty(object.getUtctime())){
            if(!"null".equals(TimeUtils.getInstance(context).
                    Timeformat(object.getUtctime().trim().toString(), object.getTime().trim().toString())))
                giftHolder.receivetime.setText(TimeUtils.getInstance(context).
                        Timeformat(object.getUtctime().trim().toString(), object.getTime().trim().toString()));
            else{
                giftHolder.receivetime.setText(Util.getRuleDate(object.getTime()));
            }
        } else {
            giftHolder.receivetime.setText("");
        }

        giftHolder.giftname.setText(object.getTitle());
        giftHolder.name_txt.setText(object.getName());
		// The portrait URL is rewritten to its large variant, e.g. "a_small.jpg" becomes
		// "a_big.jpg"; a URL without "_small" is used unchanged, and a null header URL would throw
		// here.
		ImageLoader.getImageLoader(context).DisplayImage(giftHolder.portrait,
                object.getHeaderUrl().replace("_small", "_big"));

		ImageLoader.getImageLoader(context).DisplayImage(giftHolder.gift_iv, object.getGiftimg());

		// Listeners are set again on every bind, so a recycled row opens the gift now shown in it
		// and not the one it showed before.
		giftHolder.portrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sender's nickname, with type "other", tells the people page which user to
				// show.
				Intent intent = new Intent(context, PeoplePageActivity.class);
				intent.putExtra("name", object.getName());
				intent.putExtra("type", "other");
				context.startActivity(intent);
			}
		});
		giftHolder.rebate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent gift = new Intent(context, ShopGiftActivity.class);
				gift.putExtra("peoplename", object.getName());
				// REORDER_TO_FRONT brings an already running shop activity forward instead of
				// stacking a new copy on top.
				gift.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(gift);
			}
		});
		return v;
	}

	/**
	 * Caches a row's child views so they are looked up once per inflated row.
	 */
	private static class GiftHolder {
		TextView desc_txt, giftupgrade, receivetime, giftname, name_txt;
		ImageView gift_iv;
		RoundImageView portrait;
        Button rebate;
	}
}
