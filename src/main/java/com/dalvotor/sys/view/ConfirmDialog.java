/*
 * Two-button confirmation dialog: onCreate inflates the confirmdialog layout, stretches the window
 * to full width, centres it and dims what is behind by half. The setConfirmText overloads fill the
 * message and button labels and can hide the cancel button. They use views found in onCreate, so
 * they only work once the dialog has been shown. Either button dismisses the dialog first and then
 * calls the optional DialogClickListener.
 */
package com.dalvotor.sys.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.common.StringUtil;

public class ConfirmDialog extends Dialog {
	private DialogClickListener mListener;
	private TextView ok,cancel;
	private TextView txt;
	private Activity mActivity;
	public ConfirmDialog(Activity mActivity){
		this(mActivity,R.style.dialogstyle);
	}
	public ConfirmDialog(Activity mActivity, int theme) {
		super(mActivity,  theme);
		this.mActivity=mActivity;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.confirmdialog);
		
	    WindowManager.LayoutParams params =
	            this.getWindow().getAttributes();
	    this.getWindow().getAttributes().width=WindowManager.LayoutParams.MATCH_PARENT;
	    this.getWindow().getAttributes().gravity=Gravity.CENTER;
	    params.dimAmount = 0.5f;
	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
	    this.getWindow().setAttributes(params);
	    
	    ok=(TextView)findViewById(R.id.ok);
	    ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ConfirmDialog.this.dismiss();
				if(mListener!=null)
			    	mListener.ok();
			}
		});
	    cancel=(TextView)findViewById(R.id.cancel);
	    cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ConfirmDialog.this.dismiss();
				if(mListener!=null)
			   	mListener.cancel();
			}
		});
	    txt=(TextView)findViewById(R.id.txt);
	}
	/**
	 * A blank cancel label hides the cancel button, so setConfirmText("Delete?", "OK", "") leaves
	 * one button; nothing in this class makes it visible again.
	 */
	public void setConfirmText(String text,String oktxt,String canceltxt){
		txt.setText(text);
		ok.setText(oktxt);
		cancel.setText(canceltxt);
		if(StringUtil.isBlank(canceltxt))
			cancel.setVisibility(View.GONE);

	}
	public void setOnButtonListener(DialogClickListener listener)
	  {
	    mListener=listener;
	  }
	
    /**
     * After dismissing, it writes dimAmount 0.5 back to the host activity's window attributes.
     */
    @Override
    public void dismiss() {
    	super.dismiss();
    	 WindowManager.LayoutParams params =
 	            mActivity.getWindow().getAttributes();
 	    params.dimAmount = 0.5f;
 	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
 	    mActivity.getWindow().setAttributes(params);
    }

	
	public interface DialogClickListener
	{
		public void ok();
		public void cancel();
	}
	/**
	 * Takes string resource ids; passing -1 as cancelId hides the cancel button instead of loading
	 * a string.
	 */
	public void setConfirmText(int text, int okId, int cancelId) {
		txt.setText(mActivity.getString(text));
		ok.setText(mActivity.getString(okId));
		if(-1==cancelId)
			cancel.setVisibility(View.GONE);
		else
			cancel.setText(mActivity.getString(cancelId));
		
	}

}
