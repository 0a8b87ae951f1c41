/*
 * Screen for composing a short post: text with inline face tokens, at most one picture, and an
 * optional translation step before sending. onCreate wires the views through InitResource and
 * builds the face-pack tab strip. The type field decides which fields are read and how the post is
 * uploaded: 0 also reads the title, and DeleteSucess switches between the two modes. On send,
 * CreateNews first builds a NewsObj draft, then passes text and picture path to
 * TranslateMoodConnection or UploadPic, which report back through getResult; that call either
 * announces success or rebroadcasts the draft, and in every case closes the screen. A TextWatcher
 * keeps the weighted text length within 240 and drives the remaining-count label and the isStop
 * flag that blocks face insertion.
 */
package com.dalvotor.gagamatch.writemood;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.news.NewsObj;
import com.dalvotor.gagamatch.user.User;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseActivity;
import com.dalvotor.sys.view.LanguageChooseDialog_Talk;
import com.dalvotor.sys.view.LanguageChooseDialog_Talk.DialogClickCallBack;
import com.dalvotor.sys.view.LoadPicFunction;
import com.dalvotor.sys.view.LoadPicView;
import com.dalvotor.sys.view.SoftKeyboardLinearLayout;
import com.dalvotor.sys.view.SoftKeyboardLinearLayout.OnSoftKeyboardStatusListener;
import com.dalvotor.sys.view.face.FaceView;
import com.dalvotor.sys.view.face.FaceViewOnItemClickListener;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteModeActivity extends BaseActivity implements OnClickListener,LoadPicFunction,OnSoftKeyboardStatusListener,FaceViewOnItemClickListener,
		TextWatcher, INetWork,DeleteSucessCallBack

