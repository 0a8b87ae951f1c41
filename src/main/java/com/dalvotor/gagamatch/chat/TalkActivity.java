/*
 * Runs a one-to-one chat screen for the partner named by the "name" extra. Stored records are read
 * from GagaDBHelper in pages of five, expanded into display rows by divisionMessage and shown
 * through TalkAdapter. Each outgoing text, face, picture or voice message gets a UUID temp id that
 * is kept in tempidList, is saved locally with state "1", and is then shown by rebuilding the list
 * in showSendMessage. Text, face and picture messages are posted through SendMessageNetWork as
 * soon as they are built. getResult handles each reply: code 1 replaces the temp id with the
 * server id and sets state "0", and any other code sets state "2" on every pending temp id. A
 * voice message is saved by sendVoice, which then asks TokenNetWork for a token; doUpload posts it
 * only from its success callback.
 */
package com.dalvotor.gagamatch.chat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.chat.qiniu.auth.JSONObjectRet;
import com.dalvotor.gagamatch.chat.qiniu.io.IO;
import com.dalvotor.gagamatch.chat.qiniu.io.PutExtra;
import com.dalvotor.gagamatch.chat.qiniu.utils.QiniuException;
import com.dalvotor.gagamatch.chat.voice.view.RecordButton;
import com.dalvotor.gagamatch.chat.voice.view.RecordButton.OnFinishedRecordListener;
import com.dalvotor.gagamatch.shop.ShopFaceActivity;
import com.dalvotor.gagamatch.shop.ShopGiftActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.MD5;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.database.DBField;
import com.dalvotor.sys.database.GagaDBHelper;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.view.BaseActivity;
import com.dalvotor.sys.view.ConfirmDialog;
import com.dalvotor.sys.view.ConfirmDialog.DialogClickListener;
import com.dalvotor.sys.view.InterruptLayout;
import com.dalvotor.sys.view.OnInterruptListener;
import com.dalvotor.sys.view.SoftKeyboardLinearLayout;
import com.dalvotor.sys.view.SoftKeyboardLinearLayout.OnSoftKeyboardStatusListener;
import com.dalvotor.sys.view.TalkTipWindow;
import com.dalvotor.sys.view.XListView;
import com.dalvotor.sys.view.XListView.IXListViewListener;
import com.dalvotor.sys.view.face.FaceView;
import com.dalvotor.sys.view.face.FaceViewOnItemClickListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener for list refresh, clicks, keyboard status, face items, network
 * replies and interrupts. It also acts as the Runnable that loadMessage starts, and onResume
 * installs it as ChatService.listener.
 */
public class TalkActivity extends BaseActivity implements IXListViewListener,Runnable,OnClickListener,OnSoftKeyboardStatusListener,FaceViewOnItemClickListener,INetWork,CheckMemberListener,OnInterruptListener{

	private static final String TAG ="TalkActivity"; 
	
	/**
	 * Static, so it is shared by every instance. onResume sets it to true, and onPause and
	 * onDestroy set it to false.
	 */
	public static boolean isRuning = true; 
	
	/**底部表情行**/
	FaceView face_line;
	
	/**消息显示列表**/
	XListView mListView;
	
	TextView title;
	
	/**返回**/
	ImageView back,config;
	
	/** 发送消息网络对象**/
	SendMessageNetWork sendChatMessage;
	
	/**表情按键**/
	Button face_function;
	
	/**更多按键**/
	Button more_function;
	
	/**发送按键**/
	Button submit;
	
	/**发送消息框**/
	EditText edit;
	
	/**发送消息按键**/
	Button chat_submit;
	
	/** 去商店按键*/
	private Button toshop_bt;
	
	/**消息列表**/
	List<Map<String,String>> mList = new ArrayList<Map<String,String>>();
	
	/**列表adapter**/
	TalkAdapter mTalkAdapter;
	
	/**对话对象**/
	private String name;
	
	/**
	 * Taken from the "headurl" extra with no default, so it can be null. It is copied into each
	 * outgoing message as the receiver's head url and passed on to the gift shop.
	 */
	private String headurl;

	/**Handler**/
	Handler mHandler;

	/**软件盘是否处于显示**/
	boolean keyBoard = true;
	
	/**录音发声音文本结果**/
	String voiceResult;
	
	/**录音组件**/
	RecordButton btnRoice;
	
	/**录音相关布局**/
	RelativeLayout relVoice;
	
	/**软键盘显示监控控件**/
	SoftKeyboardLinearLayout root;
	
	/**录音转换按钮 切换为键盘**/
	ImageView voiceDown;
	
	/**录音按扭**/
	CheckBox voice;
	
	/**录音时间**/
	public TextView txtTime;
	
	/**封底 包含图片，拍照和商店**/
	RelativeLayout chat_foot;
	
	/**包含 音频 图片功能项的 布局**/
	LinearLayout tip_talk;
	
	/**“图片”功能项**/
	ImageView picture_imageview;
	
	/**“拍照”功能项**/
	ImageView camera_imageview;
	
	/**“商店”功能项**/
	ImageView shop_imageview;
	
	/**聊天页面的底部弹出框的右侧按钮*/
	TalkTipWindow talkTipWindow;
	
	/**底部表情内容**/
	LinearLayout face_content;
	
	/** 中断控件 */
	InterruptLayout interrupt;
	
	/** 聊天信息 消息数据库ID*/
	List<String> tempidList = new ArrayList<String>();
	
	/**
	 * onActivityResult compares this value with resultCode, not with requestCode.
	 */
	private final int TALKCONFIGREQUEST = 3;
	
