/*
 * Shows people fetched page by page from the server in a pull-to-refresh list, two per row, and
 * lets the user praise or unpraise each one. onCreateView builds the list and calls onRefresh;
 * onRefresh and onLoadMore post requestData on mHandler, and the network reply comes back to
 * getResult, which hands the JSON to loadData to group people into rows of up to two. A praise
 * change reported through ZanSucessCallBack is stored, and chagPraise applies it in onResume if
 * the row index, side and name still match. The RefreshIng and LoadIng flags keep a refresh and a
 * load-more from running at the same time.
 */
package com.dalvotor.gagamatch.find;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.peoplepage.PeoplePageActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.JsonUtil;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseFragment;
import com.dalvotor.sys.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "SimpleDateFormat", "UseSparseArrays" })
public class FindFragment extends BaseFragment implements XListView.IXListViewListener,INetWork,ClickZanCallBack {

	private static final String TAG = "FindFragment";
	// Set to the newest instance in onCreateView, so other screens can reach ZanSucessCallBack on
	// it.
	public  static ClickZanCallBack back;
	// Half the display width, one column each; height keeps the 328:360 portrait shape, e.g. a
	// 720-pixel display gives width 360 and height 360*360/328 = 395 after integer division.
	private int width;
	private int height;
	private FindAdapter listAdapter;
	private XListView listview;
	public Handler mHandler;
	// One entry per list row: key 0 is the left person, key 1 the right ("mid") person, and key 1
	// is present only when the page had someone for that slot.
	private ArrayList<HashMap<Integer, FindUObj>> listData = new ArrayList<HashMap<Integer, FindUObj>>();
	// Rows built from the latest response only; they are appended to listData once the whole page
	// has been parsed.
	private ArrayList<HashMap<Integer, FindUObj>> tempData = new ArrayList<HashMap<Integer, FindUObj>>();

	private ProgressBar loading_progressbar;
	
	private ImageLoader mImageLoader;
	// Next page for load-more: set to 2 after a refresh, raised in requestData and lowered again
	// in getResult when a load-more fails.
	int currentPageIndex = 1;
	// 1 for a refresh, 0 for a load-more; getResult reads it to decide whether to clear listData
	// and whether to roll the page back.
	int isRefresh = 1;
	boolean RefreshIng = false;
	boolean LoadIng = false;
	
	private boolean hasPortraitMeasured = false;
	// People per row; loadData reads slots column*i and column*i+1 and the adapter draws two.
	private int column = 2;
	
	// A praise change waiting to be applied: set by ZanSucessCallBack, consumed once in onResume.
	boolean isPraise = false;
	private ZanCallBack zanCallBack;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
			
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth() / 2;
		height = width * 360 / 328;
		mHandler = new Handler();
		
