/*
 * Runs a full-window comment input screen with a text field, an emoji panel and a submit button.
 * InitResource copies the Type, Pid and InfoId extras into currentItem and wires the views.
 * InitBottomFace then builds the emoji tab strip: a default smiley tab, plus one tab for each face
 * package zip the user has downloaded. face_function switches between the soft keyboard and the
 * emoji panel, with keyBoard recording which is active. Submit hands the trimmed text back to the
 * caller and closes. StartConnection and getResult post a comment built from currentItem and close
 * after a success alert.
 */
package com.dalvotor.gagamatch.news;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseActivity;
import com.dalvotor.sys.view.SoftKeyboardLinearLayout;
import com.dalvotor.sys.view.SoftKeyboardLinearLayout.OnSoftKeyboardStatusListener;
import com.dalvotor.sys.view.face.FaceView;
import com.dalvotor.sys.view.face.FaceViewOnItemClickListener;

import java.io.File;
import java.io.FileFilter;

import org.json.JSONException;
import org.json.JSONObject;

public class InputActivity extends BaseActivity implements OnClickListener,
		FaceViewOnItemClickListener, INetWork, OnSoftKeyboardStatusListener {

	private Button face_function, submit, translate;
	private EditText edit;
	private FaceView face_line;
	private SoftKeyboardLinearLayout root;
	private Handler mHandler;
	/**
	 * True while in keyboard mode and false while the emoji panel is shown. It is flipped on each
	 * face_function click.
	 */
	private boolean keyBoard = true;
	private LinearLayout face_content;
	/**
	 * Holds the target fields from the intent extras. StartConnection adds Content and Id before
	 * posting.
	 */
	private JSONObject currentItem;
	/**
	 * Dismissed in getResult when non-null.
	 */
	private ProgressDialog dialog;
	private RelativeLayout chat_foot;
	Button chat_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.input_activity);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, // 悬浮模式合适的宽和高
				LayoutParams.MATCH_PARENT);

		mHandler = new Handler();

		InitResource();
		// Must follow InitResource, which assigns face_content.
		InitBottomFace(face_content);
	}

	private void InitResource() {
		currentItem = new JSONObject();
		// A missing extra gives null. Putting a null value into a JSONObject removes the key, so
		// that field is simply absent.
		String type = getIntent().getStringExtra("Type");
		String pid = getIntent().getStringExtra("Pid");
		String infoid = getIntent().getStringExtra("InfoId");
		try {
			currentItem.put("Type", type);
			currentItem.put("Pid", pid);
			currentItem.put("InfoId", infoid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		root = (SoftKeyboardLinearLayout) findViewById(R.id.root);
		edit = (EditText) findViewById(R.id.edit);
		// When a reply target name is passed, the hint reads "@" plus that name.
		if(!StringUtil.isEmpty(getIntent().getStringExtra("replyName"))){
			edit.setHint("@" + getIntent().getStringExtra("replyName"));
		}
		face_function = (Button) findViewById(R.id.face_function);
		translate = (Button) findViewById(R.id.translate);
		submit = (Button) findViewById(R.id.submit);
		face_line = (FaceView) findViewById(R.id.face_line);
		root.setOnClickListener(this);
		root.setOnSoftKeyboardListener(this);
		face_function.setOnClickListener(this);
		translate.setOnClickListener(this);
		submit.setOnClickListener(this);
		face_line.addOnItemClickListener(this);
		face_content = (LinearLayout) findViewById(R.id.face_content);
		chat_foot = (RelativeLayout) findViewById(R.id.chat_foot);
		chat_submit = (Button) findViewById(R.id.chat_submit);
		Button foot_expressions_store = (Button) findViewById(R.id.foot_expressions_store);
		foot_expressions_store.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(InputActivity.this,
						MenuActivity.class);
				// Opens the menu screen with chat set to "1" and closes this input screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.putExtra("chat", "1");
				InputActivity.this.startActivity(intent);
				InputActivity.this.finish();
			}
		});
	}

	private void InitBottomFace(LinearLayout face_content) {
		// listFiles returns null when the folder does not exist. The filter keeps only .zip files
		// whose base name Util.isUserDownload reports as downloaded by the current user.
		File faceroot = new File(Common.ROOT + "/face");
		File[] functions = faceroot.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.getName().endsWith(".zip")) {
					String pathstart = pathname.getName().replace(".zip", "");
					if (Util.isUserDownload(GagaApplication.getUserName(),
							pathstart)) {
						return true;
					}
				}
				return false;
			}
		});
		// An empty result is turned into null, so the single null check below picks the fallback
		// branch.
		if (functions != null && functions.length == 0) {
			functions = null;
		}
		if (functions != null) {
			// Runs length + 1 times. Index 0 is the default smiley, and index i ≥ 1 maps to
			// functions[i - 1]. For example, two zips give three tabs, which pass 0, 1 and 2 to
			// setIndex.
			for (int i = 0; i < functions.length + 1; i++) {
				LinearLayout container = new LinearLayout(this);
				container.setLayoutParams(new LayoutParams(Util
						.dip2px(this, 50), Util.dip2px(this, 42)));
				container.setGravity(Gravity.CENTER);

				ImageView faceBtn = new ImageView(this);
				faceBtn.setScaleType(ScaleType.CENTER_CROP);
				if (i != 0) {
					faceBtn.setLayoutParams(new LayoutParams(Util.dip2px(this,
							28), Util.dip2px(this, 28)));
					// For example, "cats.zip" takes its icon from ROOT/face/cats/image, using the
					// first file whose name starts with "image". Which file comes first depends on
					// the unspecified order of listFiles.
					String name = functions[i - 1].getName().replace(".zip", "");
					File image = new File(Common.ROOT + "/face/" + name
							+ "/image");
					image.isDirectory();
					File[] headfile = image.listFiles(new FileFilter() {
						@Override
						public boolean accept(File file) {
							return file.getName().startsWith("image");
						}
					});
					if (headfile != null && headfile.length == 0) {
						headfile = null;
					}
					// With no matching image file, the tab button is left without an icon.
					if (headfile != null) {
						Bitmap bmp = BitmapFactory
								.decodeFile(headfile[0].getAbsolutePath());
						faceBtn.setImageBitmap(bmp);
					}
				} else {
					faceBtn.setLayoutParams(new LayoutParams(Util.dip2px(this,
							23), Util.dip2px(this, 23)));
					faceBtn.setBackgroundResource(R.drawable.smile_face);
				}
				container.addView(faceBtn);
				face_content.addView(container);
				// A final copy of i, so each listener keeps its own tab index.
				final int position = i;
				faceBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						face_line.setIndex(position);
					}
				});
			}
		} else {
			// No downloaded packages: only the default smiley tab is built, and it selects index
			// 0.
			LinearLayout container = new LinearLayout(this);
			container.setLayoutParams(new LayoutParams(Util.dip2px(this, 50),
					Util.dip2px(this, 42)));
			container.setGravity(Gravity.CENTER);
			ImageView faceBtn = new ImageView(this);
			faceBtn.setScaleType(ScaleType.CENTER_CROP);
			faceBtn.setLayoutParams(new LayoutParams(Util.dip2px(this, 23),
					Util.dip2px(this, 23)));
			faceBtn.setBackgroundResource(R.drawable.smile_face);
			container.addView(faceBtn);
			face_content.addView(container);
			faceBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					face_line.setIndex(0);
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		// Tapping the root area closes the screen without setting a result.
		if (view.equals(root)) {
			finish();
		} else if (view.equals(face_function)) {
			// Switching to the emoji panel hides the keyboard first. The panel, the foot bar and
			// the keyboard icon appear 200 ms later.
			if (keyBoard) {
				keyBoard = false;
				HideKeyboard();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						face_line.setVisibility(View.VISIBLE);
						chat_foot.setVisibility(View.VISIBLE);
						face_function
								.setBackgroundResource(R.drawable.small_keyboard);
					}
				}, 200);
			} else {
				// Switching back hides the panel and foot bar, restores the smile icon and shows
				// the keyboard.
				keyBoard = true;
				face_line.setVisibility(View.GONE);
				chat_foot.setVisibility(View.GONE);
				face_function.setBackgroundResource(R.drawable.face_smile);
				ShowKeyboard();
			}
		} else if (view.equals(translate)) {

		} else if (view.equals(submit)) {
			SubmitText();
		}
	}

	private void SubmitText() {
		// The text is trimmed and returned under "comment" with RESULT_OK. Empty text is returned
		// as an empty string.
		String result = edit.getText().toString().trim();
		Intent i = new Intent();
		i.putExtra("comment", result);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Content and a fresh UUID Id are written into the shared currentItem. Calling this again
	 * overwrites both keys.
	 */
	public void StartConnection(String result) {
		String url = Common.GAGAURL + "/comment/" + GagaApplication.getZK();
		try {
			currentItem.put("Content", result);
			currentItem.put("Id", Util.getUUID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NetWork connection = new NetWork(this, mHandler, this);
		connection.startConnection(currentItem, url, "POST");
	}

	@Override
	public void getResult(int code, String result) {
		try {
			// The outcome comes from the Code field of the response body. Both branches finish. A
			// body that is not valid JSON skips finish but still dismisses the dialog.
			JSONObject object = new JSONObject(result);
			int resultCode = object.getInt("Code");
			if (resultCode == 1) {
				String name = this.getResources().getString(
						R.string.success);
				Util.ShowAlert(this, name);
				finish();
			} else {
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		final int hardKeyboardHidden = newConfig.hardKeyboardHidden;

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void OnItemClicked(String value) {
		// The value "Delete" removes the trailing face through Util.RemoveEndFace. Any other value
		// is appended to the end of the text.
		if (value.equals("Delete")) {
			Util.RemoveEndFace(edit);
		} else {
			edit.append(value);
		}
	}

	public void ShowKeyboard() {
		// 显示输入法
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit, 0);
	}

	public void HideKeyboard() {
		// 隐藏输入法
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 2);
	}

	@Override
	public void onShown() {
		// When the soft keyboard appears, the emoji panel and foot bar are hidden so both are not
		// shown at once.
		if (face_line.getVisibility() != View.GONE) {
			face_line.setVisibility(View.GONE);
			chat_foot.setVisibility(View.GONE);
		}
	}

	@Override
	public void onHidden() {

	}
	
	/**
	 * Starts the analytics session for this screen. It is paired with onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// umeng统计分析
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// umeng统计分析
		MobclickAgent.onPause(this);
	}
}
