/*
 * Shows three recharge buttons and turns a tap into a payment request: the chosen amount and gold
 * are saved through PayInfoSharePreceHelper and also passed as intent extras when PayActivity is
 * started. The back button finishes the screen, and Umeng analytics is told of each resume and
 * pause.
 */
package com.dalvotor.gagamatch.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.pay.PayActivity;
import com.dalvotor.gagamatch.pay.PayInfoSharePreceHelper;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.view.BaseActivity;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GagaApplication.getInstance().addActivity(this);
        setContentView(R.layout.recharge_activity);
        TextView title = (TextView)findViewById(R.id.title);
        title.setText (getString(R.string.account_recharge));
        ImageView left_iv = (ImageView)findViewById(R.id.left_btn);
        left_iv.setOnClickListener(this);
        // The right button in this layout is hidden; only the back button and the three recharge
        // buttons are wired.
        findViewById(R.id.right_btn).setVisibility(View.GONE);
        Button recharge19 = (Button)findViewById(R.id.recharge19);
        recharge19.setOnClickListener(this);
        Button recharge49 = (Button)findViewById(R.id.recharge49);
        recharge49.setOnClickListener(this);
        Button recharge99 = (Button)findViewById(R.id.recharge99);
        recharge99.setOnClickListener(this);
	}

	@Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.left_btn:
            finish ();
            break;
        case R.id.recharge19:{
              // Each case stores the price as floats through the helper and then sends the same
              // values as double extras, since 19.9 and 20.0 are double literals; a reader of the
              // extras must use getDoubleExtra. The three cases differ only in the numbers and the
              // order_info text.
              PayInfoSharePreceHelper.getInstance(this).setMoneyAndGold(19.9f, 20.0f);
              Intent PayIntent19 = new Intent();  
              PayIntent19.setClass(this, PayActivity.class);  
              PayIntent19.putExtra("order_info","20Gold");
              PayIntent19.putExtra("money",19.9);
              PayIntent19.putExtra("gold",20.0);
              // With CLEAR_TOP, if a PayActivity is already in the task, the activities above it
              // are closed instead of a second copy being stacked.
              PayIntent19.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              startActivity(PayIntent19);
	            break;}
        case R.id.recharge49:{
	            PayInfoSharePreceHelper.getInstance(this).setMoneyAndGold(49.9f, 50.0f);
	            Intent PayIntent49 = new Intent();  
	            PayIntent49.setClass(this, PayActivity.class);  
	            PayIntent49.putExtra("order_info","50Gold");
	            PayIntent49.putExtra("money",49.9);
	            PayIntent49.putExtra("gold",50.0);
	            PayIntent49.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(PayIntent49);
        	break;}
        case R.id.recharge99:{
            PayInfoSharePreceHelper.getInstance(this).setMoneyAndGold(99.9f, 100.0f);
            Intent PayIntent99 = new Intent();  
            PayIntent99.setClass(this, PayActivity.class);  
            PayIntent99.putExtra("order_info","100Gold");
            PayIntent99.putExtra("money",99.9);
            PayIntent99.putExtra("gold",100.0);
        	PayIntent99.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(PayIntent99);
        	break;}
        default:
            break;
        }
    }

	private void showPayDialog(final double money, final int gold) {
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 is handled; result code 0 matches RESULT_CANCELED, 2 is logged as an
		// invalid payment, and any other code is ignored.
		if (requestCode == 1)
		{
			if (resultCode == 0)
			{
				Log.i("paymentExample", "The user canceled.");
			}
			else if (resultCode == 2)
			{
				Log.i("paymentExample", "An invalid Payment was submitted. Please see the docs.");
			}
		}
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking needs onResume and onPause to be paired, so both lifecycle
        // methods forward to MobclickAgent after calling super.
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
