/*
 * A full-screen popup that lets the user pick one of two genders from a pair of checkboxes and, on
 * submit, writes the chosen string into the TextView passed in by the caller. The constructor
 * inflates the layout, routes all four clicks to this object, and wraps the layout in a
 * ViewFlipper that becomes the popup content. Showing the popup dims the host activity window to
 * half opacity, and any dismissal restores it through the dismiss listener. The pending choice is
 * held in the gender field and copied out only on submit.
 */
package com.dalvotor.sys.view.genderselector;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.com.dalvotor.gagamatch.R;

public class SelectGender extends PopupWindow implements View.OnClickListener,
        PopupWindow.OnDismissListener {
    private Activity mContext;
    CheckBox boy, girl;
    Button btn_submit, btn_cancel;
    TextView text;
    View rootview;
    String gender;
    ViewFlipper viewfipper;

    public SelectGender(Activity context, TextView gender_text) {
        super(context);
        mContext = context;
        text = gender_text;

        rootview = LayoutInflater.from(mContext).inflate(
                R.layout.gender_selector, null);
        boy = (CheckBox) rootview.findViewById(R.id.cb_male);
        girl = (CheckBox) rootview.findViewById(R.id.cb_famale);
        btn_submit = (Button) rootview.findViewById(R.id.birth_submit);
        btn_cancel = (Button) rootview.findViewById(R.id.birth_cancel);
        btn_submit.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        boy.setOnClickListener(this);
        girl.setOnClickListener(this);
        viewfipper = new ViewFlipper(context);
        viewfipper.setLayoutParams(new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        // Starts as the girl string, so submitting without tapping either checkbox writes that
        // value.
        gender = mContext.getString(R.string.girl);
        viewfipper.addView(rootview);
        viewfipper.setFlipInterval(6000000);
        setContentView(viewfipper);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // A fully transparent background, so only the inflated layout shows over the dimmed
        // activity.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

        update();
        setOnDismissListener(this);

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The alpha is set on the host activity window, not on the popup, so the page behind is
        // what fades.
        WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
        // 设置阴影渐变透明度
        params.alpha = 0.5f;
        mContext.getWindow().setAttributes(params);
        viewfipper.startFlipping();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.birth_submit:
                // Only submit publishes the choice; cancel leaves the TextView alone, but the
                // field keeps the last tapped value if the popup is shown again.
                text.setText(gender);
                dismiss();
                break;
            case R.id.birth_cancel:
                dismiss();
                break;
            case R.id.cb_male:
                // Both boxes are set explicitly, so they act as a radio pair and tapping an
                // already checked box does not uncheck it.
                boy.setChecked(true);
                boy.setTextColor(mContext.getResources().getColor(R.color.white));
                girl.setChecked(false);
                girl.setTextColor(mContext.getResources()
                        .getColor(R.color.translate_color));
                gender = mContext.getString(R.string.boy);
                break;
            case R.id.cb_famale:
                boy.setChecked(false);
                boy.setTextColor(mContext.getResources().getColor(R.color.translate_color));
                girl.setChecked(true);
                girl.setTextColor(mContext.getResources().getColor(R.color.white));
                gender = mContext.getString(R.string.girl);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss() {
        // Runs on every dismissal, including submit and cancel, so the activity always returns to
        // full opacity.
        WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
        // 设置阴影渐变透明度
        params.alpha = 1f;
        mContext.getWindow().setAttributes(params);
    }

}