	/**
	 * Counts timer ticks while recording. It is reset when recording starts and after sendVoice,
	 * and is stored as the voice length.
	 */
	public int time ;
	/**
	 * Set when doUpload begins and cleared in both upload callbacks.
	 */
	public boolean uploading;
	/**
	 * Holds the voice message built by sendVoice and read later by doUpload. SubmitText and
	 * SubmitFace declare local variables with the same name, so they leave this field unchanged.
	 */
	MessageObject currentMessage;
	/**
	 * The storage key for the last recording, built in the record listener. doUpload reads it.
	 */
	String vioceName;
	/**
	 * File uri of the last finished recording. doUpload makes no upload call while it is null.
	 */
	private Uri uriVoice;
	
	/** 加载模式 1下拉加载旧数据 2刷新列表 */
	private int loadtype = 1;
	
	/** 消息列表当前数据集中开始位置*/
	private int startposition = 0;
	
	/**
	 * Used only to turn the current time into a file name for camera output.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
	/**
	 * The image uri stored in the next picture message. It is set by the camera click, by the
	 * gallery result and by the more_function popup branch.
	 */
	private Uri uri;
	/**
	 * The file the camera is asked to write to. onActivityResult hands this path to SendPicture.
	 */
	private String tmpPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		// Falls back to "gagamatch" when no partner name was passed. Every later query, and the
		// title, use this value.
		name = getIntent().getStringExtra("name");		
		if(name == null)
			name = "gagamatch";
		headurl = getIntent().getStringExtra("headurl");
		mHandler = new Handler();
		// Both network objects are created before any view exists. SendMessageNetWork receives
		// this activity as its reply callback, so getResult is where its results arrive.
		sendChatMessage = new SendMessageNetWork(this, mHandler, this);
		tokenNetWork = new TokenNetWork(this);
		
		setContentView(R.layout.talk_activity);
		// Stretches the window to fill the screen in both directions.
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		// The first page is read before initView runs. divisionMessage only touches mList, and
		// initDataAndListerner needs mList already filled to decide whether config is visible and
		// to build the adapter.
		List<Map<String,String>> temp = GagaDBHelper.getInstance().getChatMessage(name,0,5);
		//设置当前数据集的最后偏移位置
		startposition = temp.size();
		divisionMessage(temp);
		
