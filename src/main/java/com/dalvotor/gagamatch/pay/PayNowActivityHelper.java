/*
 * Runs the payment step once an order exists. setPayInfo must be called with the order and card
 * Ids before showPayPopWindow, which opens the password window and, when a full password is
 * entered, sends its MD5 hash with both Ids to the server. getResult then routes on the reply code
 * to a success screen, a wrong-password dialog offering retry or reset, or a failure alert.
 * requestNetWork is the separate card-list fetch used by PayNowActivity, and its reply goes to the
 * INetWork passed in rather than to this helper.
 */
package com.dalvotor.gagamatch.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.me.RechargeActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.MD5;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.PassWordEditText;

public class PayNowActivityHelper implements INetWork{
	private Context mContext;
	PayPopWindow payPopWindow;
	private Handler mHandler;
	ErrorInputDialog errorInputDialog;
	String orderId;
	String payId;
	public PayNowActivityHelper(Context context){
		mContext = context;
		mHandler = new Handler();
	}
	public void setPayInfo(String orderId,String payId)
	{
		this.orderId = orderId;
		this.payId = payId;
	}
	public void showPayPopWindow(){

		// show must come before the listener and field calls below, because the dialog looks up
		// its views in onCreate, which runs on the first show.
		payPopWindow = new PayPopWindow(mContext, R.style.dialogstyle);
		payPopWindow.show();
		payPopWindow.setOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.back){
					payPopWindow.dismiss();
				}
				
			}
		});
		
		// After 100 ms the soft keyboard is toggled for the password field; toggleSoftInput flips
		// the current state, so it shows the keyboard only if it was hidden at that moment.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);
		payPopWindow.getPassWordEditText().setPassWordInputListener(
				new PassWordEditText.PassWordInputListener() {
					
					@Override
					public void onFinishInput(String _inputcontent) {
						// The loading layout stays visible until getResult dismisses the window on
						// any reply code.
						payPopWindow.getLoadingLayout().setVisibility(View.VISIBLE);
						payNetWork(orderId,MD5.getMD5(_inputcontent),payId);
						// Toggles the keyboard again after sending, which hides it if it is still
						// showing.
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								InputMethodManager inputManager = (InputMethodManager) mContext
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								inputManager.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}, 100);
					}
				});
		// Empties the password field before the user types.
		payPopWindow.getPassWordEditText().clearPassWord();
		
	}
	
	public void showErrorDialog()
	{
		
		// mContext must be an Activity here, or the cast throws ClassCastException.
		errorInputDialog = new ErrorInputDialog((Activity)mContext,R.style.dialogstyle);
		errorInputDialog.show();
		
		errorInputDialog.setOnButtonListener(new ErrorInputDialog.DialogClickListener() {
			@Override
			public void retry() {
				errorInputDialog.dismiss();
				// Retry builds a new password window that reuses the same orderId and payId.
				showPayPopWindow();
			}
			
			@Override
			public void forget_password() {
				errorInputDialog.dismiss();
				goto_forget_password();
				
			}
		});
	}
	public void goto_forget_password()
	{
		Intent mIntent = new Intent(mContext,MyCreditCard.class);
		mIntent.putExtra("entry", 1);
		mIntent.putExtra("isfrom", false);
		mContext.startActivity(mIntent);
	}
	public void requestNetWork(INetWork Inet)
	{
		Util.ShowWaiting(mContext);
		NetWork network = new NetWork(mContext, mHandler, Inet);
		String url = Common.GAGAURL+"/CardInfo/"+GagaApplication.getZK();
		network.startConnection(null, url, "GET");
	}
	
	public void payNetWork(String orderId,String password,String payId)
	{
		// The order Id, card Id and hashed password are path segments after the getZK() value.
		// Unlike requestNetWork, this request shows no waiting indicator.
		String url = Common.GAGAURL+"/MasapayOpera/"+GagaApplication.getZK()+"/"+orderId+"/"+payId+"/"+password;
		NetWork network = new NetWork(mContext, mHandler, this);
		network.startConnection(null, url, "GET");
	}
	@Override
	public void getResult(int code, String result) {
		// 32: wrong pay password
		if(code==1)
		{
			// On success an alert is shown, the window closed, and RechargeActivity brought
			// forward with CLEAR_TOP, which removes the activities above it if it is already in
			// the task.
			Util.ShowAlert(mContext, mContext.getResources().getString(R.string.pay_sucess));
			payPopWindow.dismiss();
			Intent mIntent = new Intent(mContext,RechargeActivity.class);
			
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(mIntent);
		}
		else if(code==32)
		{
			payPopWindow.dismiss();
			showErrorDialog();
		}
		else
		{
			// Any code other than 1 or 32 closes the window and shows a failure alert.
			payPopWindow.dismiss();
			Util.ShowAlert(mContext, mContext.getResources().getString(R.string.pay_fail));
		}
	}
}
