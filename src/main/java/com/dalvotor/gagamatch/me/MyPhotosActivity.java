/*
 * Shows the user's photo album as a pull-to-refresh list in which each row holds up to three
 * photos. MyPhotoNetwork fetches pages of photo records and accumulates them in the shared static
 * list Common.photossave. On a first-page load it puts an upload placeholder entry at the front of
 * that list. extractPhotoData then regroups the whole list into rows of three for MyPhotosAdapter.
 * An image from the fixed cache file (request 101) or from a picked content URI (request 102) is
 * uploaded by UpLoadPicture, and a successful upload reloads page one. When the album viewer
 * returns result 3, the rows are rebuilt from Common.photossave without asking the server.
 */
package com.dalvotor.gagamatch.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.JsonUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseActivity;
import com.dalvotor.sys.view.XListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类功能描述：
 * 个人照片信息展示页
 */
@SuppressLint("SimpleDateFormat")
public class MyPhotosActivity extends BaseActivity implements XListView.IXListViewListener {
	
	/**
	 * Created in onCreate; used to post load-more requests and passed to every NetWork call.
	 */
	private Handler mHandler;
	private MyPhotoNetwork photoNetwork;
	/**
	 * Next page to request when loading more; it starts at 2 because initView and onRefresh always
	 * load page 1, and it grows only after a successful append.
	 */
	private int currentphotoPageIndex = 2;
	/**
	 * Matches the request code 3 that MyPhotosAdapter passes to startActivityForResult when a
	 * photo is opened.
	 */
	private static final int DELETE_PHOTO = 3;