		initView();
		initDataAndListerner();
		InitBottomFace();
		// Gives the text field focus but lowers the keyboard, which also leaves keyBoard false.
		edit.requestFocus();
		HideKeyboard();
	}
	
	/**
	 * Must run before initDataAndListerner, which calls methods on every field assigned here.
	 */
	private void initView() {
		root = (SoftKeyboardLinearLayout) this.findViewById(R.id.root);
		interrupt = (InterruptLayout) findViewById(R.id.interrupt);
		edit = (EditText) findViewById(R.id.edit);
		voiceDown = (ImageView) findViewById(R.id.voice_down);
		face_function = (Button) findViewById(R.id.face_function);
		more_function = (Button) findViewById(R.id.more_function);
		submit = (Button) findViewById(R.id.submit);
		face_line = (FaceView) findViewById(R.id.face_line);
		chat_submit = (Button) findViewById(R.id.chat_submit);
		toshop_bt = (Button) findViewById(R.id.bt_toshop_chat);
		mListView = (XListView)findViewById(R.id.mlist);
		back = (ImageView) findViewById(R.id.back);
		config = (ImageView) findViewById(R.id.config);
		voice = (CheckBox) findViewById(R.id.audio_send_s);
		relVoice = (RelativeLayout) findViewById(R.id.rel_voice);
		btnRoice = (RecordButton) findViewById(R.id.btn_voice);
		txtTime = (TextView) findViewById(R.id.voice_time);
		chat_foot = (RelativeLayout) findViewById(R.id.chat_foot);
		tip_talk = (LinearLayout) findViewById(R.id.tip_talk);
		picture_imageview = (ImageView) findViewById(R.id.picture_imageview);
		camera_imageview = (ImageView) findViewById(R.id.camera_imageview);
		shop_imageview = (ImageView) findViewById(R.id.shop_imageview);
		face_content = (LinearLayout) findViewById(R.id.face_content);
	}
	
	/**
	 * Wires every listener and creates the adapter over the shared mList. TalkAdapter and the list
	 * rebuilders work on that same list object, so mList is cleared and refilled in place and
	 * never replaced.
	 */
	private void initDataAndListerner(){
		interrupt.setOnInterruptListener(this);
		edit.setOnClickListener(this);
		voiceDown.setOnClickListener(this);
		edit.addTextChangedListener(watcher);
		root.setOnSoftKeyboardListener(this);
		face_function.setOnClickListener(this);
		more_function.setOnClickListener(this);
		submit.setOnClickListener(this);
		chat_submit.setOnClickListener(this);
		toshop_bt.setOnClickListener(this);
	    face_line.addOnItemClickListener(this);
		// Loading more from the bottom is turned off, and onLoadMore is empty. Older history is
		// reached only by pull-to-refresh through onRefresh.
		mListView.setPullLoadEnable(false);
		mListView.setRefreshTime(Util.GetTime());
		title = (TextView) findViewById(R.id.title);
		title.setText(name);
		back.setOnClickListener(this);
		config.setOnClickListener(this);
		// config opens the delete-all dialog, so it is hidden while there are no rows. Every
		// method that rebuilds the list repeats this check.
		if(mList.size() == 0)
			config.setVisibility(View.GONE);
		else
			config.setVisibility(View.VISIBLE);
		mTalkAdapter = new TalkAdapter(this, mHandler, mListView, mList);
		mListView.setAdapter(mTalkAdapter);
		mListView.setXListViewListener(TalkActivity.this);
		voice.setOnClickListener(this);
		picture_imageview.setOnClickListener(this);
		camera_imageview.setOnClickListener(this);
		shop_imageview.setOnClickListener(this);
		btnRoice.setOnFinishedRecordListener(new OnFinishedRecordListener() {
			// Three codes reach this listener. Code 0 resets the count and starts the timer. Code
			// 1 cancels the timer and shows the processing text. Any other code ends the recording
			// and sends the audio when a path came back.
			public void onFinishedRecord(String audioPath, int t,String result,int code) {
				// 录音结束，发送信息
				if(code == 0){
					time = 0;
					timer.start();
				}else if(code == 1){
					timer.cancel();
					// Cancelling a CountDownTimer does not call onFinish, so it is called by hand.
					// When exactly 30 ticks were counted, this shows the too-long alert.
					timer.onFinish();
					txtTime.setText(getResources().getString(R.string.voice_processing));
				}else{
					if(audioPath != null){
						voiceResult = result;
						File file = new File(audioPath);
						uriVoice = Uri.fromFile(file);
						// Example: a digest starting "a1b2c3" becomes the key
						// "a1/b2/c3/a1b2c3...", spreading files over three two-character directory
						// levels.
						vioceName = MD5.getMD5(GagaApplication.getUserName()+System.currentTimeMillis());
						vioceName = vioceName.substring(0, 2)+"/"+vioceName.substring(2, 4)+"/"+vioceName.substring(4, 6)+"/"+vioceName;
						sendVoice(audioPath);
					}
					timer.cancel();
					timer.onFinish();
					// Overwrites the text that onFinish just set with the idle voice-time label.
					txtTime.setText(getResources().getString(R.string.voice_time));
				};
			}
		});
	}
	
	/**
	 * 初始化底部表情栏内容
	 */
	private void InitBottomFace()
	{
		List<File> functions = Util.getBuyFace(this);
		if(functions.size() > 0)
		{
			for (int i = 0; i < functions.size()+1; i++) {
				LinearLayout container = new LinearLayout(this);
				container.setLayoutParams(new LinearLayout.LayoutParams(Util.dip2px(this,50), Util.dip2px(this,42)));
				container.setGravity(Gravity.CENTER);
				container.setBackgroundResource(R.drawable.facebutton_bg);
				
				ImageView faceBtn = new ImageView(this);
				faceBtn.setScaleType(ScaleType.CENTER_CROP);
				
				if(i == 0)
				{
					faceBtn.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					faceBtn.setImageResource(R.drawable.smile_face);
					container.addView(faceBtn);
					faceBtn.setPadding(10, 10, 10, 10);
					face_content.addView(container);
					
					// A final copy of the loop index is needed so the anonymous click listener can
					// capture it.
					final int position = i;
					faceBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							face_line.setIndex(position);
						}
					});
				}
				else
				{
					faceBtn.setLayoutParams(new LinearLayout.LayoutParams(Util.dip2px(this,38), Util.dip2px(this,38)));
					// This local name hides the chat partner field. Inside this branch it is the
					// pack's directory name, and it is passed to setIndex.
					final String name = functions.get(i-1).getName();
					File faceimage = new File(Common.ROOT+"/gagaface/"+functions.get(i-1).getName()+"/image.png");
					BitmapFactory.Options options = new BitmapFactory.Options();
	                // A sample size of 2 decodes the icon at half width and half height, a quarter
	                // of the pixels.
	                options.inSampleSize = 2;
					Bitmap bmp;
					// Uses default_portrait when the pack has no image.png. If decoding returns
					// null, the tab is added without an image.
					if(faceimage.exists()) {
					    bmp = BitmapFactory.decodeFile(Common.ROOT+"/gagaface/"+functions.get(i-1).getName()+"/image.png",options);
					}
					else
						bmp = BitmapFactory.decodeResource(getResources(), R.drawable.default_portrait, options);
					 if(bmp!=null)faceBtn.setImageBitmap(bmp);
					container.addView(faceBtn);
					face_content.addView(container);
					
					final int position = i;
					faceBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							face_line.setIndex(position,name);
						}
					});
				}
			}	
		}
		else//没有购买表情时
		{
			LinearLayout container = new LinearLayout(this);
			container.setLayoutParams(new LinearLayout.LayoutParams(Util.dip2px(this,50), Util.dip2px(this,42)));
			container.setGravity(Gravity.CENTER);
			ImageView faceBtn = new ImageView(this);
			faceBtn.setScaleType(ScaleType.CENTER_CROP);
			faceBtn.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			int xpadding = Util.dip2px(this, 8);
			int ypadding = Util.dip2px(this, 10);
			faceBtn.setPadding(xpadding, ypadding, xpadding, ypadding);
			faceBtn.setImageResource(R.drawable.smile_face);
			container.addView(faceBtn);
			face_content.addView(container);
			
			faceBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					face_line.setIndex(0);
				}
			});
		}
	}
	
	@Override
	public void onRefresh() {
		loadtype = 1;
		loadMessage();
	}

	/**
	 * Updates the refresh label and starts a thread. That thread only posts work to mHandler, so
	 * the query and every change to mList run on the main thread.
	 */
	private void loadMessage(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");       
		Date  curDate = new Date(System.currentTimeMillis());//获取当前时间       
		String str = formatter.format(curDate);
		mListView.setRefreshTime(str);
		new Thread(this).start();
	}
	
	@Override
	public void onLoadMore() {
		
	}
	
	@Override
	public void run() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				List<Map<String,String>> result = new ArrayList<Map<String,String>>();
				List<Map<String,String>> templist = new ArrayList<Map<String,String>>();
				if(loadtype == 1){
					result = GagaDBHelper.getInstance().getChatMessage(name,startposition,5);
					templist.addAll(mList);
					startposition += result.size();
				}
				else if(loadtype == 2){
					result = GagaDBHelper.getInstance().getChatMessage(name,0,5);
					startposition = result.size();
				}
				// The current rows are saved in templist before clearing, and only in mode 1.
				// After divisionMessage adds the new page, they are added back behind it.
				mList.clear();
				divisionMessage(result);
				mList.addAll(templist);
				if(mList.size() == 0)
					config.setVisibility(View.GONE);
				else
					config.setVisibility(View.VISIBLE);
				mTalkAdapter.notifyDataSetChanged(); 
				mListView.stopRefresh();
				// Mode 1 selects position result.size(), which is the count of records fetched, to
				// stay near where the older page joins. Mode 2 scrolls to the last row.
				if(loadtype == 1)
					mListView.setSelection(result.size());
				else if(loadtype == 2)
					mListView.setSelection(mList.size());
			}
		});
	}
	
	/**
	 * Only a state of "0" on a content type other than "5" leads to an update by record id.
	 */
	private void changeMsgState(String state,String recordid , String contenttype){
		if(StringUtil.equals("0", state)){
			if ( !StringUtil.equals("5", contenttype) )
				GagaDBHelper.getInstance().updateMessageStateById(recordid);
		}
	}
	
	/**
	 * Marks the stored messages with this partner through updateMessageState. It runs on both exit
	 * paths, the hardware back key and the back image.
	 */
	private void changeMsgState() {
		GagaDBHelper.getInstance().updateMessageState(name);
	}
	
	public void onBackPressed() {
		changeMsgState();
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		if(v.equals(back))
		{
			changeMsgState();
			finish();
		}
		else if(v.equals(config))
		{
			// On ok, deletes every stored record with this partner, stops any clip that
			// TalkAdapter is playing, and empties the shown list. Cancel does nothing.
			ConfirmDialog dialog = new ConfirmDialog(this,R.style.dialogstyle);
	        dialog.show();
	        String txt = this.getString(R.string.deletechatrecord);
	        dialog.setConfirmText(txt,this.getString(R.string.ok), this.getString(R.string.cancel));
			dialog.setOnButtonListener(new DialogClickListener() {
				@Override
		        public void ok() {
		        	GagaDBHelper.getInstance().deleteALLChatRecord(name);
		        	Util.ShowAlert(TalkActivity.this,TalkActivity.this.getString(R.string.deleterecordok));
					if(TalkAdapter.currentAudioPlayer !=null && TalkAdapter.currentAudioPlayer.isRunning)
						TalkAdapter.currentAudioPlayer.stop();
					mList.clear();
					mTalkAdapter.notifyDataSetChanged();
		        }
		        @Override
		        public void cancel() {
		        	
		        }
		    });
		}
		else if(v.equals(face_function)){
			// keyBoard is recomputed here. It starts as true if the window's soft input mode is
			// anything other than unspecified, and an open tip panel or voice panel also forces it
			// to true. An open face row forces it to false. Example: with the face row showing,
			// the row is hidden and the keyboard is reopened; otherwise the keyboard is lowered
			// and the face row opens.
			if(getWindow().getAttributes().softInputMode != LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
				keyBoard = true;
			}
			if(tip_talk.getVisibility() == View.VISIBLE){
				tip_talk.setVisibility(View.GONE);
				keyBoard = true;
			}
			if(relVoice.getVisibility() == View.VISIBLE){
				relVoice.setVisibility(View.GONE);
				keyBoard = true;
			}
			if(face_line.getVisibility() == View.VISIBLE){
				face_line.setVisibility(View.GONE);
				keyBoard = false;
			}
			if(keyBoard){//键盘显示
				HideKeyboard();
				more_function.setVisibility(View.VISIBLE);
				submit.setVisibility(View.GONE);
				tip_talk.setVisibility(View.GONE);
		    	relVoice.setVisibility(View.GONE);
		    	edit.setVisibility(View.VISIBLE);
				voiceDown.setVisibility(View.GONE);
		    	voice.setChecked(false);
		    	// 延迟100毫秒显示表情栏
		    	mHandler.postDelayed(new Runnable() {
		    		public void run() {
			    		face_line.setVisibility(View.VISIBLE);
				    	chat_foot.setVisibility(View.VISIBLE);
				    	face_function.setBackgroundResource(R.drawable.small_keyboard);	
		    		}
		    	}, 100);
			} else {
				face_line.setVisibility(View.GONE);
				chat_foot.setVisibility(View.GONE);
				ShowKeyboard();
				face_function.setBackgroundResource(R.drawable.face_smile);
			}
		}
		else if(v.equals(more_function))
		{
			// With text in the field and the face row open, shows the popup, which is created once
			// and given the partner name. With text and the face row closed, reopens the keyboard
			// and swaps in the send button. With an empty field, toggles tip_talk, and an open
			// face row makes it show the popup instead.
			if(!edit.getText().toString().trim().equals(""))
			{
				if(face_line.getVisibility() != View.GONE)
				{
					if(talkTipWindow == null)
					{
						talkTipWindow = new TalkTipWindow(this);
						talkTipWindow.setReciveName(name);
					}
					tmpPath = getExternalCacheDir().getPath()+"/tmp.png"; uri = Uri.fromFile(new File(tmpPath)); // TalkTipWindow's camera writes tmp.png
					talkTipWindow.showAsDropDown(v, 200, 0);
				}
				else
				{
					ShowKeyboard();
					more_function.setVisibility(View.GONE);
					submit.setVisibility(View.VISIBLE);
					tip_talk.setVisibility(View.GONE);
				}
			}
			else
			{
				if(tip_talk.getVisibility() != View.VISIBLE)
				{
					tip_talk.setVisibility(View.VISIBLE);
					voice.setChecked(false);
					voiceDown.setVisibility(View.GONE);
			    	relVoice.setVisibility(View.GONE);
					HideKeyboard();
				}
				else
				{
					tip_talk.setVisibility(View.GONE);
				}
				
				if(face_line.getVisibility() != View.GONE)
				{
					tip_talk.setVisibility(View.GONE);
					if(talkTipWindow==null)
					{
						talkTipWindow=new TalkTipWindow(this);
						talkTipWindow.setReciveName(name);
					}
					tmpPath = getExternalCacheDir().getPath()+"/tmp.png"; uri = Uri.fromFile(new File(tmpPath)); // TalkTipWindow's camera writes tmp.png
					talkTipWindow.showAsDropDown(v, 200, 0);
				}
			}
		}
		else if(v.equals(edit) )
		{
			face_line.setVisibility(View.GONE);
			chat_foot.setVisibility(View.GONE);
			tip_talk.setVisibility(View.GONE);
			face_function.setBackgroundResource(R.drawable.face_smile);
			// The text watcher leaves the buttons unchanged when the trimmed text ends with "]".
			// This click is what brings up the send button in that case.
			if(( edit.getText().toString().trim()).endsWith("]") && face_line.getVisibility() == View.GONE){
				more_function.setVisibility(View.GONE);
				submit.setVisibility(View.VISIBLE);
			}
		}
		else if(v.equals(voice))
		{
			// Checked switches from the text field to the voice panel and closes every other
			// panel. Unchecked restores the text field and the keyboard.
			if(voice.isChecked())
			{
				HideKeyboard();
				face_line.setVisibility(View.GONE);
				chat_foot.setVisibility(View.GONE);
				tip_talk.setVisibility(View.GONE);
				edit.setVisibility(View.GONE);
				relVoice.setVisibility(View.VISIBLE);
				voiceDown.setVisibility(View.VISIBLE);
				face_function.setBackgroundResource(R.drawable.face_smile);
			}
			else
			{
				edit.setVisibility(View.VISIBLE);
				voiceDown.setVisibility(View.GONE);
				relVoice.setVisibility(View.GONE);
				ShowKeyboard();
			}
		}
		else if(v.equals(voiceDown))
		{
			voice.setChecked(false);
			ShowKeyboard();
			edit.setVisibility(View.VISIBLE);
			edit.requestFocus();
			voiceDown.setVisibility(View.GONE);
			relVoice.setVisibility(View.GONE);
		}
		else if(v.equals(chat_submit))
		{
			SubmitText();
		}
		else if(v.equals(toshop_bt))
		{
			Intent shopintent = new Intent(this, ShopFaceActivity.class);
			startActivity(shopintent);
		}
		else if (v.equals(submit))
		{
			SubmitText();
		}
		else if(v.equals(picture_imageview))
		{
			//动态申请一个Intent实例
	        Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
	        // Request code 2 is the gallery. onActivityResult resolves the returned uri to a file
	        // path.
	        startActivityForResult(intent,2); 
		}
		else if(v.equals(camera_imageview))
		{
			// 动态申请一个Intent实例
	        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE"); 
	        // Names the photo file after the current time. The path is also passed as
	        // EXTRA_OUTPUT, so on result the image is read from tmpPath and not from the returned
	        // Intent.
	        String time = sdf.format(new Date());
	        tmpPath = getApplicationContext().getExternalCacheDir().getPath()+"/"+time+".png";
	        uri = Uri.fromFile(new File(tmpPath));
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
	        // 返回到摄像页面  
	        startActivityForResult(intent,1);
		}
		else if(v.equals(shop_imageview))
		{
			Intent giftintent = new Intent(this,ShopGiftActivity.class);
			giftintent.putExtra("peoplename", name);
			giftintent.putExtra("headurl", headurl);
			// Brings an already open gift screen to the front instead of stacking a new one.
			giftintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(giftintent);
		}
		
	}

	/**
	 * Stops, with an alert, when the network is down, and returns quietly when the trimmed text is
	 * empty. Otherwise it builds a type "0" message in state "1" and records its temp id so
	 * getResult can match the reply.
	 */
	private void SubmitText()
	{
		if(!Util.isNetworkAvailable(TalkActivity.this))
		{
			Util.ShowAlert(TalkActivity.this, getString(R.string.check_notwork),TalkActivity.this.getResources().getDimensionPixelSize(R.dimen.title_height));
			return;
		}
		String result = edit.getText().toString().trim();
		if(result.length() == 0)
			return;
		
		MessageObject currentMessage = new MessageObject();
		String tempid = Util.getUUID()	;
		currentMessage.setRecordid(tempid);
		currentMessage.setTitle(getResources().getString(R.string.mark));
		currentMessage.setContent(result);
		currentMessage.setReceiver(name);
		currentMessage.setReceiverheadurl(headurl);
		currentMessage.setSender(GagaApplication.getUser_2().getUserName());
		currentMessage.setSenderheadurl(GagaApplication.getUser_2().getHeaderUrl());
		currentMessage.setContenttype("0");
		currentMessage.setIsSee("1");
		currentMessage.setState("1");
		currentMessage.setCreatetime(Util.getUTCTime());
		currentMessage.setUpdatetime("");
		currentMessage.setHastranslate("0");
		currentMessage.setIsonlist("1");
		currentMessage.setHastranslate("0");
		tempidList.add(tempid);
		sendChatMessage.PostMessage(currentMessage);
		GagaDBHelper.getInstance().saveChatMessage(currentMessage);
		edit.getText().clear();	
		// Rebuilds the list from the newest startposition+1 records, so the new message appears
		// and the loaded history stays. For example, with 5 loaded it queries 6 and startposition
		// becomes the count returned.
		showSendMessage(0,startposition+1,"",1);
	}
	
	/**
	 * Sends one face-pack value as its own type "0" message, without reading or clearing the text
	 * field.
	 */
	private void SubmitFace(String str){
		if(!Util.isNetworkAvailable(TalkActivity.this))
		{
			Util.ShowAlert(TalkActivity.this, getString(R.string.check_notwork),TalkActivity.this.getResources().getDimensionPixelSize(R.dimen.title_height));
			return;
		}
		String result = str.trim();
		if(result.length() == 0)
			return;
		MessageObject currentMessage = new MessageObject();
		String tempid = Util.getUUID();
		currentMessage.setRecordid(tempid);
		currentMessage.setTitle(getResources().getString(R.string.mark));
		currentMessage.setContent(result);
		currentMessage.setReceiver(name);//getintent里面获取的
		currentMessage.setReceiverheadurl(headurl);
		currentMessage.setSender(GagaApplication.getUser_2().getUserName());//自己
		currentMessage.setSenderheadurl(GagaApplication.getUser_2().getHeaderUrl());
		currentMessage.setHastranslate("0");
		currentMessage.setContenttype("0");
		currentMessage.setIsSee("1");
		currentMessage.setState("1");
		currentMessage.setIsonlist("1");
		currentMessage.setCreatetime(Util.getUTCTime());
		
		tempidList.add(tempid);
		GagaDBHelper.getInstance().saveChatMessage(currentMessage);
		sendChatMessage.PostMessage(currentMessage);
		showSendMessage(0,startposition+1,"",1);
	}
	
	@Override
	public void OnItemClicked(String value) {
		// "Delete" removes the last face code from the field, a value containing "-" is sent at
		// once as a face-pack message, and any other value is appended to the field.
		if(value.equals("Delete")){
			Util.RemoveEndFace(edit);
		}
		else if(StringUtil.contains(value, "-")){
			SubmitFace(value);
		}
		else{
			edit.append(value);
		}
	}
	@Override
	public void onShown() {
		if(face_line.getVisibility() != View.GONE)
		{
			face_line.setVisibility(View.GONE);
		}
		else if(face_line.getVisibility() == View.GONE && !edit.getText().toString().trim().equals(""))
		{
			more_function.setVisibility(View.GONE);
			submit.setVisibility(View.VISIBLE);
		}		
	}
	@Override
	public void onHidden() {
		more_function.setVisibility(View.VISIBLE);
		submit.setVisibility(View.GONE);
	}
	
	/**
	 * Sets the flag right away, but the keyboard toggle itself runs 100 ms later in
	 * popupInputMethodWindow.
	 */
	public void ShowKeyboard()
	{
		keyBoard = true;
		popupInputMethodWindow();
	}
	public void HideKeyboard()
	{
		keyBoard = false;
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	//聊天相应的返回
	@Override
	public void getResult(int code,String result) {
		if(code == 1)
		{
			try {
				JSONObject object = new JSONObject(result);
				String tempid = object.getString("TempId");
				String recordid = object.getString("Id");
				String createtime = object.getString("DateTime");
				String state = "0";
				GagaDBHelper.getInstance().updateMessage(tempid ,recordid, state, createtime);
				showSendMessage(0,startposition,"",1);
				for (int i = 0; i < tempidList.size(); i++) {
					if(StringUtil.equals(tempidList.get(i),tempid)){
						tempidList.remove(i);
						break;
					}
				}
			} catch (JSONException e) {
				L.d(TAG, e);
			}
		}
		else{
			// Any other code, including the -1 from doUpload's failure, sets state "2" on every
			// temp id still pending. The temp ids stay in tempidList.
			for(int i=0 ;i<tempidList.size();i++){
				GagaDBHelper.getInstance().updateMessage(tempidList.get(i), null, "2", null);
			}
			showSendMessage(0,startposition,"",1);
		}
		mTalkAdapter.notifyDataSetChanged();		
	}
	
	@Override
	protected void onPause() {
		// Detaches from ChatService while paused, stops any clip that is playing, and clears
		// isRuning. onResume reverses each of these steps.
		ChatService.listener = null;
		if(TalkAdapter.currentAudioPlayer !=null && TalkAdapter.currentAudioPlayer.isRunning){
			TalkAdapter.currentAudioPlayer.stop();
		}
		isRuning = false;
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		ChatService.listener = this;
		isRuning = true;
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void UpdateMessage(int page, List<Map<String, String>> list) {}
	
	@Override
	public void NotifyMessage() {
		loadtype = 2;
		loadMessage();
	}
	
	 /**
	  * 页面中断事件
	  */
	@Override
	public boolean OnInterrupt() {
		// 隐藏所有弹出窗
		this.HideKeyboard();
		voice.setChecked(false);
    	relVoice.setVisibility(View.GONE);
		face_line.setVisibility(View.GONE);
		chat_foot.setVisibility(View.GONE);
		tip_talk.setVisibility(View.GONE);
		edit.setVisibility(View.VISIBLE);
		voiceDown.setVisibility(View.GONE);
    	face_function.setBackgroundResource(R.drawable.face_smile);
		return false;
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {//拍照后返回
            // The camera saved its image to tmpPath, so the path is used directly.
            if(resultCode == RESULT_OK){
            	 SendPicture(tmpPath);
            }
        }else if(requestCode == 2){//图库图片返回
        	if (resultCode == RESULT_OK) {  
                // 获取返回的数据  
        		Uri selectedImage = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };  
                // Reads the MediaStore DATA column for the picked image to get a file path. If the
                // path is null, nothing is sent.
                Cursor cursor = getContentResolver().query(selectedImage,  
                        filePathColumn, null, null, null);  
                cursor.moveToFirst();  
  
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);  
                String picturePath = cursor.getString(columnIndex);  
                cursor.close(); 
                if(picturePath != null){
                	uri = Uri.fromFile(new File(picturePath));
                	SendPicture(picturePath);
                }
        	}
        }
		
		else  if(resultCode == TALKCONFIGREQUEST)
		{
			 Bundle b = data.getExtras();
			 if(b!=null)
			 {
				if(b.getInt("configset")==1)
				{
					mList.clear();
					mTalkAdapter.notifyDataSetChanged();
				}
			 }
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Stops, with an alert, when the network is down. The text in the field becomes the caption
	 * and is not cleared.
	 */
	private void SendPicture(String picturePath) {
		if(!Util.isNetworkAvailable(TalkActivity.this))
		{
			Util.ShowAlert(TalkActivity.this, getString(R.string.check_notwork),TalkActivity.this.getResources().getDimensionPixelSize(R.dimen.title_height));
			return;
		}
		// The compressed bytes are Base64-encoded for the network payload.
		byte[] data= Util.CompressBitmapNew(picturePath,4 ,100);
		String result = Base64.encodeToString(data, Base64.DEFAULT);
		
		String content = edit.getText().toString().trim();
		MessageObject currentMessage = new MessageObject();
		String tempid = Util.getUUID();
		currentMessage.setRecordid(tempid);
		currentMessage.setTitle(getResources().getString(R.string.mark));
		currentMessage.setContent(content);			
		currentMessage.setImage(uri.toString());
		currentMessage.setReceiver(name);
		currentMessage.setReceiverheadurl(headurl);
		currentMessage.setSender(GagaApplication.getUserName());
		currentMessage.setSenderheadurl(GagaApplication.getUser_2().getHeaderUrl());
		currentMessage.setContenttype("1");
		currentMessage.setIsSee("1");
		currentMessage.setState("1");
		currentMessage.setIsonlist("1");
		currentMessage.setCreatetime(Util.getUTCTime());
		tempidList.add(tempid);
		// The local row is saved as type "1" with the file uri as its image. The same object is
		// then switched to type "0" with the Base64 data before posting, so the stored copy and
		// the posted copy differ.
		GagaDBHelper.getInstance().saveChatMessage(currentMessage);
		
		currentMessage.setContenttype("0");
		currentMessage.setImage(result);			
		sendChatMessage.PostMessage(currentMessage);
		showSendMessage(0,startposition+1,"",1);
	}
	
	/**
	 * Created in onCreate; getToken uses it to request the upload token.
	 */
	TokenNetWork tokenNetWork;
	private void getToken(){
		tokenNetWork.getToken();
	}
	/**
	 * Without a network it only shows an alert and resets the count; nothing is saved. Otherwise
	 * it saves a type "5" record holding the local path, the tick count, the device language and
	 * the recognized text. It then shows the record and requests a token, and doUpload posts the
	 * message once the upload succeeds.
	 */
	private void sendVoice(String voicePath) {
		if(!Util.isNetworkAvailable(TalkActivity.this))
		{
			Util.ShowAlert(TalkActivity.this, getString(R.string.check_notwork),TalkActivity.this.getResources().getDimensionPixelSize(R.dimen.title_height));
			time = 0;
			return;
		}
		currentMessage = new MessageObject();
		String tempid = Util.getUUID();
		currentMessage.setRecordid(tempid);
		currentMessage.setTitle(getResources().getString(R.string.mark));
		currentMessage.setContent(getString(R.string.voice_update));
		currentMessage.setReceiver(name);
		currentMessage.setReceiverheadurl(headurl);
		currentMessage.setSender(GagaApplication.getUser_2().getUserName());//自己
		currentMessage.setSenderheadurl(GagaApplication.getUser_2().getHeaderUrl());
		currentMessage.setContenttype("5");
		currentMessage.setIsSee("1");
		currentMessage.setState("1");
		currentMessage.setCreatetime(Util.getUTCTime());
		currentMessage.setUpdatetime("");
		currentMessage.setHastranslate("0");
		currentMessage.setIsonlist("1");
		currentMessage.setHastranslate("0");
		currentMessage.setVoiceurl(voicePath);
		currentMessage.setVoicetime(time+"");
		currentMessage.setVoicelanguage(Util.getDefaultLanguage(this));
		currentMessage.setVoiceresult(voiceResult);
		tempidList.add(tempid);
		GagaDBHelper.getInstance().saveChatMessage(currentMessage);
		showSendMessage(0,startposition+1,"",1);
		time = 0;
		getToken();
	}
	
	/**
	 * Runs for 31 seconds with 1-second ticks. Each tick adds one to time and shows elapsed
	 * seconds as 30 minus the whole seconds left. For example, 25,400 ms left shows 5".
	 */
	CountDownTimer timer = new CountDownTimer(31 * 1000,1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			time += 1;
			txtTime.setText(30 - millisUntilFinished / 1000 + "\"");
		}
		@Override
		public void onFinish() {
			// The too-long alert is shown only when exactly 30 ticks were counted; any other count
			// shows the processing text.
			if(time ==30){
				txtTime.setText("30");
				Util.ShowAlert(TalkActivity.this, TalkActivity.this.getString(R.string.voice_long));
				txtTime.setText(getResources().getString(R.string.voice_time));
			}
			else{
				txtTime.setText(getResources().getString(R.string.voice_processing));
			}
		}
	};
	
	public CountDownTimer getTimer() {
		return timer;
	}

	public void setTimer(CountDownTimer timer) {
		// Replaces the timer that the record listener starts and cancels.
		this.timer = timer;
	}

	/**
	 * The uploading flag is set while an upload runs; each call uploads the voice message current
	 * at the time of the call. On success the voice url becomes bucketName plus the storage key and the
	 * message is posted as type "1". On failure all pending messages are marked failed through
	 * getResult.
	 */
	public void doUpload(String token) {
		uploading = true;
		// The message and the key are captured when the call is made, so a recording finished
		// later does not change what this upload's callback posts.
		final MessageObject message = currentMessage;
		PutExtra extra = new PutExtra();
		extra.params = new HashMap<String, String>();
		final String key = vioceName;
		if(uriVoice != null){
			IO.putFile(TalkActivity.this, token, key, uriVoice, extra, new JSONObjectRet() {
				@Override
				public void onProcess(long current, long total) {
				}
				@Override
				public void onSuccess(JSONObject resp) {
					uploading = false;
					resp.toString();
					message.setVoiceurl(GagaApplication.bucketName + key);
					message.setContenttype("1");
					sendChatMessage.PostMessage(message);
				}
				@Override
				public void onFailure(QiniuException ex) {
					uploading = false;
					getResult(-1,"");
				}
			});
		}
	}
	
	/**
	 * 聊天开始更新消息列表
	 */
	private void showSendMessage(int start,int size ,String transType,int sendtype)
	{
		// Replaces the shown rows with the newest size records starting at start, and makes
		// startposition the number returned.
		List<Map<String, String>> messagelist = GagaDBHelper.getInstance().getChatMessage(name,start,size);
		mList.clear();
		//设置当前数据集的最后偏移位置
		startposition = messagelist.size();
		divisionMessage(messagelist);
		if(mList.size() == 0)
			config.setVisibility(View.GONE);
		else
			config.setVisibility(View.VISIBLE);
		mTalkAdapter.notifyDataSetChanged();
		mListView.setSelection(mList.size());
	}
	
	/**
	 * Walks each page from its last record to its first, so rows end up in the reverse of the
	 * order getChatMessage returns. Records whose T_CHAT_RECORD[3] value is not "0" are added
	 * unchanged. Each "0" record is split by Util.getSentences into pieces that map text to type.
	 */
	private void divisionMessage(List<Map<String, String>> temp){
		for (int i = temp.size() - 1; i >= 0 ; i--) {
			Map<String, String> map  = temp.get(i);
			if(!map.get(DBField.T_CHAT_RECORD[3]).equals("0")){
				mList.add(map);
				continue;
			}
			String content = map.get(DBField.T_CHAT_RECORD[4]);
			List<Map<String,String>> slist = Util.getSentences(this, content);
			for (Map<String, String> smap : slist) {
				Set<String> contentset  = smap.keySet();
				Iterator<String> itor = contentset.iterator();
				while(itor.hasNext()){
					String tempcontent = itor.next();
					String type = smap.get(tempcontent);
					if( StringUtil.isBlank(tempcontent) )
						continue;
					// Each non-blank piece becomes a copy of the whole record with its own
					// content, plus the piece's type in both gagatype and the type column. For
					// example, a record split into two pieces adds two rows.
					Map<String, String> mmap = new HashMap<String, String>() ;
					mmap.putAll(map);
					mmap.put("createtime", map.get("createtime"));
					mmap.put("content", tempcontent);
					mmap.put("gagatype", type );
					mmap.put(DBField.T_CHAT_RECORD[3], type );
					mList.add(mmap);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the voice panel, the foot or the tip panel open only collapses them and
		// consumes the key. Otherwise normal back handling runs, which marks messages through
		// onBackPressed.
		if(keyCode == KeyEvent.KEYCODE_BACK && (relVoice.getVisibility() == View.VISIBLE || chat_foot.getVisibility() == View.VISIBLE|| tip_talk.getVisibility() == View.VISIBLE)){
			OnInterrupt();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRuning = false;
		if(TalkAdapter.currentAudioPlayer != null && TalkAdapter.currentAudioPlayer.isRunning)
			TalkAdapter.currentAudioPlayer.stop();
		// Any message still waiting for a reply when the screen is destroyed is stored in state
		// "2".
		for(int i=0 ;i<tempidList.size();i++){
			GagaDBHelper.getInstance().updateMessage(tempidList.get(i), null, "2", null);
		}
	}

	/******************************************功能：edit 输入内容监控************************************/
	
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			// Text without both "[" and "]" shows send. Text containing both shows send unless it
			// ends with "]", in which case the buttons are left as they are. For example, "hi"
			// shows send, while "hi[x]" changes nothing.
			String result = edit.getText().toString().trim();
			if (result.contains("[") && result.contains("]")) {
				if (result.equals("")) {
					more_function.setVisibility(View.VISIBLE);
					submit.setVisibility(View.GONE);
				} else if (!result.endsWith("]")) {
					more_function.setVisibility(View.GONE);
					submit.setVisibility(View.VISIBLE);
				}
			} else{
				more_function.setVisibility(View.GONE);
				submit.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// Runs after onTextChanged, so an empty field ends with the more button showing.
			if (edit.getText().toString().trim().equals("")) {
				more_function.setVisibility(View.VISIBLE);
				submit.setVisibility(View.GONE);
			}
		}
	};
	
	
	 /**
	  * 自动打开输入框
	  */
	public void popupInputMethodWindow() {
		// Focus is set at once, but toggleSoftInput runs 100 ms later through mHandler.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) edit.getContext().
										 getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
			}
		}, 100);
		edit.setFocusable(true);
		edit.setFocusableInTouchMode(true);
		edit.requestFocus();
	}
}
