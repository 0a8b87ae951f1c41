/*
 * A two-button dialog that does nothing on its own: each button forwards to the
 * DialogClickListener given to setOnButtonListener, so the host must set one before a tap has any
 * effect. The layout and window settings are applied in onCreate, which runs when the dialog is
 * first shown.
 */
package com.dalvotor.gagamatch.pay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.com.dalvotor.gagamatch.R;

/**
 * Shown when the server answers 32 (wrong pay password): try again or go to the forgotten pay
 * password flow. The listener dismisses the dialog itself.
 */
public class ErrorInputDialog extends Dialog {
	private DialogClickListener mListener;
	private Activity mActivity;

	public ErrorInputDialog(Activity mActivity, int theme) {
		super(mActivity, theme);
		this.mActivity = mActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.error_input_pay_dialog);

		// params are the host activity's window attributes: the dim amount is written there and
		// set back on the activity's window, while width and gravity are changed in place on the
		// dialog's own window.
		WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
		this.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		params.dimAmount = 0.5f;
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mActivity.getWindow().setAttributes(params);

		findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap made while no listener is set is ignored rather than throwing.
				if (mListener != null)
					mListener.retry();
			}
		});
		findViewById(R.id.forget_password).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.forget_password();
			}
		});
	}

	public void setOnButtonListener(DialogClickListener listener) {
		mListener = listener;
	}

	public interface DialogClickListener {
		public void retry();

		public void forget_password();
	}
}
