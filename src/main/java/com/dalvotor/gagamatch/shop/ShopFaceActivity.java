/*
 * Shows a paged list of emotion packages fetched from the server, lets the user buy one and opens
 * a details screen for a tapped row. onCreate, pull-to-refresh and a return from the details
 * screen all request page 1 with flag 0; load-more requests currentfacePage with flag 1.
 * FaceNetwork parses each reply into FaceObj items and either replaces or extends face_list, which
 * FaceAdapter reads to build rows. A buy tap checks the user's gold, then BuyFaceNetwork sends the
 * purchase, marks the item bought, records the package name in shared preferences and animates the
 * row's progress bar.
 */
package com.dalvotor.gagamatch.shop;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.me.RechargeActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.face.GetNewFace;
import com.dalvotor.sys.imageloader.ImageLoader;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseActivity;
import com.dalvotor.sys.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopFaceActivity extends BaseActivity implements XListView.IXListViewListener {
	private ArrayList<FaceObj> face_list = new ArrayList<FaceObj>();
	private XListView lv_face;
	private FaceAdapter faceAdapter;
	private FaceNetwork faceNetwork;
	private Handler mHandler;
	/**
	 * Page to request on the next load-more. It starts at 2 because page 1 comes from the initial
	 * or refresh request, and it advances only after a load-more reply parses.
	 */
	private int currentfacePage = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.shop_facepager);

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.emotion));

		lv_face = (XListView) findViewById(R.id.lists);
		lv_face.setPullLoadEnable(true);
		lv_face.setXListViewListener(this);

		// The waiting dialog is closed in FaceNetwork.getResult whatever the result code, so every
		// request path ends it.
		Util.ShowLoadWaiting(this);
		faceAdapter = new FaceAdapter();
		lv_face.setAdapter(faceAdapter);
		mHandler = new Handler();

		faceNetwork = new FaceNetwork(this, mHandler);
		// Arguments are page 1, size 10 and flag 0, where flag 0 means the reply replaces the
		// list.
		faceNetwork.submitServer(1, 10, 0);
	}

	@Override
	public void onRefresh() {
		// The counter is reset when the posted runnable runs, not when the reply arrives, so a
		// load-more started before that reply asks for page 2.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				faceNetwork.submitServer(1, 10, 0);
				currentfacePage = 2;
			}
		});
	}

	@Override
	public void onLoadMore() {
		// Flag 1 appends. The counter is not advanced here, so a failed load-more asks for the
		// same page again next time.
		faceNetwork.submitServer(currentfacePage, 10, 1);
	}

	/**
	 * Both indicators are stopped because one result handler serves refresh and load-more alike.
	 */
	private void onstopLoad(int flag) {
		lv_face.stopRefresh();
		lv_face.stopLoadMore();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the one used when a row opens FaceDetailsActivity, so coming back from
		// details reloads page 1 whatever the result code.
		switch (requestCode) {
		case 0:
			refreshFace();
			break;

		default:
			break;
		}
	}

	private void refreshFace() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				faceNetwork.submitServer(1, 10, 0);
				currentfacePage = 2;
			}
		});
	}

	public class FaceNetwork implements INetWork {
		private Context mContext;
		private Handler mHandler;
		private int flag = 0;

		public FaceNetwork(Context mContext, Handler mHandler) {
			this.mContext = mContext;
			this.mHandler = mHandler;
		}

		public void submitServer(int pageindex, int pagesize, int flag) {
			// Each request keeps its own flag and puts it in the field just before its result
			// is read, so the result is handled with the flag of the call that asked for it.
			final int requestFlag = flag;
			String languageCode = Util.getLanguageParam(ShopFaceActivity.this, "", "-");
			// For page 3 with size 10 the URL ends in ".../Emotions/.../<language>/3/10/".
			String url = Common.GAGAURL + "Emotions/" + GagaApplication.getZK() + "/" + languageCode + "/"
					+ pageindex + "/" + pagesize + "/";
			NetWork saveLocation = new NetWork(mContext, mHandler, new INetWork() {
				@Override
				public void getResult(int code, String result) {
					FaceNetwork.this.flag = requestFlag;
					FaceNetwork.this.getResult(code, result);
				}
			});
			saveLocation.startConnection(null, url, "GET");
		}

		@Override
		public void getResult(int code, String result) {
			Util.CloseLoadWaiting();
			// Only code 1 is parsed; on any other code the list is left as it was, but the
			// indicators are still stopped below.
			if (1 == code) {
				List<FaceObj> packagelist = new ArrayList<FaceObj>();
				try {
					JSONObject jsonObj = new JSONObject(result);
					JSONArray packagearray = jsonObj.getJSONArray("PackageList");
					for (int i =0; i < packagearray.length(); i++) {
						FaceObj packagemap=new FaceObj();
						JSONObject packageobj = packagearray.getJSONObject(i);
						packagemap.setPackageid(packageobj.getString("PackageId"));
						// Gold is kept as a string and parsed back with Integer.parseInt when the
						// user taps buy.
						packagemap.setGold("" + packageobj.getInt("Gold"));
						packagemap.setIsbuy(packageobj.getBoolean("IsBuy"));
						packagemap.setPackagename(packageobj.getString("PackageName"));
						packagemap.setEnpackagename(packageobj.getString("EnPackageName"));
						packagemap.setDisplayimg(packageobj.getString("DisplayImg"));
						JSONArray emotionarray = (JSONArray) packageobj.get("EmotionList");
						List<Map<String, String>> emotionList = new ArrayList<Map<String, String>>();
						for (int j = 0; j < emotionarray.length(); j++) {
							Map<String, String> emotionmap = new HashMap<String, String>();
							JSONObject emotionobj = emotionarray.getJSONObject(j);
							// Both "key" and "string" hold the same Ename value.
							emotionmap.put("key",emotionobj.getString("Ename"));
							emotionmap.put("string",emotionobj.getString("Ename"));
							emotionmap.put("url", emotionobj.getString("Eurl"));
							emotionList.add(emotionmap);
						}
						packagemap.setEmotionList(emotionList);
						packagelist.add(packagemap);
					}
					// With flag 0 the old rows are cleared only if the reply has packages, so an
					// empty first page keeps what is shown. With flag 1 the counter advances even
					// for an empty page; the first load-more asks for page 2 and a success moves
					// the counter to 3.
					if (flag == 0) {
						if (packagelist.size() > 0) {
							face_list.clear();
						}
					} else {
						currentfacePage++;
					}
					face_list.addAll(packagelist);
					faceAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			onstopLoad(2);
		}
	}

	public class FaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return face_list.size();
		}

		@Override
		public FaceObj getItem(int position) {
			return face_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated for every call instead of reusing convertView, so bought
			// styling or click listeners from another row never carry over.
			View view = LayoutInflater.from(ShopFaceActivity.this).inflate(R.layout.shop_facepager_item, null);
			TextView face_name = (TextView) view.findViewById(R.id.face_name);
			TextView face_details = (TextView) view.findViewById(R.id.face_details);
			ImageView face_image = (ImageView) view.findViewById(R.id.face_image);
			final TextView face_gold = (TextView) view.findViewById(R.id.face_gold);
			final ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progressbar);

			final FaceObj faceItem = face_list.get(position);
			face_name.setText(faceItem.getPackagename());
			face_details.setText(faceItem.getDetails());
			// The bought style repeats the final state of the purchase animation in
			// BuyFaceNetwork.
			if (faceItem.isIsbuy()) {
				face_gold.setCompoundDrawables(null, null, null, null);
				face_gold.setGravity(Gravity.CENTER);
				face_gold.setTextColor(getResources().getColor(R.color.gray));
				face_gold.setTextSize(16);
				face_gold.setBackgroundResource(R.drawable.cycle_gray);
				face_gold.setText(getString(R.string.have_buy));
				face_gold.setPadding(0, 0, 0, 0);
			} else {
				face_gold.setText(faceItem.getGold());
				face_gold.setGravity(Gravity.CENTER_VERTICAL);
				face_gold.setBackgroundResource(R.drawable.cycle_yellow);

				face_gold.setOnClickListener(new View.OnClickListener() {

					int progress = 0;

					@Override
					public void onClick(View v) {
						// If the user's gold is below the price, an alert is shown and
						// RechargeActivity is opened with REORDER_TO_FRONT, so an existing
						// instance is brought forward instead of stacked.
						if (GagaApplication.getUser_2().getGold() < Integer.parseInt(faceItem.getGold())) {
							Util.ShowAlert(ShopFaceActivity.this, getString(R.string.notenough));
							Intent contactsintent = new Intent(ShopFaceActivity.this, RechargeActivity.class);
							contactsintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(contactsintent);
						} else {
							// Disabled once the gold check passes, so a second tap cannot start
							// another purchase while this one runs.
							face_gold.setClickable(false);
							BuyFaceNetwork buyfacenetwork = new BuyFaceNetwork(ShopFaceActivity.this, mHandler);
							// The row's views and position are handed over so the reply can update
							// this exact row.
							buyfacenetwork.submitServer(faceItem.getPackageid(), faceItem.getEnpackagename(), face_gold,progressbar, position);
						}
					}
				});
			}
			ImageLoader.getImageLoader(ShopFaceActivity.this).loaderImage(face_image, faceItem.getDisplayimg());
			// Tapping anywhere else on the row opens the details with request code 0, which
			// triggers the reload in onActivityResult.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ShopFaceActivity.this, FaceDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("package", faceItem);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			});
			return view;
		}

	}

	/**
	 * One instance is created per buy tap and holds that row's views and position until its reply
	 * arrives.
	 */
	public class BuyFaceNetwork implements INetWork {
		private Context mContext;
		private Handler mHandler;
		private int position;
		private String packagename;
		private TextView face_gold;
		private ProgressBar progressbar;

		public BuyFaceNetwork(Context mContext, Handler mHandler) {
			this.mContext = mContext;
			this.mHandler = mHandler;
		}

		public void submitServer(String packageid, String enpackagename, TextView face_gold,ProgressBar progressbar, int position) {
			packagename = enpackagename;
			this.face_gold = face_gold;
			this.position = position;
			this.progressbar=progressbar;
			String url = Common.GAGAURL + "Emotions/" + GagaApplication.getZK() + "/"
					+ GagaApplication.getUserName() + "/" + packageid + "/";
			NetWork saveLocation = new NetWork(mContext, mHandler, this);
			saveLocation.startConnection(null, url, "GET");
		}

		@Override
		public void getResult(int code, final String result) {
			if (1 == code) {
				face_gold.setClickable(false);
				// Marking the item bought makes any row rebuilt later use the bought style without
				// the animation.
				face_list.get(position).setIsbuy(true);
				SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
				String oldface = null;
				// "gagaface" holds the bought English package names joined by hyphens: an existing
				// "a" plus a purchase of "b" gives "a-b", and the first purchase stores just the
				// name.
				if(sp.contains("gagaface")){
					oldface=sp.getString("gagaface", "");
				}
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("gagaface", oldface==null?packagename:oldface+"-"+packagename);
				ed.commit();
				new GetNewFace(ShopFaceActivity.this, mHandler).GetFaceInfo(packagename);
				// Animates the download progress from 0 to 100%, then shows the "bought" state
				mHandler.postDelayed(new Runnable() {
					int progress = 0;

					@Override
					public void run() {
						// The runnable reposts itself before updating, so at 100 the
						// removeCallbacks call cancels that pending post and stops the loop. At 50
						// ms per step the animation lasts about five seconds.
						mHandler.postDelayed(this, 50);
						progressbar.setProgress(progress);
						progress++;
						if(progress==100){
							mHandler.removeCallbacks(this);
							face_gold.setText(getString(R.string.have_buy));
							face_gold.setTextSize(16);
							face_gold.setGravity(Gravity.CENTER);
							face_gold.setTextColor(getResources().getColor(R.color.gray));
							face_gold.setCompoundDrawables(null, null, null, null);
							face_gold.setBackgroundResource(R.drawable.cycle_gray);
							face_gold.setPadding(0,0,0,0);
							progressbar.setVisibility(View.GONE);
						}else if(progress<=100){
							progressbar.setVisibility(View.VISIBLE);
							face_gold.setText(progress+"%");
							face_gold.setGravity(Gravity.CENTER);
							face_gold.setTextColor(getResources().getColor(R.color.face_progress_font));
							face_gold.setPadding(10,5,0,5);
							// View.setBackground exists only from API 16, the first level above
							// ICE_CREAM_SANDWICH_MR1; older devices use setBackgroundDrawable.
							if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
								face_gold.setBackground(null);
							}else{
								face_gold.setBackgroundDrawable(null);
							}
							face_gold.setCompoundDrawables(null, null, null, null);
						}
					}
				}, 50);
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking is paired with the MobclickAgent.onPause call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
