/*
 * Bottom-anchored dialog that holds the pay password field, a back icon and a loading layout, as
 * used by PayNowActivityHelper. Its views are looked up in onCreate, which Dialog runs on the
 * first show. Until show has been called, the getters return null and setOnclickListener would
 * fail on a null icon.
 */
package com.dalvotor.gagamatch.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.view.PassWordEditText;

public class PayPopWindow extends Dialog {

	private Activity mContext;
	ImageView iv_back;
	TextView title;
	PassWordEditText passWordEditText;
	private LinearLayout loadingLayout;
	View.OnClickListener mOnClickListener;

	/**
	 * Both constructors cast the context to Activity, so any other Context throws
	 * ClassCastException.
	 */
	public PayPopWindow(Context context) {
		super(context);
		mContext = (Activity) context;
	}

	public PayPopWindow(Context context, int theme) {
		super(context, R.style.dialogstyle);
		mContext = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_password_pay);
		// The dim amount is set on the host activity's window attributes, while FLAG_DIM_BEHIND is
		// added to this dialog's own window, which dims whatever lies behind the dialog.
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mContext.getWindow().setAttributes(lp);


		// Gravity BOTTOM with full width and wrap-content height makes the dialog a full-width
		// panel along the bottom edge.
		Window mWindow = getWindow();
		mWindow.setGravity(Gravity.BOTTOM);
		mWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {

		iv_back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(mContext.getResources().getString(R.string.input_pay_password));
		passWordEditText = (PassWordEditText) findViewById(R.id.passwordEt);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
	}

	@Override
	public void dismiss() {
		super.dismiss();

		// After dismissing, the same 0.5 dim amount and flag are applied again, as in onCreate.
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mContext.getWindow().setAttributes(lp);
	}

	/**
	 * Only the back icon receives the listener; iv_back is set in onCreate, so this must run after
	 * show.
	 */
	public void setOnclickListener(View.OnClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
		iv_back.setOnClickListener(mOnClickListener);
		
	}
	public PassWordEditText getPassWordEditText() {
		return passWordEditText;
	}

	public void setPassWordEditText(PassWordEditText passWordEditText) {
		this.passWordEditText = passWordEditText;
	}

	public LinearLayout getLoadingLayout() {
		return loadingLayout;
	}

	public void setLoadingLayout(LinearLayout loadingLayout) {
		this.loadingLayout = loadingLayout;
	}

}
