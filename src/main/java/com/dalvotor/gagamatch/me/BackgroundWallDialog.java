/*
 * Bottom dialog for choosing a profile background. While shown it dims the owning activity's
 * window and lists three thumbnails in a horizontal strip. Tapping a thumbnail shows the matching
 * larger image in the given tophead view, sends the choice to the server with a PUT, and
 * dismisses. The text button dismisses and calls the DialogClickListener set through
 * setOnButtonListener instead. dismiss restores the activity window to full opacity.
 */
package com.dalvotor.gagamatch.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundWallDialog extends Dialog implements View.OnClickListener {
	private Activity mContext;
	private DialogClickListener mListener;
	/**
	 * View that shows the large version of the chosen background; only the three-argument
	 * constructor sets it.
	 */
	ImageView tophead;

	public BackgroundWallDialog(Activity context) {
		super(context);
		this.mContext = context;
	}

	public BackgroundWallDialog(Activity context, int theme, ImageView tophead) {
		super(context, theme);
		this.mContext = context;
		this.tophead = tophead;
	}

	/**
	 * Parallel arrays: thumbnail ids[i] goes with the larger image mid[i], and the thumbnail views
	 * get ids 100 + i, which onClick maps back.
	 */
	int[] ids = new int[] { R.drawable.sbg1, R.drawable.sbg2, R.drawable.sbg3 };
	int[] mid = new int[] { R.drawable.mbg1, R.drawable.mbg2, R.drawable.mbg3 };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backgroundwalldialog);
		// 设置dialog显示透明度
		WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
		// Alpha is set on the activity's window, not the dialog's, so the screen behind fades to
		// half; dismiss sets it back to 1.
		params.alpha = 0.5f;
		mContext.getWindow().setAttributes(params);
		Window window = this.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.bottomDialog); // 添加动画
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Each thumbnail is a square one third of the screen width minus 26 px; a 1080 px wide
		// screen gives 360 - 26 = 334 px.
		int screenWidth = dm.widthPixels / 3;

		screenWidth = screenWidth - 26;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, screenWidth);

		lp.setMargins(0, 20, 20, 20);
		// 相对于父容器
		LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		hlp.setMargins(18, 0, 0, 0);
		HorizontalScrollView horizon_listview = (HorizontalScrollView) findViewById(R.id.horizon_listview);// 水平的滚轴
		horizon_listview.setLayoutParams(hlp);

		LinearLayout modify_imgs = (LinearLayout) horizon_listview.findViewById(R.id.modify_imgs);

		for (int i = 0; i < ids.length; i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(lp);
			// Ids 100, 101 and 102 tell the thumbnails apart in onClick; they are set in code
			// because these views are created here, not in the layout.
			imageView.setId(i + 100);
			imageView.setBackgroundResource(ids[i]);
			modify_imgs.addView(imageView);
			imageView.setOnClickListener(this);
		}

		TextView ok_btn = (TextView) findViewById(R.id.ok);
		ok_btn.setText(mContext.getString(R.string.user_defined));
		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if (mListener == null) {
					L.e("ComfirmDialog", "没有设置点击事件");
				} else {
					mListener.identify();
				}

			}
		});
	}

	/**
	 * Overridden so both the text button and a thumbnail tap undo the dimming applied in onCreate.
	 */
	public void dismiss() {
		super.dismiss();

		WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
		params.alpha = 1f;
		mContext.getWindow().setAttributes(params);
	}

	public void setOnButtonListener(DialogClickListener listener) {
		this.mListener = listener;
	}

	/**
	 * 用户点击确定按钮监听事件
	 * 
	 */
	public interface DialogClickListener {
		/**
		 * 点击确定按钮
		 */
		public void identify();
	}

	/**
	 * 提交服务器
	 */
	public void updateBgwall(JSONObject obj, Handler mHandler, Context mContext, INetWork iNetWork) {
		// PUT with the JSON body to GAGAURL/member/{zk}/4; the reply is passed to iNetWork through
		// the given handler.
		String url = Common.GAGAURL + "/member/" + GagaApplication.getZK() + "/4";
		new NetWork(mContext, mHandler, iNetWork).startConnection(obj, url, "PUT");
	}

	@Override
	public void onClick(View v) {
		final JSONObject jsonObject = new JSONObject();
		// Thumbnail ids 100 to 102 map to the keys img_100 to img_102 and the images mid[0] to
		// mid[2]; the preview changes before the server answers.
		switch (v.getId()) {
		case 100:
			try {
				jsonObject.put("content", "img_100");
				tophead.setImageResource(mid[0]);
			} catch (JSONException e) {
			}
			break;
		case 101:
			try {
				jsonObject.put("content", "img_101");
				tophead.setImageResource(mid[1]);
			} catch (JSONException e) {
			}
			break;
		case 102:
			try {
				jsonObject.put("content", "img_102");
				tophead.setImageResource(mid[2]);
			} catch (JSONException e) {
			}
			break;
		}

		Handler mHandler = new Handler();
		updateBgwall(jsonObject, mHandler, mContext, new INetWork() {
			@Override 
			public void getResult(int flag, String result) {
				if (1 == flag) {
					// 获取到更新成功的state信息
					try {
						// The stored user's background is updated only when flag is 1, with the
						// same key that was sent, e.g. "img_101".
						GagaApplication.getUser_2().setBgUrl(jsonObject.getString("content"));
					} catch (JSONException e) {
					}
				}
			}
		});

		// Dismisses right after sending, so the reply is handled once the dialog is gone.
		this.dismiss();
	}
}
