/*
 * Dialog that shows the alert_dialog layout with the given theme; the flag decides whether
 * touching outside the dialog cancels it.
 */
package com.dalvotor.sys.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import cn.com.dalvotor.gagamatch.R;

public class AlertDialog extends Dialog {
	ProgressBar xlistview_header_progressbar;

	public AlertDialog(Context context, int theme,  boolean Cancelable) {
		super(context, theme);
		setContentView(R.layout.alert_dialog);
		this.setCanceledOnTouchOutside(Cancelable);
	}

}