	private XListView mList;
	private MyPhotosAdapter photoAdapter;
	/**
	 * The adapter reads this same list object, so it is always cleared and refilled in place,
	 * never replaced.
	 */
	private ArrayList<PhotoItem> photoList = new ArrayList<PhotoItem>();
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.mycenter_activity);
		mHandler = new Handler();
		initView();
	}

	private void initView(){

		// The static list still holds photos from any earlier visit; clearing it stops them from
		// showing before this visit's first response arrives.
		if(Common.photossave!=null && Common.photossave.size()>0){
			Common.photossave.clear();
		}
        LinearLayout content_lay = (LinearLayout) findViewById(R.id.content);
		content_lay.setBackgroundColor(getResources().getColor(R.color.photobg_color));
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.album));
		LinearLayout nodata_layout = (LinearLayout) findViewById(R.id.no_data);
		nodata_layout.setVisibility(View.GONE);

		ImageView left_btn = (ImageView) findViewById(R.id.left_btn);
		ImageView right_btn = (ImageView) findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mList = (XListView) findViewById(R.id.translist);
		mList.setXListViewListener(this);
		// The loading indicator stays up until the first response reaches
		// MyPhotoNetwork.getResult, which closes it.
		Util.ShowLoadWaiting(this);

		photoNetwork = new MyPhotoNetwork(mHandler);
		// Loads page 1 with 10 items; flag 0 means the result replaces the current rows.
		photoNetwork.submitServer(1, 10, 0);


		photoAdapter = new MyPhotosAdapter(this,photoList);
		mList.setAdapter(photoAdapter);
		mList.setPullLoadEnable(true);
	}

	/**
	 * Runs after every response, whether it succeeded or failed, so the pull-down and load-more
	 * indicators never stay spinning.
	 */
	private void onStopLoad() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		mList.setRefreshTime(str);
		mList.stopRefresh();
		mList.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		// Requests the next page with flag 1, which appends to the accumulated photos rather than
		// replacing them.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				//开启下一页.
				photoNetwork.submitServer(currentphotoPageIndex,10,1);
			}
		});

	}

	@Override
	public void onRefresh() {
		// Resets paging so that a later load-more asks for page 2 again after page 1 has been
		// reloaded.
		currentphotoPageIndex = 2;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
		mList.setRefreshTime(str);
		photoNetwork.submitServer(1, 10, 0);
	}

	/**
	 * Groups photos into rows of three: the row count is the size divided by 3, rounded up. For
	 * example, 7 photos give 7 / 3 + 1 = 3 rows, [0,1,2], [3,4,5] and [6], and the unused slots
	 * stay null so the adapter hides them. Rows are appended to photoList, so callers clear it
	 * first, and a null list adds nothing.
	 */
	private void extractPhotoData(List<PhotoObject> list) {
		if (list != null) {
			int graupCount = list.size() % 3 == 0 ? list.size()/3 : list.size() / 3 + 1;
			for (int i = 0; i < graupCount; i++) {
				PhotoItem item = new PhotoItem();
				if (i * 3 + 0 < list.size()) {
					item.setPhoto1(list.get(i * 3 + 0));
				}
				if (i * 3 + 1 < list.size()) {
					item.setPhoto2(list.get(i * 3 + 1));
				}
				if (i * 3 + 2 < list.size()) {
					item.setPhoto3(list.get(i * 3 + 2));
				}

				photoList.add(item);
				photoAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Re-applies the app's chosen language before any dialog text is loaded for the result.
		Util.ChangeLanguage(MyPhotosActivity.this,Util.getLanguage(MyPhotosActivity.this));
		if (requestCode == 101 && resultCode == RESULT_OK) {
			// Request 101 always reads the image from the fixed file tmp.png in the external cache
			// directory.
			File file = getExternalCacheDir();
			String tmppath = file.getPath() + "/tmp.png";
			new UpLoadPicture().submit(tmppath, mHandler, this, new INetWork() {
				@Override
				public void getResult(int resultcode, String msg) {
					if (resultcode == 1) {
						Util.ShowAlert(MyPhotosActivity.this, getString(R.string.uplaod_success));
						// Reloading page 1 is what makes the newly uploaded photo appear.
						onRefresh();
					} else {
						Util.ShowAlert(MyPhotosActivity.this, getString(R.string.uplaod_fail));
					}
				}
			});
		}else if(requestCode == 102 && resultCode == RESULT_OK) {
			String picturePath;
			Uri selectedImage = data.getData();

			// If the returned URI's path is a real file it is used directly; otherwise the
			// MediaStore DATA column is queried. The path stays null when the cursor has no row or
			// lacks that column.
			File file = new File(selectedImage.getPath());
			if(file.exists()){
				picturePath = selectedImage.getPath();

			}else{
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				picturePath = null;
				try {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (cursor.moveToFirst() && columnIndex >= 0) {
						picturePath = cursor.getString(columnIndex);
					}
				} finally {
					cursor.close();
				}
			}
			// When no file path could be found, nothing is uploaded and no message is shown.
			if (picturePath != null)
			new UpLoadPicture().submit(picturePath,mHandler,this,new INetWork() {
				@Override
				public void getResult(int resultcode, String msg) {
					if (resultcode == 1) {
						Util.ShowAlert(MyPhotosActivity.this, getString(R.string.uplaod_success));
						onRefresh();
					} else {
						Util.ShowAlert(MyPhotosActivity.this, getString(R.string.uplaod_fail));
					}
				}
			});
		}else if(requestCode==DELETE_PHOTO && resultCode==3){
			// The rows are rebuilt from whatever Common.photossave now holds; no server request is
			// made.
			photoList.clear();
			extractPhotoData(Common.photossave);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Loads one page of photos; flag 0 replaces the accumulated photos and flag 1 appends to them.
	 */
	private class MyPhotoNetwork implements INetWork {
		private Handler mHandler;
		private int flag;

		public MyPhotoNetwork(Handler handler) {
			this.mHandler = handler;
		}

		public void submitServer(int pageIndex, int pageSize, int flag) {
            this.flag = flag;
			// The request URL has the form GAGAURL/Photo/{ZK}/{user name}/{page}/{page size}.
			String url = Common.GAGAURL + "/Photo/" + GagaApplication.getZK()
					+ "/" + GagaApplication.getUserName() + "/"
					+ pageIndex + "/" + pageSize;
			// Each response restores the flag of its own request. The shared field alone would
			// hold whichever request was submitted last if a refresh and a load-more overlap.
			final int requestFlag = flag;
			new NetWork(MyPhotosActivity.this, mHandler, new INetWork() {
				@Override
				public void getResult(int resultcode, String msg) {
					MyPhotoNetwork.this.flag = requestFlag;
					MyPhotoNetwork.this.getResult(resultcode, msg);
				}
			}).startConnection(null, url, "GET");

		}

		@Override
		public void getResult(int resultcode, String msg) {
             // Closes the loading indicator on every response, not only successful ones.
             Util.CloseLoadWaiting();
			if (1 == resultcode) {
				// A successful refresh clears the rows; a successful append only advances the page
				// index, so a failed load-more retries the same page.
				if (flag==0){
					if (photoList.size()>0){
						photoList.clear();;
					}
				}else{
					currentphotoPageIndex = currentphotoPageIndex + 1;
				}
				try {
                     JSONObject obj = new JSONObject(msg);
					 // The response's "List" array is read as maps with the keys Id, DisplayUrl
					 // and PreviewUrl.
					 List<HashMap<String, String>> list = JsonUtil.getArrayList(obj.getString("List"));

					// A first-page load restarts the shared list with a placeholder entry whose
					// URLs are "uplaodImg". MyPhotosAdapter draws that entry as the upload button
					// in the first cell of the first row.
					if(flag==0) {
						Common.photossave.clear();
						PhotoObject photoObj = new PhotoObject();
						photoObj.setId("uplaodImg11");
						photoObj.setDisplayUrl("uplaodImg");
						photoObj.setPreviewUrl("uplaodImg");
						Common.photossave.add(photoObj);
					}

					for (HashMap<String, String> subString : list) {
						PhotoObject photoObj = new PhotoObject();
						photoObj.setId(subString.get("Id"));
						photoObj.setDisplayUrl(subString.get("DisplayUrl"));
						photoObj.setPreviewUrl(subString.get("PreviewUrl"));
						Common.photossave.add(photoObj);
					}
					// Rows are always rebuilt from the whole accumulated list, so the placeholder
					// stays in slot 0 and appended pages continue the grouping by three.
					photoList.clear();
					 extractPhotoData(Common.photossave);
				} catch (JSONException e) {
					// A malformed response is only logged, and onStopLoad below still runs.
					L.e("PhotoNetWork", e);
				}
			}
			onStopLoad();
		}
	}

	/**
	 * Posts one image to GAGAURL/Photo/{ZK} as JSON with "Img" and an empty "Describe"; the
	 * server's result goes straight to the caller's INetWork.
	 */
	private class UpLoadPicture {
		public void submit(String url, Handler mHandler, Context ctx,
						   INetWork inet) {
			String serverurl = Common.GAGAURL + "/Photo/" + GagaApplication.getZK();
			JSONObject obj = new JSONObject();
			// The compressed image bytes from the file at url are Base64-encoded; the DEFAULT flag
			// inserts line breaks into the encoded text.
			String img = Base64.encodeToString(Util.CompressBitmapNew(url,4,100),
					Base64.DEFAULT);
			try {
				obj.put("Img", img);
				obj.put("Describe", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new NetWork(ctx, mHandler, inet).startConnection(obj, serverurl,
					"POST");
		}
	}
}
