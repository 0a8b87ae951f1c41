/*
 * A dialog of seven image buttons that records which one was tapped as a short "@"-prefixed code
 * in transType, closes itself and then notifies the registered DialogClickCallBack, which reads
 * the choice through getTransType. show dims the host Activity's window to half opacity and
 * animates the button wrapper in; dismiss animates it out and restores full opacity. Both cast the
 * context to Activity, so the dialog must be built with an Activity.
 */
package com.dalvotor.sys.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.com.dalvotor.gagamatch.R;

public class LanguageChooseDialog_Talk extends Dialog {

    /**
     * Returned by getTransType until a button is tapped; it keeps the last choice across later
     * shows of the same instance.
     */
    private String transType = "@cn";
    private Handler mHandler;
    private RelativeLayout LanguageButtonsWrapper;
    private Context context;
    private DialogClickCallBack callback;

    public LanguageChooseDialog_Talk(Context context) {
        super(context);
        this.context = context;
    }

    public LanguageChooseDialog_Talk(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.languagechoosedialog);
        mHandler = new Handler();
        // One listener serves all seven buttons and tells them apart by view id in onClick.
        TransButtonListener transListener = new TransButtonListener();
        ImageButton jian_btn=(ImageButton) findViewById(R.id.jian);
        jian_btn.setOnClickListener(transListener);
        ImageButton fan_btn=(ImageButton) findViewById(R.id.fan);
        fan_btn.setOnClickListener(transListener);
        ImageButton ying_btn=(ImageButton) findViewById(R.id.ying);
        ying_btn.setOnClickListener(transListener);
        ImageButton han_btn=(ImageButton) findViewById(R.id.han);
        han_btn.setOnClickListener(transListener);
        ImageButton ri_btn=(ImageButton) findViewById(R.id.ri);
        ri_btn.setOnClickListener(transListener);
        ImageButton xi_btn=(ImageButton) findViewById(R.id.xi);
        xi_btn.setOnClickListener(transListener);
        ImageButton de_btn=(ImageButton) findViewById(R.id.de);
        de_btn.setOnClickListener(transListener);

    }
    
    /**
     * Init is given the context before the in-animation starts; both calls pass 300 to the
     * animation helper.
     */
    private void ShowPopWindow(){
    	LanguageChooseAnimations.Init(this.context);
        LanguageChooseAnimations.startAnimationsIn(LanguageButtonsWrapper, 300);
    }

    private void ClosePopWindow(){
        LanguageChooseAnimations.startAnimationsOut(LanguageButtonsWrapper, 300);
    }
    
    @Override
    public void show()
    {
    	super.show();

        // The host Activity's window, not the dialog, is dimmed; dismiss sets the same attribute
        // back to 1.0.
        WindowManager.LayoutParams params = ((Activity) this.context).getWindow().getAttributes();
        params.alpha = 0.5f;
        ((Activity) this.context).getWindow().setAttributes(params);
        
        // Looked up after super.show, because the first show runs onCreate, which sets the content
        // view this id lives in.
        this.LanguageButtonsWrapper=(RelativeLayout) this.findViewById(R.id.language_buttons_wrapper);  
        this.ShowPopWindow();
    }
    
    @Override
    public void dismiss(){
    	// The out-animation starts before super.dismiss removes the dialog window.
    	this.ClosePopWindow();
    	
    	WindowManager.LayoutParams params = ((Activity) this.context).getWindow().getAttributes();
        params.alpha = 1.0f;
        ((Activity) this.context).getWindow().setAttributes(params);
    	super.dismiss();
    }

    private class TransButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // An unknown id falls through to default and keeps the previous transType, but the
            // dialog still closes and the callback still fires.
            switch (v.getId()) {
                case R.id.jian:
                    transType = "@cn";
                    break;
                case R.id.fan:
                    transType = "@tr";
                    break;
                case R.id.ying:
                    transType =  "@en";
                    break;
                case R.id.han:
                    transType = "@ko";
                    break;
                case R.id.ri:
                    transType =  "@jp";
                    break;
                case R.id.xi:
                    transType =  "@sp";
                    break;
                case R.id.de:
                    transType =  "@gm";
                    break;
                default:
                    break;
            }
            // transType is already updated here, so the callback reads the new value. onClick
            // calls callback without a null check, so setClickListener must run before any button
            // can be tapped.
            dismiss();
            callback.callback();
        }
    }

    public String getTransType() {
        return transType;
    }
    
    public void setClickListener(DialogClickCallBack callback)
    {
    	this.callback=callback;
    }
    
    public interface DialogClickCallBack {
        void callback();
    }
}
