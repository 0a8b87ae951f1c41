/*
 * Bottom-docked dialog for starting a new post, with a text-mood row, a photo row and a cancel
 * button. The constructor inflates the layout, routes all three views to onClick, and sizes the
 * window full width at the bottom with the bottomDialog animation. Both post rows open
 * WriteModeActivity, differing only in the "type" extra. show(View) records the anchor view in
 * currView before showing.
 */
package com.dalvotor.gagamatch.writemood;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.dalvotor.gagamatch.R;

// 发心情
@SuppressWarnings("deprecation")
public class WriteMoodPopuWindow extends Dialog implements OnClickListener {

	LinearLayout ly_sendphoto, ly_wirtemood;
	ImageView btn_cancel;
	public View currView;
	Activity context;

	public WriteMoodPopuWindow(Activity context) {
		super(context, R.style.processDialog);
		this.context = context;
		setContentView(R.layout.writemood_popup_window);
		ly_sendphoto = (LinearLayout) findViewById(R.id.ly_sendphoto);
		ly_wirtemood = (LinearLayout) findViewById(R.id.ly_wirtemood);
		btn_cancel = (ImageView) findViewById(R.id.cancel_button);

		btn_cancel.setOnClickListener(this);
		ly_sendphoto.setOnClickListener(this);
		ly_wirtemood.setOnClickListener(this);

		Window window = this.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.bottomDialog);
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View view) {
		// Views are matched by identity against the stored fields; the mood row sends type "1" and
		// the photo row sends type "0".
		if (view.equals(ly_wirtemood)) {
			// Each branch dismisses the dialog first; cancel does nothing else.
			this.dismiss();
			Intent intent = new Intent(context, WriteModeActivity.class);
			intent.putExtra("type", "1");
			context.startActivity(intent);
		} else if (view.equals(ly_sendphoto)) {
			this.dismiss();
			Intent intent = new Intent(context, WriteModeActivity.class);
			intent.putExtra("type", "0");
			context.startActivity(intent);
		} else if (view.equals(btn_cancel)) {
			this.dismiss();
		}
	}

	public void show(View currView) {
		this.currView = currView;
		super.show();
	}

}
