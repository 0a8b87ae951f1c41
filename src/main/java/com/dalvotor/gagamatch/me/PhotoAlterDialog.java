/*
 * Bottom dialog that offers three buttons: take a photo with the camera, pick one from the
 * gallery, or cancel. onCreate dims the host activity's window to half opacity and dismiss
 * restores it. Every button calls dismiss before doing anything else, so the host is back at full
 * opacity before the camera or gallery opens. The intent is started with a request code chosen
 * from flag_icon and flag_bg, or through the Fragment when one was passed, and the caller's
 * onActivityResult has to match those codes.
 */
package com.dalvotor.gagamatch.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.com.dalvotor.gagamatch.R;

import java.io.File;

public class PhotoAlterDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Host activity: onCreate and dismiss change its window alpha, and it starts the camera and
	 * gallery intents unless a fragment handles the default case.
	 */
	private Activity mContext; 
	/**
	 * When non-null and neither flag is set, the default-code intents go through this fragment, so
	 * the result arrives at the fragment's onActivityResult instead of the activity's.
	 */
	Fragment fragment = null;
	private int aspectX = 0;
	private int aspectY = 0;
	private int outputX = 0;
	private int outputY = 0;
	/**
	 * Set only by the five-argument constructor. flag_icon is tested before flag_bg, so when both
	 * are true the icon codes 105 and 106 are used.
	 */
	private boolean flag_icon = false;
	private boolean flag_bg = false;

	
	/**
	 * With this constructor there is no fragment and both flags are false, so results come back to
	 * the activity with codes 101 or 102.
	 */
	public PhotoAlterDialog(Activity mContext  )
	{
		super(mContext);
		this.mContext=mContext;
	}
	public PhotoAlterDialog(Activity mContext, int theme)
	{
		super(mContext, theme);
		this.mContext=mContext;
	}
	public PhotoAlterDialog(Activity mContext, int theme,Boolean picturecrop)
	{
		super(mContext, theme);
		this.mContext=mContext;
	}
	
	/**
	 * The only constructor that sets fragment. It leaves both flags false, so the fragment branch
	 * is the one taken.
	 */
	public PhotoAlterDialog(Activity mContext, int theme,Boolean picturecrop,Fragment fragment)
	{
		super(mContext, theme);
		this.mContext=mContext;
		this.fragment=fragment;
	}
	
	/**
	 * fragment stays null here, so the default codes, if reached, go to the activity.
	 */
	public PhotoAlterDialog(Activity mContext, int theme,Boolean picturecrop,boolean isflag ,boolean isflagtwo)
	{
		super(mContext, theme);
		this.mContext=mContext;
		flag_icon = isflag;
		flag_bg = isflagtwo;
	}
	 
	@Override
	protected void onCreate( Bundle savedInstanceState  )
	{
		super.onCreate(savedInstanceState);
		
		
		this.setContentView(R.layout.pic_popup_windotip);  
		
		// Dims the whole host activity to 50% opacity while the dialog is showing. The overridden
		// dismiss sets it back to 1.
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		lp.alpha = 0.5f;
		mContext.getWindow().setAttributes(lp);
		Window window = getWindow();
		//设置显示位置  
		window.setGravity(Gravity.BOTTOM);  
		//设置动画  
		window.setWindowAnimations(R.style.bottomDialog);   
		//设置对话框大小  
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);  
		
		
		Button btn_take_photo = (Button) this.findViewById(R.id.take_photo_button);  
        Button btn_pick_photo = (Button) this.findViewById(R.id.pick_photo_button);  
        Button btn_cancel = (Button) this.findViewById(R.id.cancel_button);  
          
        //设置监听  
        btn_take_photo.setOnClickListener(this);
		btn_pick_photo.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	
	@Override
	public void dismiss() {
		// Every close path, including all three buttons, ends here, so the host window's opacity
		// is always restored when the dialog closes.
		super.dismiss();
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		lp.alpha = 1f;
		mContext.getWindow().setAttributes(lp);
	}
	 
	@Override
	public void onClick(View v) {
		
		switch (v.getId())
        {  
        case R.id.take_photo_button:
        	// Dismissing first restores the host's opacity before the camera activity covers it.
        	this.dismiss();
            // 激活摄像头
            if (mContext.getExternalCacheDir() == null) {
                break;
            }
            String tmpPath = mContext.getExternalCacheDir().getPath() + "/tmp.png";
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // EXTRA_OUTPUT asks the camera app to write the full image to tmp.png in the external
            // cache, replacing any earlier capture there. The result handler has to read it from
            // that path.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tmpPath)) );
            // Camera request codes: 105 when flag_icon is set, 108 when flag_bg is set, otherwise
            // 101.
            if(flag_icon){
            	mContext.startActivityForResult(intent, 105);
            }else if(flag_bg){
            	mContext.startActivityForResult(intent, 108);
            }
            else
            {

            	if(fragment == null)
            		mContext.startActivityForResult(intent, 101);
            	else
            		fragment.startActivityForResult(intent, 101);

            }
            break;  
        case R.id.pick_photo_button:
        	this.dismiss();
            // 选择图片库
            String tmpPaths = mContext.getExternalCacheDir().getPath() + "/tmp.png";
            Intent intents = new Intent(Intent.ACTION_PICK);
            // Picks from the external-storage image table, filtered to image MIME types.
            intents.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            
            // Gallery request codes follow the camera ones: 106, 109, otherwise 102.
            if(flag_icon){
            	mContext.startActivityForResult(intents, 106);
            }else if(flag_bg){
            	mContext.startActivityForResult(intents, 109);
            }else
            {
            	if(fragment == null)
            		mContext.startActivityForResult(intents , 102);
            	else
            		fragment.startActivityForResult(intents , 102);
            }
            
            
            break;  
        case R.id.cancel_button:  
        	this.dismiss();
            break; 
        // Any other view id also just closes the dialog.
        default:
        	this.dismiss();
            break;  
        }  
		
	}
	
	public int getOutputX() {
		return outputX;
	}
	public void setOutputX(int outputX) {
		this.outputX = outputX;
	}
	public int getOutputY() {
		return outputY;
	}
	public void setOutputY(int outputY) {
		this.outputY = outputY;
	}
	public int getAspectY() {
		return aspectY;
	}
	public void setAspectY(int aspectY) {
		this.aspectY = aspectY;
	}
	public int getAspectX() {
		return aspectX;
	}
	public void setAspectX(int aspectX) {
		this.aspectX = aspectX;
	}
	
	
}
