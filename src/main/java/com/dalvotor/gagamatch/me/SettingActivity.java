/*
 * Runs the settings screen: each row opens another settings activity, one row empties image caches
 * and one button logs out. Cache work runs on background threads that report back through a single
 * Handler, which updates the size label on message 0 and finishes the cleaning on message 1. On
 * open, the sizes of three directories are summed in whole megabytes; cleaning clears the image
 * loader's disc cache and the files in two of those directories, then resets the label.
 */
package com.dalvotor.gagamatch.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.me.setting.AboutGagaActivity;
import com.dalvotor.gagamatch.me.setting.DetectedVersionActivity;
import com.dalvotor.gagamatch.me.setting.FeedBackActivity;
import com.dalvotor.gagamatch.me.setting.FriendSettingActivity;
import com.dalvotor.gagamatch.me.setting.LanguageSettingActivity;
import com.dalvotor.gagamatch.me.setting.NoticeSettingActivity;
import com.dalvotor.gagamatch.me.setting.UpdatePasswordActivity;
import com.dalvotor.gagamatch.user.LoginOrRegisterActivity;
import com.dalvotor.gagamatch.user.User;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.database.GagaDBHelper;
import com.dalvotor.sys.push.PushSettingNetWork;
import com.dalvotor.sys.view.BaseActivity;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private TextView cacheNum_tv;
	/**
	 * Set to the latest created instance in onCreate; nothing in this class resets it to null.
	 */
	public static SettingActivity instance = null;

        /**
         * Kept as a field so the handler can make the row clickable again after cleaning finishes.
         */
        private RelativeLayout clean_cache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.setting);
		instance = this;
		initView();
	}
	
	private void initView() {
                Button setting_btn = (Button)findViewById(R.id.logout);
                setting_btn.setOnClickListener(this);
                ImageView back = (ImageView) findViewById(R.id.back);
                back.setOnClickListener(this);
                TextView title = (TextView) findViewById(R.id.title);
                title.setText(getString(R.string.setting));
                RelativeLayout passwd_setting = (RelativeLayout)findViewById(R.id.passwd_setting);
                passwd_setting.setOnClickListener(this);
                RelativeLayout language_setting = (RelativeLayout)findViewById(R.id.language_setting);
                language_setting.setOnClickListener(this);
                clean_cache = (RelativeLayout)findViewById(R.id.clean_cache);
                clean_cache.setOnClickListener(this);
                RelativeLayout friendset = (RelativeLayout)findViewById(R.id.friend_setting);
                friendset.setOnClickListener(this);
                
                RelativeLayout newmessageset = (RelativeLayout)findViewById(R.id.newmessage_setting);
                newmessageset.setOnClickListener(this);
                RelativeLayout upgradeset = (RelativeLayout)findViewById(R.id.upgrade_setting);
                upgradeset.setOnClickListener(this);
                
                RelativeLayout feedback_set = (RelativeLayout)findViewById(R.id.feedback_setting);
                feedback_set.setOnClickListener(this);
                RelativeLayout aboutgaga_set = (RelativeLayout)findViewById(R.id.aboutgaga_setting);
                aboutgaga_set.setOnClickListener(this);
                cacheNum_tv=(TextView)findViewById(R.id.clean_cache_number);
                // Left empty until the background size count arrives through the handler.
                cacheNum_tv.setText("");
                
                // Sum the cache sizes in MB off the UI thread
                new Thread (){
                    @Override
                    public void run() {
                        // The three directories: an image folder on external storage, a Picture
                        // folder under Common.ROOT, and the app's external cache, which
                        // getExternalCacheDir returns as null when external storage is not
                        // available.
                        File files = new File(Environment.getExternalStorageDirectory(), GagaApplication.imageDir);
                        File rootfiles = new File(Common.ROOT + "/" + "Picture" + "/");
                        // Each size is truncated to an int before adding, so fractions are lost
                        // per folder: 2.7, 0.5 and 1.4 MB give 2 + 0 + 1 = 3, shown as 3MB.
                        int cachesize1 = (int) getDirSize(files);
                        int cachesize3 = (int) getDirSize(rootfiles);
                        int cachesize2 = 0;
                        File cacheFile = getExternalCacheDir();
                        if(cacheFile!=null){
                            cachesize2 = (int) getDirSize(cacheFile);
                        }
                        // The total goes boxed as an Integer in obj, which case 0 of the handler
                        // unboxes; views can only be changed on the main thread, hence the message
                        // instead of a direct setText.
                        Message message  = Message.obtain();
                        message.obj = (cachesize1 + cachesize2 + cachesize3);
                        message.what =  0;
                        handler.sendMessage(message);
                    }
                }.start();
                
                
                
	}
	
	// what 0: cache size computed, what 1: cache cleaned
	private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case 0:
                            int sum = (Integer) msg.obj;
                            cacheNum_tv.setText(sum+"MB");
                            break;
                    case 1:
                            Util.ShowAlert(SettingActivity.this, R.string.success);
                            Util.CloseWaiting();
                            cacheNum_tv.setText("0KB");
                            clean_cache.setClickable(true);
                            break;
                    default:
                            break;
                    }
            }
	};
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.passwd_setting:
			Intent updatapasswd = new Intent(SettingActivity.this, UpdatePasswordActivity.class);
			startActivity(updatapasswd);
			break;
		case R.id.language_setting:
		    Intent language_gaga = new Intent(SettingActivity.this, LanguageSettingActivity.class);
		    startActivity(language_gaga);
		    break;
		case R.id.friend_setting:
			Intent friendsetting = new Intent(SettingActivity.this, FriendSettingActivity.class);
			startActivity(friendsetting);
			break;
		case R.id.newmessage_setting:
			Intent disturbintent = new Intent(SettingActivity.this, NoticeSettingActivity.class);
			startActivity(disturbintent);
			break;
		case R.id.upgrade_setting:
			Intent upgradesetting = new Intent(SettingActivity.this, DetectedVersionActivity.class);
			startActivity(upgradesetting);
			break;
		case R.id.feedback_setting:
			Intent feedbacksetting = new Intent(SettingActivity.this, FeedBackActivity.class);
			startActivity(feedbacksetting);
			break;
		case R.id.clean_cache:
		    // Disabling the row stops a second tap from starting another delete thread; case 1 of
		    // the handler turns it back on.
		    clean_cache.setClickable(false);
	        Util.ShowWaiting(SettingActivity.this, false);
	        new Thread() {
	            @Override
	            public void run() {
	                // Deletes happen off the main thread; message 1 is sent only after all three
	                // steps return.
	                ImageLoader.getInstance().clearDiscCache();
	                deleteFilesByDirectory(new File(Environment.getExternalStorageDirectory() + GagaApplication.imageDir));
	                deleteFilesByDirectory(new File(Common.ROOT + "/" + "Picture" + "/"));
	                handler.sendEmptyMessage(1);
	            }
	        }.start();
			break;
		case R.id.aboutgaga_setting:
			Intent aboutgagasetting = new Intent(SettingActivity.this, AboutGagaActivity.class);
			startActivity(aboutgagasetting);
			break;
		case R.id.logout:
		    // Logout replaces the current user with an empty User, calls the application's logout,
		    // updates stored password data through updatePassIsnull, then opens the login or
		    // register screen.
		    GagaApplication.setUser(new User());
		    GagaApplication.getInstance().logout();
		    GagaDBHelper.getInstance().updatePassIsnull();
		    Intent intent = new Intent(this, LoginOrRegisterActivity.class);
		    startActivity(intent);
		    break;
		case R.id.back:
		    finish();
		    break;
		default:
			break;
		}
	}

        /**
         * Deletes only the direct children of the directory; File.delete fails on a non-empty
         * subdirectory and every result is ignored, so nested files stay. Null, missing or
         * non-directory input does nothing.
         */
        private void deleteFilesByDirectory(File directory) {
            if (directory != null && directory.exists() && directory.isDirectory()) {
                for (File item : directory.listFiles()) {
                        item.delete();
                }
            }
        }
	
        /**
         * Returns the size in megabytes, recursing into subdirectories and adding each file's
         * length divided by 1024 twice; for example 3,145,728 bytes give 3.0. A missing path gives
         * 0, and a directory whose listFiles returns null adds nothing.
         */
        private double getDirSize(File file) {
            double size = 0;
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] children = file.listFiles();
                    if (children != null)
                    for (File f : children)
                        size += getDirSize(f);
                } else {
                    double len = file.length();
                    size = len / 1024.0 / 1024.0;
                }
            }
            return size;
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
	 * The handler passed in is this screen's handler, so any message it receives with what other
	 * than 0 or 1 reaches the default case and has no effect.
	 */
	public void updatePushSetting() {
		PushSettingNetWork netWork = new PushSettingNetWork(this, handler);
		netWork.upadteSetting();
	}
	
}
