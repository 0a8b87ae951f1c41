/*
 * A confirmation dialog with a message and ok and cancel text buttons. Each button first dismisses
 * the dialog, then calls the matching DialogClickListener method if one is set. onCreate dims the
 * owning Activity's window to 0.5 alpha, and dismiss sets it back to 1.0. The setConfirmText
 * overloads use views found in onCreate, so they must be called after the dialog has been shown.
 */
package com.dalvotor.sys.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.common.StringUtil;

/**
 * 
 *提示对话框
 */
public class MessageDialog extends Dialog {

	private DialogClickListener mListener;
	private TextView txt;

	private TextView ok;
	private TextView cancel;
	private Activity mActivity;

	public MessageDialog(Activity context) {
		super(context);
		this.mActivity = context;
	}

	public MessageDialog(Activity activity, int theme) {
		super(activity, theme);
		this.mActivity = activity;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.messagedialog);
		WindowManager.LayoutParams params = mActivity.getWindow().getAttributes(); // 获取页面的属性
		// Widens the dialog's own window to the parent's width, while the Activity's attributes
		// above only carry the alpha change.
		getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT; // 设置dialog的宽度
		params.alpha = 0.5f; // 设置Activity 透明度
		mActivity.getWindow().setAttributes(params);

		ok = (TextView) this.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Dismissing first restores the Activity's opacity before the listener runs.
				MessageDialog.this.dismiss();
				if (mListener != null) {
					mListener.ok();
				}

			}
		});
		cancel = (TextView) this.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MessageDialog.this.dismiss();
				if (mListener != null) {
					mListener.cancel();
				}
			}
		});
		txt = (TextView) this.findViewById(R.id.txt);
	}
	
	@Override
	public void dismiss() {
		
		super.dismiss();
		
		WindowManager.LayoutParams params = mActivity.getWindow().getAttributes(); // 获取页面的属性
		params.alpha = 1.0f; // 设置Activity 透明度
		mActivity.getWindow().setAttributes(params);
	}

	public void setConfirmText(String text, String oktxt, String canceltxt) {
		txt.setText(text);
		ok.setText(oktxt);
		cancel.setText(canceltxt);

		// A blank cancel label hides the button. A later call with a non-blank label does not make
		// it visible again.
		if (StringUtil.isBlank(canceltxt)) {
			cancel.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置按钮状态
	 * 
	 * @param text
	 * @param oktxt
	 * @param canceltxt
	 */
	public void setConfirmText(int text, int oktxt, int canceltxt) {
		txt.setText(mActivity.getString(text));
		ok.setText(mActivity.getString(oktxt));
		// -1 serves as the "no cancel button" marker, since the other values are string resource
		// ids passed to getString.
		if (-1 == canceltxt) {
			cancel.setVisibility(View.GONE);

		} else {
			cancel.setText(mActivity.getString(canceltxt));

		}

	}
	public void setOnButtonListener(DialogClickListener listener) {
		mListener = listener;

	}

	public interface DialogClickListener {
		public void ok();

		public void cancel();
	}

}
