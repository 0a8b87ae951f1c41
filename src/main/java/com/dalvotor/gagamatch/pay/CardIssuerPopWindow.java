/*
 * A dialog for choosing a card issuer from three rows, which dims the host activity's window while
 * open. onCreate sets the host window alpha to 0.5 and lays the dialog full-width in the centre,
 * and dismiss restores alpha 1. The row views exist only after onCreate, so setOnClickListener has
 * to be called after show.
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
import android.widget.LinearLayout;

import cn.com.dalvotor.gagamatch.R;

public class CardIssuerPopWindow extends Dialog {

	private Activity mContext;
	LinearLayout l_visa, l_master_card, l_jcb;
	View.OnClickListener mOnClickListener;

	public CardIssuerPopWindow(Context context) {
		super(context);
		// The context is cast to Activity because its window is dimmed and restored.
		this.mContext = (Activity) context;
	}

	public CardIssuerPopWindow(Context context, int theme) {
		super(context, R.style.dialogstyle);
		this.mContext = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_issuer);

		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		lp.alpha = 0.5f;
		mContext.getWindow().setAttributes(lp);

		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		initViews();
	}

	private void initViews() {
		l_visa = (LinearLayout) findViewById(R.id.l_visa);
		l_master_card = (LinearLayout) findViewById(R.id.l_master_card);
		l_jcb = (LinearLayout) findViewById(R.id.l_jcb);
	}

	/**
	 * One listener serves all three rows, so the caller tells them apart by view id.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
		l_visa.setOnClickListener(mOnClickListener);
		l_master_card.setOnClickListener(mOnClickListener);
		l_jcb.setOnClickListener(mOnClickListener);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Alpha is reset to 1 after the dialog closes, undoing the dimming set in onCreate.
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		lp.alpha = 1f;
		mContext.getWindow().setAttributes(lp);
	}

}