		View v = inflater.inflate(R.layout.fragment_find, null);
		mImageLoader = ImageLoader.getImageLoader(getActivity());
		// Exposes this instance through the static field so praise changes can be reported back to
		// it.
		back = this;
		
		
		loading_progressbar = (ProgressBar) v.findViewById(R.id.loading_progressbar);
		listview = (XListView) v.findViewById(R.id.xlv_findfm);
		// Both pull gestures are on, and their callbacks are onRefresh and onLoadMore below.
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		listview.setPullRefreshEnable(true);
		listAdapter = new FindAdapter();
		listview.setAdapter(listAdapter);
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                  // Image loading is paused while the user drags or flings and resumes when the
                  // list stops, so decoding does not run during scrolling.
                  switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                              mImageLoader.resume();
                              break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                              mImageLoader.pause();
                              break;
          
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                              mImageLoader.pause();
                              break;
                  }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
          
            }
      });
		
		// First page is loaded as soon as the view exists.
		onRefresh();
		return v;
	}
	
	@Override
	public void onResume() {

		// The pending change is applied before the list is shown again and then cleared so it is
		// not applied twice; notifyDataSetChanged redraws the praise icons.
		if (isPraise && zanCallBack != null) {
			chagPraise();
			isPraise = false;
			zanCallBack = null;
			listAdapter.notifyDataSetChanged();
		}
		super.onResume();
		
		// Unread badges are recomputed on every resume. Counts above 99 show "99+", and a count of
		// zero or less hides the badge while keeping its space. The views are found in the host
		// activity, not in this fragment's layout.
		Common.Chat_Btn_Unread = Common.getChatSum();
		Common.Me_Btn_Unread = Common.getMeSum();
		TextView tv_chat_new_msg = (TextView) getActivity().findViewById(R.id.tv_chat_new_msg);
		TextView tv_me_new_msg = (TextView) getActivity().findViewById(R.id.tv_me_new_msg);

		if (Common.Chat_Btn_Unread > 0) {
			tv_chat_new_msg.setVisibility(View.VISIBLE);
			if (Common.Chat_Btn_Unread > 99) {
				tv_chat_new_msg.setText("99+");
			} else {
				tv_chat_new_msg.setText(Common.Chat_Btn_Unread + "");
			}
		} else {
			tv_chat_new_msg.setVisibility(View.INVISIBLE);
		}

		if (Common.Me_Btn_Unread > 0) {
			tv_me_new_msg.setVisibility(View.VISIBLE);
			if (Common.Me_Btn_Unread > 99) {
				tv_me_new_msg.setText("99+");
			} else {
				tv_me_new_msg.setText(Common.Me_Btn_Unread + "");
			}
		} else {
			tv_me_new_msg.setVisibility(View.INVISIBLE);
		}
	}
	
	
	@Override
	public void onRefresh() {
		// Refuses to start while either request type is in flight; the flag is cleared in
		// getResult.
		if (!RefreshIng && !LoadIng) {
			RefreshIng = true;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Page 1 with isRefresh 1, so requestData does not touch the page counter and
					// the next load-more asks for page 2.
					requestData(1, false, 1);
					currentPageIndex = 2;
				}
			});
		}
	}

	@Override
	public void onLoadMore() {
		if (!LoadIng && !RefreshIng) {
			LoadIng = true;
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// With isRefresh 0, requestData raises the counter, e.g. currentPageIndex 2
					// requests page 2 and leaves 3 for the next call; a failed reply drops it back
					// to 2.
					requestData(currentPageIndex, false, 0);
				}
			});
		}
	}
	
	
	// Stamps the list header with the current time and ends both the refresh and the load-more
	// animation.
	private void onStopLoad() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		listview.setRefreshTime(str);
		listview.stopRefresh();
		listview.stopLoadMore();
	}
	
	// Builds GAGAURL/find/ZK/language/page/12, asking for 12 people per page, i.e. six full rows.
	// The flag shows a waiting dialog, but both callers pass false.
	private void requestData(int mcurrentPageIndex, boolean flag, int isRefresh) {
		this.isRefresh = isRefresh;
		if(isRefresh == 0)
			currentPageIndex++;
		
		String url = Common.GAGAURL + "/find/" + GagaApplication.getZK() + "/"
				+ Util.getLanguageParam(getActivity(), "", "-") + "/"
				+ mcurrentPageIndex + "/" + 12;
		if (flag) {
			Util.ShowWaiting(getActivity());
		}
		// The reply is delivered to this fragment's getResult.
		new NetWork(getActivity(), mHandler, this).startConnection(null, url, "GET");
	}
	
	@Override
	public void getResult(int code, String result) {
		
		// Replies that arrive after the fragment is detached are dropped, because getActivity and
		// the views are then unusable.
		if(isAdded())
		{
		loading_progressbar.setVisibility(View.GONE);
		// Both flags are cleared whatever the outcome, so the next pull can start.
		RefreshIng = false;
		LoadIng = false;
		// Code 1 is success. Code 3 produces no alert and no page rollback. Any other code shows
		// an alert, and a failed load-more lowers currentPageIndex again.
		if (code == 1) {
			if (isRefresh == 1) {
				// The old rows are removed only once the refresh reply has arrived, so the list
				// stays filled while the request is waiting.
				listData.clear();
				listAdapter.notifyDataSetChanged();
			}
			loadData(result);
		} else if (code != 3) {
			Util.ShowAlert(getActivity(), R.string.translate_noresult);
			if(isRefresh == 0)
				currentPageIndex--;
		}
		// Runs on every reply, so the pull animations always stop.
		onStopLoad();
		Util.CloseWaiting();
		}
	}

	
	private void loadData(String result) {

		try {
			tempData.clear();
			JSONObject json = new JSONObject(result);
			
			// The "List" array becomes one string map per person.
			List<HashMap<String, String>> friendList = JsonUtil.getArrayList(json.getString("List"));

			if (friendList.size() != 0) {
				int count;
				// Rounds up so an odd person gets a row of their own, e.g. 5 people with column 2
				// gives count 3, and the last row has only key 0.
				if (friendList.size() % column == 0)
					count = friendList.size() / column;
				else
					count = friendList.size() / column + 1;
				for (int i = 0; i < count; i++) {
					HashMap<Integer, FindUObj> temp = new HashMap<Integer, FindUObj>();
					
					FindUObj f = new FindUObj();
					// Row i takes people column*i (left) and column*i+1 (right).
					HashMap<String, String> ele = friendList.get(column * i + 0);
					f.setName(ele.get("Name"));
					f.setImageUrl(ele.get("Headurl"));
					f.setAge(getAge(ele.get("Birthday")));
					f.setGender(ele.get("Gender"));
					// Any Vip value other than "0" marks a member; any isPraise value other than
					// "false" marks the person as praised.
					f.setIsVipMember(!StringUtil.equals((ele.get("Vip")), "0"));
					f.setIspraise(!StringUtil.equals((ele.get("isPraise")), "false"));
					f.setCountry(ele.get("Country"));
					// Flag 0 marks the left slot and 1 the right, matching the map keys.
					f.setFlag(0);
					temp.put(0, f);

					if (column * i + 1 < friendList.size()) {
						FindUObj f1 = new FindUObj();
						HashMap<String, String> ele2 = friendList.get(column * i + 1);
						f1.setName(ele2.get("Name"));
						f1.setImageUrl(ele2.get("Headurl"));
						f1.setAge(getAge(ele2.get("Birthday")));
						f1.setGender(ele2.get("Gender"));
						f1.setIsVipMember(!StringUtil.equals((ele2.get("Vip")), "0"));
						f1.setIspraise(!StringUtil.equals((ele2.get("isPraise")), "false"));
						f1.setCountry(ele2.get("Country"));
						f1.setFlag(1);
						temp.put(1, f1);
					}
					tempData.add(temp);
				}
				// Appends, so a refresh depends on getResult having cleared listData first.
				listData.addAll(tempData);
				listAdapter.notifyDataSetChanged();
			} 
		} catch (JSONException e) {
			// On bad JSON the error is logged and listData stays as it was, since rows are added
			// only after the whole loop succeeds.
			L.e(TAG, e);
		}

	}

	// Age is the difference between the current year and the first four characters of the
	// birthday, so month and day are ignored. Any failure, such as a null, short or non-numeric
	// birthday, returns "22".
	private String getAge(String birthday) {
		String age = "22";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			String str = formatter.format(curDate);
			age = (Integer.parseInt(str.substring(0, 4)) - Integer.parseInt(birthday.substring(0,4)))+"";
		} catch (Exception e) {
		}
		return age;
	}
	
	// Only records the change; it is applied in onResume, once this fragment is visible again.
	@Override
	public void ZanSucessCallBack(String peoplename, int peopleindex,
			String direction,String flag) {
		
		isPraise = true;
		zanCallBack = new ZanCallBack();
		zanCallBack.direction = direction;
		zanCallBack.peoplename = peoplename;
		zanCallBack.peopleindex = peopleindex;
		zanCallBack.flag = flag;
	}
	
	// Looks up the row by index and picks slot 0 for "left" or slot 1 for "mid". Any other
	// direction, or a "mid" in a row without a right person, leaves findUObj null and changes
	// nothing.
	private void chagPraise()
	{
		FindUObj findUObj  = null;
		boolean isLeft = false;
		if(listData.size() > zanCallBack.peopleindex && zanCallBack.peopleindex >= 0)
		{
			if(StringUtil.equals(zanCallBack.direction, "left"))
			{
				findUObj = listData.get(zanCallBack.peopleindex).get(0);
				isLeft = true;
			}
			else if(StringUtil.equals(zanCallBack.direction, "mid"))
			{
				findUObj = listData.get(zanCallBack.peopleindex).get(1);
				isLeft = false;
			}
			
			//若 名字匹配上 则 change praise
			if( findUObj != null && StringUtil.equals(findUObj.getName(), zanCallBack.peoplename))
			{
				if(isLeft)
				{
					// Flag "1" marks the person praised and "0" clears it; any other value changes
					// nothing.
					if(StringUtil.equals(zanCallBack.flag, "1"))
					{
						listData.get(zanCallBack.peopleindex).get(0).setIspraise(true);
					}
					else if(StringUtil.equals(zanCallBack.flag, "0"))
					{
						listData.get(zanCallBack.peopleindex).get(0).setIspraise(false);
					}
				}
				else
				{
					if(StringUtil.equals(zanCallBack.flag, "1"))
					{
						listData.get(zanCallBack.peopleindex).get(1).setIspraise(true);
					}
					else if(StringUtil.equals(zanCallBack.flag, "0"))
					{
						listData.get(zanCallBack.peopleindex).get(1).setIspraise(false);
					}
				}
			}
		}
	}
	

	// Holds one pending change; a second report before onResume overwrites the first.
	private class ZanCallBack
	{
		String peoplename;
		int peopleindex;
		String direction;
		String flag;
	}
	
	
	// One list item per listData row, drawing a left person and an optional right one.
	private class FindAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final FindUObj findObj = listData.get(position).get(0);
			final int index = position;
			
			// A fresh view is inflated when nothing is recycled or the row has only a left person,
			// so a one-person row never shows a right half left over from a recycled view.
			// Recycled views get default portraits first so an old image does not show while the
			// new one loads.
			if (convertView == null || !listData.get(position).containsKey(1)) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.find_list_item, null);

				holder = new ViewHolder();
				holder.left_name = (TextView) convertView.findViewById(R.id.tv_name_left);
				holder.left_portrait = (ImageView) convertView.findViewById(R.id.iv_portrait_find_left);
				holder.left_praise_btn = (ImageView) convertView.findViewById(R.id.btn_addfriend_left);
				holder.left_praise_anim_btn = (ImageView) convertView.findViewById(R.id.btn_addfriend_left_anim);
				holder.left_country = (TextView) convertView.findViewById(R.id.tv_country_left);

				holder.middle_name = (TextView) convertView.findViewById(R.id.tv_name_middle);
				holder.middle_portrait = (ImageView) convertView.findViewById(R.id.iv_portrait_find_middle);
				holder.middle_praise_btn = (ImageView) convertView.findViewById(R.id.btn_addfriend_middle);
				holder.middle_praise_anim_btn = (ImageView) convertView.findViewById(R.id.btn_addfriend_middle_anim);
				holder.middle_country = (TextView) convertView.findViewById(R.id.tv_country_middle);

				// One LayoutParams object sets the computed height on both portraits.
				ViewGroup.LayoutParams lp = holder.left_portrait.getLayoutParams();
				lp.height = height;
				holder.left_portrait.setLayoutParams(lp);
				holder.middle_portrait.setLayoutParams(lp);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				holder.left_portrait.setImageResource(R.drawable.default_portrait_find);
				holder.middle_portrait.setImageResource(R.drawable.default_portrait_find);
			}
			
			if(findObj.isIspraise())
			{
				holder.left_praise_btn.setImageResource(R.drawable.find_care);
			}
			else
			{
				holder.left_praise_btn.setImageResource(R.drawable.find_uncare);
			}

		// Final copy so the click listeners can reach the animation views.
		final ViewHolder holder1 = holder;	
		// The icon flips at once. A new praise also plays the overlay animation, and
		// UpdataPraiseNetWork updates the model when the server replies with success.
		holder.left_praise_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				UpdataPraiseNetWork network = new UpdataPraiseNetWork(mHandler,getActivity());
				
				if(findObj.isIspraise()){
					
					// Flag 0 removes the praise and 1 adds it.
					network.submitServer(findObj, 0, (ImageView)v,holder1.left_praise_anim_btn);	
					((ImageView)v).setImageResource(R.drawable.find_uncare);
				}
					
				else
				{
					
					network.submitServer(findObj, 1, (ImageView)v,holder1.left_praise_anim_btn);
					((ImageView)v).setImageResource(R.drawable.find_care);
					holder1.left_praise_anim_btn.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(getActivity(),R.animator.anim_find_care_img);
					anim.setFillAfter(true);
					holder1.left_praise_anim_btn.startAnimation(anim);
				}
			}
		});
			
			
			
			
			
			holder.left_name.setText(findObj.getName().trim().toString());
			holder.left_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Index and "left"/"mid" are the same values chagPraise uses to find the
					// person again.
					Intent people = new Intent(getActivity(), PeoplePageActivity.class);
					people.putExtra("name", findObj.getName());
					people.putExtra("index", index);
					people.putExtra("Direction", "left");
					startActivity(people);
				}
			});

			holder.left_country.setText(findObj.getCountry().trim().toString());

			// The tag records which URL this view was last asked to show.
			holder.left_portrait.setTag(findObj.getImageUrl());
			mImageLoader.loaderImage(holder.left_portrait, findObj.getImageUrl());

			holder.left_portrait.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent people = new Intent(getActivity(), PeoplePageActivity.class);
					people.putExtra("name", findObj.getName());
					people.putExtra("index", index);
					people.putExtra("Direction", "left");
					startActivity(people);
				}
			});
			
			// The right half is filled and wired only when the row has a second person.
			if(listData.get(position).containsKey(1)){
				final FindUObj middleobj = listData.get(position).get(1);
				holder.middle_name.setText(middleobj.getName().trim().toString());
				holder.middle_country.setText(middleobj.getCountry().trim().toString());

				holder.middle_portrait.setTag(middleobj.getImageUrl());
				mImageLoader.loaderImage(holder.middle_portrait, middleobj.getImageUrl());
				
				if(middleobj.isIspraise())
				{
					holder.middle_praise_btn.setImageResource(R.drawable.find_care);
				}
				else
				{
					holder.middle_praise_btn.setImageResource(R.drawable.find_uncare);
				}

				holder.middle_portrait.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent people = new Intent(getActivity(), PeoplePageActivity.class);
						people.putExtra("name", middleobj.getName());
						people.putExtra("index", index);
						people.putExtra("Direction", "mid");
						startActivity(people);
					}
				});

				holder.middle_name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent people = new Intent(getActivity(), PeoplePageActivity.class);
						people.putExtra("name", middleobj.getName());
						people.putExtra("index", index);
						people.putExtra("Direction", "mid");
						startActivity(people);
					}
				});

				holder.middle_praise_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UpdataPraiseNetWork network = new UpdataPraiseNetWork(mHandler,getActivity());
						if(middleobj.isIspraise()){
							
							network.submitServer(middleobj, 0,(ImageView) v,holder1.middle_praise_anim_btn);
							((ImageView)v).setImageResource(R.drawable.find_uncare);
						}
							
						else{
							
							network.submitServer(middleobj, 1,(ImageView) v,holder1.middle_praise_anim_btn);
								((ImageView)v).setImageResource(R.drawable.find_care);
								holder1.middle_praise_anim_btn.setVisibility(View.VISIBLE);
								Animation anim = AnimationUtils.loadAnimation(getActivity(),R.animator.anim_find_care_img);
								anim.setFillAfter(true);
								holder1.middle_praise_anim_btn.startAnimation(anim);
						}
						
							
					}
				});
			
			}
			
			return convertView;
		}

	}
	
	private static class ViewHolder {
		ImageView left_portrait;
		TextView left_name;
		ImageView left_praise_btn;
		ImageView left_praise_anim_btn;
		TextView left_country;

		ImageView middle_portrait;
		TextView middle_name;
		ImageView middle_praise_btn;
		ImageView middle_praise_anim_btn;
		TextView middle_country;
	}
	
	// One instance per click, holding the person and the icon to update until the reply comes.
	private class UpdataPraiseNetWork implements INetWork{

		private Handler mHandler;
		private Context mContext;
		private int flag;
		private ImageView img;
		private FindUObj findobj;
		private ImageView animImg;
		
		public UpdataPraiseNetWork(Handler mHandler,Context mContext) {
			super();
			this.mHandler = mHandler;
			this.mContext = mContext;
		}
		
		public void submitServer(FindUObj findobj,int flag,ImageView img,ImageView animImg) {
			
			this.flag = flag;
			this.img = img;
			this.animImg = animImg;
			this.findobj = findobj;
			JSONObject object = null;
			// put with a null value stores no key, so the POST body is an empty JSON object.
			try {
				object = new JSONObject();
				object.put("test", null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Builds GAGAURL/Praise/ZK/name/flag/, with the name URI-encoded so spaces and other
			// reserved characters survive in the path.
			String url =  Common.GAGAURL + "/Praise/" + GagaApplication.getZK()+"/"+Uri.encode(findobj.getName())+"/"+flag+"/";
			new NetWork(mContext, mHandler, this).startConnection(object, url, "POST");
		}

		@Override
		public void getResult(int code, String result) {
	
			// Only a reply with code 1 updates the icon and the model; flag 1 marks the person
			// praised and flag 0 clears it.
			if(1 == code && flag == 1){
				img.setImageResource(R.drawable.find_care);
				findobj.setIspraise(true);
			}else if(1 == code && flag == 0){
				img.setImageResource(R.drawable.find_uncare);
				findobj.setIspraise(false);
				img.invalidate();
			}
		}
	}
	
}