{
	ImageView back;
	LoadPicView loadPic;
	EditText content_edittext;
	EditText title_edittext;
	LinearLayout face_content;
	LinearLayout bottom_face;
	RelativeLayout chat_foot;
	ImageView face_imagebutton;
	ImageView translate_imagebutton;
	TextView title;
	/**
	 * Post mode: 1 ignores the title and opens with the keyboard, 0 also reads title_edittext and
	 * opens the picture popup; also selects the upload mode and the translation table name.
	 */
	int type;
	Button chat_submit;
	FaceView face_view;
	DeleteSucessCallBack callBack=null;
	View currentView;
	LanguageChooseDialog_Talk dialog;
	SoftKeyboardLinearLayout mRoot;
	Handler mHandler;

	int selectionStart;
	int selectionEnd;
	/**
	 * Last text seen by beforeTextChanged; the length limit in afterTextChanged works on the
	 * Editable instead.
	 */
	CharSequence temp;
	TextView text_count_textview;

	/**
	 * Set only after the server accepts the translation request in DialogClick; CreateNews then
	 * takes the TranslateMoodConnection path instead of UploadPic.
	 */
	boolean isTranslate;
	/**
	 * Single attached picture; null means none, and CreateNews turns it into a list of at most one
	 * entry.
	 */
	String picPath = null;
	/**
	 * Limit in weighted characters, where each bracketed face token counts as one (see getLength).
	 */
	int MAX_TEXT = 240;
	private TextView textview_send = null;
	private ImageView choose_pic = null;
	/**
	 * True once no characters remain; OnItemClicked then refuses to append more faces.
	 */
	private boolean isStop = false;

	PicPopuWindow picWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.write_mode_activity);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		mHandler = new Handler();
		// Always starts in mode 1; DeleteSucess can change the mode later.
		InitResource(1);
		InitBottomFace();
	}

	private void InitResource(int type)
	{
		this.type = type;
		dialog = new LanguageChooseDialog_Talk(this, R.style.myDialog);
		dialog.setClickListener(new DialogClick());
		mRoot = (SoftKeyboardLinearLayout) findViewById(R.id.root);
		mRoot.setOnSoftKeyboardListener(this);
		title = (TextView) findViewById(R.id.title);
		text_count_textview = (TextView) findViewById(R.id.text_count_textview);
		textview_send = (TextView) findViewById(R.id.send);
		textview_send.setOnClickListener(this);
		textview_send.setVisibility(View.VISIBLE);
		choose_pic = (ImageView) findViewById(R.id.choose_pic);
		choose_pic.setOnClickListener(this);
		title_edittext = (EditText) findViewById(R.id.title_edittext);
		bottom_face = (LinearLayout) findViewById(R.id.bottom_face);
		face_imagebutton = (ImageView) findViewById(R.id.face_imagebutton);
		face_imagebutton.setOnClickListener(this);
		translate_imagebutton = (ImageView) findViewById(R.id.translate_imagebutton);
		translate_imagebutton.setOnClickListener(this);
		face_view = (FaceView) findViewById(R.id.face_view);
		face_view.addOnItemClickListener(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		loadPic = (LoadPicView) findViewById(R.id.load_pic);
		loadPic.SetLoadPicFunction(this);
		content_edittext = (EditText) findViewById(R.id.content_edittext);
		content_edittext.addTextChangedListener(this);
		callBack = this;
		face_content = (LinearLayout) findViewById(R.id.face_content);
		chat_foot = (RelativeLayout) findViewById(R.id.chat_foot);
		chat_submit = (Button) findViewById(R.id.chat_submit);
		// Mode 1 focuses on typing and remembers loadPic as the current view; mode 0 hides the
		// face bar and opens the picture popup straight away.
		if (type == 1)
		{
			title.setText(R.string.news_write);
			ShowKeyboard();
			currentView = loadPic;
		} else
			if (type == 0)
			{
				title.setText(R.string.news_write);
				HideKeyboard();
				bottom_face.setVisibility(View.GONE);
				LoadImage(loadPic);
			}
		text_count_textview = (TextView) findViewById(R.id.text_count_textview);
		// Counter starts at the full 240 because the content box starts empty.
		text_count_textview.setText(String.valueOf(MAX_TEXT));
	}

	@Override
	public void onClick(View v)
	{
		if (v.equals(back))
		{
			finish();
		} else
			if (v.equals(face_imagebutton))
			{

				// Toggles between the face panel and the soft keyboard so that only one of them
				// covers the bottom of the screen.
				if (face_view.getVisibility() == View.VISIBLE)
				{
					face_view.setVisibility(View.GONE);
					face_imagebutton
							.setImageResource(R.drawable.mood_send_express);
					chat_foot.setVisibility(View.GONE);
					ShowKeyboard();
				} else
				{
					// The keyboard is hidden first and the panel shown 200 ms later, in a fresh
					// Handler on the main thread, once the hide has been requested.
					HideKeyboard();
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							face_imagebutton
									.setImageResource(R.drawable.mood_keyboard);
							bottom_face.setVisibility(View.VISIBLE);
							face_view.setVisibility(View.VISIBLE);
						}
					}, 200L);
				}
			} else
				if (v.equals(textview_send))
				{
					// Sending needs either non-blank text or a picture; a blank text with a
					// picture goes through as an empty string.
					if (StringUtil.isBlank(content_edittext.getText()
							.toString())
							&& StringUtil.isEmpty(picPath))
					{
						Util.ShowAlert(WriteModeActivity.this,
								R.string.content_notnull);
					} else
					{
						CreateNews(isTranslate);
					}
				} else
					if (v.equals(translate_imagebutton))
					{
						if (dialog != null)
						{
							dialog.show();
						}
					} else
						if (v.equals(choose_pic))
						{
							if (picWindow == null)
							{
								picWindow = new PicPopuWindow(this);
							}
							picWindow.show();
						}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	public void CreateNews(boolean translate)
	{
		// Title stays null in mode 1, so only mode 0 sends one.
		String title = null;
		if (type == 0)
		{
			title = title_edittext.getText().toString();
		}
		String text = StringUtil.isBlank(content_edittext.getText().toString()) ? ""
				: content_edittext.getText().toString();
		List<String> list = new ArrayList<String>();
		if (picPath != null)
		{
			list.add(picPath);
		}
		// The draft is built before the upload starts so getResult can broadcast it if the upload
		// does not succeed.
		createNewDraft(title, text, list);
		if (translate)
		{
			// Translation type is the user's own language code followed by the target picked in
			// the language dialog.
			String translateType = Util.getTransLanguage(WriteModeActivity.this)
					+ dialog.getTransType();
			TranslateMoodConnection conn = new TranslateMoodConnection(
					WriteModeActivity.this, mHandler, type, title, text,
					translateType, list, this);
			conn.StartUpload();

		} else
		{
			// Only the plain upload shows the waiting dialog; getResult closes it for both paths.
			Util.ShowWaiting(WriteModeActivity.this);
			if (type == 0)
			{
				UploadPic pic = new UploadPic(WriteModeActivity.this, mHandler,
						title, text, list, this, 0, textview_send);
				pic.StartUpload();
			} else
				if (type == 1)
				{
					UploadPic pic = new UploadPic(WriteModeActivity.this, mHandler,
							title, text, list, this, 1, textview_send);
					pic.StartUpload();
				}
		}
	}

	private NewsObj newsObj;

	/**
	 * Builds a local NewsObj that mirrors the pending post with empty ids, no likes and no
	 * replies, stamped with the current user's name, avatar and time; only the first picture
	 * becomes the news URL.
	 */
	private void createNewDraft(String title, String text, List<String> list)
	{
		User user = GagaApplication.getUser_2();
		newsObj = new NewsObj();
		newsObj.setId("");
		newsObj.setNewsId("");
		newsObj.setType("1");
		ArrayList<User> zanUserList = new ArrayList<User>();
		newsObj.setZanUser(zanUserList);
		newsObj.setPortraitName(user.getUserName());
		newsObj.setPortraitUrl(user.getHeaderUrl());
		newsObj.setNewsContent(text);
		newsObj.setTransContent("");
		if (list != null && list.size() > 0)
		{
			newsObj.setNewsUrl(list.get(0));
			for (int i = 0; (list.size() > 0) && (i < list.size()); i++)
			{
				Log.e("createnew draft", "newurl " + i + " is" + list.get(i));
			}
		}
		newsObj.setNewtype("3");
		newsObj.setUpdateTime(Util.GetTime());
		ArrayList<HashMap<String, String>> reply = new ArrayList<HashMap<String, String>>();
		newsObj.setReply(reply);
	}

	public void ShowKeyboard()
	{

		face_imagebutton.setImageResource(R.drawable.mood_send_express);
		// Acts only on whichever of the two edit boxes has focus; with neither focused only the
		// icon is reset.
		if (getCurrentFocus() == content_edittext)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(content_edittext, 0);
		} else
			if (getCurrentFocus() == title_edittext)
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(title_edittext, 0);
			}
	}

	/**
	 * Same focus rule as ShowKeyboard; with neither box focused nothing is hidden.
	 */
	public void HideKeyboard()
	{
		if (getCurrentFocus() == content_edittext)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(content_edittext.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} else
			if (getCurrentFocus() == title_edittext)
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(title_edittext.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
	}

	/**
	 * Callback from LoadPicView, also called directly in mode 0; opens the picture-detail popup
	 * for the current picPath, which may still be null.
	 */
	@Override
	public void LoadImage(View view)
	{
		currentView = view;
		LoadImageDetail(picPath);
	}

	public void LoadImageDetail(String picPath)
	{
		MoodPopWindow.getInstance(WriteModeActivity.this,
				R.layout.picdetail_popup_window, picPath);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = true;
		// Back is consumed here (returns true): the picture view's edit state is cleared before
		// the screen closes, and other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			loadPic.ClearEdit();
			finish();
		} else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Reapplies the stored app language before handling any returned result.
		Util.ChangeLanguage(this, Util.getLanguage(this));
		// Request 101 is the camera: the shot is expected at tmp.png in the external cache, is
		// decoded at half width and height (inSampleSize 2, so 4000×3000 becomes 2000×1500),
		// turned upright by its recorded rotation and written back over the same file.
		if (requestCode == 101 && resultCode == RESULT_OK)
		{
			String tmpPath = getExternalCacheDir().getPath() + "/tmp.png";
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 2;
			Bitmap bitmap = BitmapFactory.decodeFile(tmpPath, opts);
			int degree = Util.readPictureDegree(tmpPath);
			bitmap = Util.rotaingImageView(degree, bitmap);
			Util.bitmapSaveSdcard(tmpPath, bitmap);
			SetImage(tmpPath);
		} else
			if (requestCode == 102 && resultCode == RESULT_OK && data != null)
			{
				Uri selectedImage = data.getData();
				String selectedImagePath = null;
				if (new File(selectedImage.getPath()).exists())
				{
					selectedImagePath = selectedImage.getPath();
					SetImage(selectedImagePath);
				} else
				{
					String[] filePathColumn =
					{ MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					if (cursor != null)
					{
						try
						{
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							// Nothing is attached when the row or the column is missing; the
							// cursor is closed in every case.
							if (cursor.moveToFirst() && columnIndex >= 0)
							{
								String picturePath = cursor.getString(columnIndex);
								SetImage(picturePath);
							}
						} finally
						{
							cursor.close();
						}
					}
				}
			}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Empty paths are ignored, so a failed lookup leaves any earlier picture in place.
	 */
	public void SetImage(String path)
	{

		if (StringUtil.isEmpty(path) == false)
		{
			picPath = path;
			loadPic.setVisibility(View.VISIBLE);
			loadPic.UpdateImageButton(loadPic, path);
		}
	}

	/**
	 * Keyboard appearing closes the face panel so the two never show together.
	 */
	@Override
	public void onShown()
	{
		if (face_view.getVisibility() == View.VISIBLE)
		{
			face_view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onHidden()
	{
	}

	@Override
	public void OnItemClicked(String value)
	{
		// The face view reports the literal "Delete" for its delete key, which removes the
		// trailing face from the content box.
		if (value.equals("Delete"))
		{
			Util.RemoveEndFace(content_edittext);
		} else
		{
			if (!isStop)
			{
				content_edittext.append(value);
			}
		}
	}

	/**
	 * Caps the weighted length and updates the counter; setText here re-enters this watcher, and
	 * the second pass finds the text within the limit.
	 */
	@Override
	public void afterTextChanged(Editable eidtable)
	{
		selectionStart = content_edittext.getSelectionStart();
		selectionEnd = content_edittext.getSelectionEnd();
		int length = getLength(eidtable.toString());
		if (length > MAX_TEXT)
		{
			length = getLength(eidtable.toString());
			// Overshoot of more than 5 (for example a paste giving weight 250) truncates to the
			// first 240 raw characters and disables long-press on the box.
			if (length > MAX_TEXT + 5)
			{
				content_edittext.setLongClickable(false);
				content_edittext.setText(eidtable.toString().substring(0,
						MAX_TEXT));
				content_edittext.setSelection(MAX_TEXT);
			} else
			{
				// Overshoot of 1 to 5 (for example typing to weight 243) removes the character
				// just before the cursor.
				eidtable.delete(selectionStart - 1, selectionEnd);
				content_edittext.setText(eidtable);
				content_edittext.setSelection(eidtable.length());
			}
		} else
		{
			length = getLength(eidtable.toString());
			if (length > MAX_TEXT + 5)
			{
				content_edittext.setLongClickable(false);
				content_edittext.setText(eidtable.toString().substring(0,
						MAX_TEXT));
				content_edittext.setSelection(MAX_TEXT);
			}else{
				content_edittext.setLongClickable(true);
			}
		}
		length = getLength(content_edittext.getText().toString());
		// Remaining count is clamped at 0; for example weight 240 gives 0 and sets isStop, weight
		// 200 shows 40.
		int result = MAX_TEXT - length;
		if (result < 0)
		{
			result = 0;
		}
		if (result <= 0)
		{
			isStop = true;
			text_count_textview.setText(String.valueOf(0));
		} else
		{
			isStop = false;
			text_count_textview.setText(String.valueOf(result));
		}
	}

	/**
	 * Counts each bracketed token such as "[smile]" as one character: "hi[smile]" has 9 chars, the
	 * 7-char token removes 6, giving 3.
	 */
	public int getLength(String text)
	{
		Pattern sinaPatten = Pattern.compile("\\[[^\\]]+\\]",
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = sinaPatten.matcher(text);
		int countlength = text.length();
		while (matcher.find())
		{
			String key = matcher.group();
			countlength -= key.length() - 1;
		}
		return countlength;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
		temp = s;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	/**
	 * Shared callback for both upload paths: code 1 clears the draft and tells listeners to
	 * refresh the news list; code 11 rebroadcasts the draft and warns about balance; any other
	 * code rebroadcasts the draft if one exists. The screen closes in every case.
	 */
	@Override
	public void getResult(int code, String result)
	{
		Util.CloseWaiting();
		if (code == 1)
		{
			newsObj = null;
			Util.CloseWaiting();
			Util.ShowAlert(WriteModeActivity.this, R.string.operate_success);
			sendBroadcast(new Intent("com.intent.UpdateNews"));
		} else
			if (code == 11)
			{
				Intent newMessageIntent = new Intent();
				newMessageIntent.setAction("android.intent.action.draftNew");
				Bundle bundle = new Bundle();
				bundle.putSerializable("draft", newsObj);
				newMessageIntent.putExtras(bundle);
				sendBroadcast(newMessageIntent);
				Util.ShowAlert(WriteModeActivity.this,
						getString(R.string.money_not_enough));
			} else
			{
				if (newsObj != null)
				{
					Intent newMessageIntent = new Intent();
					newMessageIntent.setAction("android.intent.action.draftNew");
					Bundle bundle = new Bundle();
					bundle.putSerializable("draft", newsObj);
					newMessageIntent.putExtras(bundle);
					sendBroadcast(newMessageIntent);
				}
			}
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Builds the tab strip over the face panel: tab 0 is the built-in smile set, then one tab per
	 * zip under the face folder that the current user has downloaded.
	 */
	private void InitBottomFace()
	{
		File faceroot = new File(Common.ROOT + "/face");
		FileFilter fileFilter = new FileFilter()
		{
			public boolean accept(File pathname)
			{
				if (pathname.getName().endsWith(".zip"))
				{
					String pathstart = pathname.getName().replace(".zip", "");
					if (Util.isUserDownload(GagaApplication.getUserName(),
							pathstart))
					{
						return true;
					}
				}
				return false;
			}
		};
		File[] functions = faceroot.listFiles(fileFilter);
		// An empty listing is treated like a missing folder, so both fall through to the single
		// built-in tab.
		if (functions != null && functions.length == 0)
			functions = null;
		if (functions != null)
		{
			// The loop runs one step past the pack count because tab i shows pack i-1; with 2
			// packs it builds tabs 0, 1 and 2.
			for (int i = 0; i < functions.length + 1; i++)
			{
				LinearLayout container = new LinearLayout(this);
				container.setLayoutParams(new LayoutParams(
						Util.dip2px(this, 50), Util.dip2px(this, 42)));
				container.setGravity(Gravity.CENTER);
				ImageView faceBtn = new ImageView(this);
				faceBtn.setScaleType(ScaleType.CENTER_CROP);
				if (i != 0)
				{
					faceBtn.setLayoutParams(new LayoutParams(Util.dip2px(this,
							28), Util.dip2px(this, 28)));
					String name = functions[i - 1].getName().replace(".zip", "");
					// A pack's tab icon is the first file whose name starts with "image" inside
					// that pack's image folder; without one the tab has no icon.
					File image = new File(Common.ROOT + "/face/" + name
							+ "/image");
					image.isDirectory();
					File[] headfile = image.listFiles(new FileFilter()
					{

						@Override
						public boolean accept(File file)
						{
							if (file.getName().startsWith("image"))
							{
								return true;
							}
							return false;
						}
					});
					if (headfile != null && headfile.length == 0)
						headfile = null;
					if (headfile != null)
					{
						Bitmap bmp = BitmapFactory.decodeFile(headfile[0]
								.getAbsolutePath());
						faceBtn.setImageBitmap(bmp);
					}
				} else
				{
					faceBtn.setLayoutParams(new LayoutParams(Util.dip2px(this,
							23), Util.dip2px(this, 23)));
					faceBtn.setBackgroundResource(R.drawable.smile_face);
				}
				container.addView(faceBtn);
				face_content.addView(container);
				// Copied into a final local so each tab's click handler switches the face view to
				// its own index.
				final int position = i;
				faceBtn.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View view)
					{
						face_view.setIndex(position);
					}
				});
			}
		} else
		{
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
			faceBtn.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					face_view.setIndex(0);
				}
			});
		}
	}

	/**
	 * Receives the chosen translation type after the server accepts a translation request.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					String transType = (String) msg.obj;
					break;
			}
		}
	};


	/**
	 * Runs after a language is picked: blank text only shows an alert, otherwise the translation
	 * request runs on a background thread and its JSON "Code" decides the outcome (1 arms
	 * isTranslate, 11 reports low balance).
	 */
	private class DialogClick implements DialogClickCallBack
	{

		@Override
		public void callback()
		{
			final String text = content_edittext.getText().toString();
			if (!StringUtil.isBlank(text))
			{
				new Thread()
				{
					@Override
					public void run()
					{
						String result = waitTranslate(text);
						try
						{
							JSONObject resobj = new JSONObject(result);
							if (resobj.getInt("Code") == 1)
							{
								isTranslate = true;
								String transType = dialog.getTransType();
								Message msg = Message.obtain();
								msg.obj = transType;
								handler.sendMessage(msg);
							} else
						if (resobj.getInt("Code") == 11)
						{
							Util.ShowAlert(WriteModeActivity.this,
							WriteModeActivity.this.getString(R.string.money_not_enough));
						}
					} catch (JSONException e)
					{
					}
				};
			}.start();
		}else
			{
				Util.ShowAlert(WriteModeActivity.this,
						R.string.content_notnull);
			}
		}
	}

	/**
	 * Blocking PUT of the content to the translation endpoint with a fresh UUID as id; the table
	 * and file name follow the mode (0 gives dailyrecord, otherwise Mood). Called from the
	 * background thread in DialogClick.
	 */
	private String waitTranslate(String text)
	{
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("Id", Util.getUUID());
			obj.put("ItemId", "");
			obj.put("Content", text);
			obj.put("TransType", "");
			if (type == 0)
			{
				obj.put("TableName", "dailyrecord");
				obj.put("Filename", "dailyrecord");
			} else
			{
				obj.put("TableName", "Mood");
				obj.put("Filename", "Mood");
			}
			obj.put("TargetMember", GagaApplication.getUserName());
		} catch (JSONException e)
		{
		}
		String url = Common.GAGAURL + "/translation/"
				+ GagaApplication.getZK();
		String result = NetWork.OnThreadConn(obj, url, "PUT");
		return result;
	}

	/**
	 * Reports resume and pause to the Umeng analytics agent so session time is counted.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(WriteModeActivity.this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(WriteModeActivity.this);
	}

	/**
	 * Called after a picture is deleted: flag 1 drops the picture and switches to mode 1, any
	 * other flag switches to mode 0, which also sends the title.
	 */
	@Override
	public void DeleteSucess(int flag)
	{
        if(flag == 1){
        	type = 1;
        	loadPic.setVisibility(View.GONE);
        	picPath=null;
        }else{
        	type = 0;
        }
		
	}

}
