/*
 * Shows the user's gold balance and eight upgrade tiles, and buys a membership period with gold
 * after the user confirms. A tap on a tile marks it selected and runs confirm, which sets the
 * shared type/timespan/coin fields and opens a ConfirmDialog. Its ok callback checks the balance
 * shown on screen against coin and sends a PUT through UpgradeNetWork. Whatever the server
 * answers, the result handler fetches the user's info again, stores the new gold value and calls
 * notifyDataSetChanged, so getView redraws the balance.
 */
package com.dalvotor.gagamatch.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.user.GetUsertInfoConnection;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.ConfirmDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter whose rows are the account screen; it is also the click listener for the recharge
 * button and for every tile.
 */
public class AccountAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Only its size and its items are used, so each entry yields one inflated account row.
	 */
	private ArrayList<LinearLayout> layoutList;
	private Activity context;
	private Handler mHandler;
	/**
	 * Gets all eight tiles added on every getView call, so setLayoutSelected can clear the
	 * selection before marking one tile.
	 */
	private ArrayList<LinearLayout> layoutList1 = new ArrayList<LinearLayout>();
	LinearLayout layout_vip_one, layout_vip_three, layout_vip_six,
			layout_vip_twelve, layout_king_one, layout_king_three,
			layout_king_six, layout_king_twelve;
	/**
	 * Purchase parameters written by confirm and read later by the dialog's ok callback. The
	 * defaults match the one-month vip tile that getView preselects.
	 */
	String type = "2";
	String timespan = "1";
	String coin = "199";
	/**
	 * Holds the balance view from the last inflated row, which the ok callback parses as the
	 * current gold.
	 */
	TextView myaccount;
	Button recharge;

	public AccountAdapter(Activity context, ArrayList<LinearLayout> layoutList) {
		this.layoutList = layoutList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return layoutList.size();
	}

	@Override
	public Object getItem(int position) {
		return layoutList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call and convertView is not used, so every redraw reads
		// the balance afresh from GagaApplication.user.
		final View view = LayoutInflater.from(context).inflate(
				R.layout.myaccountfragment, null);
		// Created on the thread that calls getView and later handed to UpgradeNetWork and NetWork,
		// so their callbacks can post back to that thread.
		mHandler = new Handler();
		myaccount = (TextView) view.findViewById(R.id.myaccount);
		// Appending "" turns the number into text, which the ok callback turns back into a number
		// with Double.parseDouble.
		myaccount.setText(GagaApplication.user.getGold() + "");
		Button recharge = (Button) view.findViewById(R.id.recharge);
		recharge.setOnClickListener(this);

		layout_vip_one = (LinearLayout) view.findViewById(R.id.layout_vip_one);
		layout_vip_one.setOnClickListener(this);
		layoutList1.add(layout_vip_one);

		layout_vip_three = (LinearLayout) view
				.findViewById(R.id.layout_vip_three);
		layout_vip_three.setOnClickListener(this);
		layoutList1.add(layout_vip_three);

		layout_vip_six = (LinearLayout) view.findViewById(R.id.layout_vip_six);
		layout_vip_six.setOnClickListener(this);
		layoutList1.add(layout_vip_six);

		layout_vip_twelve = (LinearLayout) view
				.findViewById(R.id.layout_vip_twelve);
		layout_vip_twelve.setOnClickListener(this);
		layoutList1.add(layout_vip_twelve);

		layout_king_one = (LinearLayout) view
				.findViewById(R.id.layout_king_one);
		layout_king_one.setOnClickListener(this);
		layoutList1.add(layout_king_one);

		layout_king_three = (LinearLayout) view
				.findViewById(R.id.layout_king_three);
		layout_king_three.setOnClickListener(this);
		layoutList1.add(layout_king_three);

		layout_king_six = (LinearLayout) view
				.findViewById(R.id.layout_king_six);
		layout_king_six.setOnClickListener(this);
		layoutList1.add(layout_king_six);

		layout_king_twelve = (LinearLayout) view
				.findViewById(R.id.layout_king_twelve);
		layout_king_twelve.setOnClickListener(this);
		layoutList1.add(layout_king_twelve);
		Button recharge1 = (Button) view.findViewById(R.id.recharge);
		recharge1.setOnClickListener(this);

		// Only the highlight is set here; the fields already hold the one-month vip values, so no
		// dialog is needed.
		layout_vip_one.setSelected(true);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge:
			Intent recharge = new Intent(context, RechargeActivity.class);
			recharge.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(recharge);
			break;
		case R.id.layout_vip_one:
			setLayoutSelected((LinearLayout) v);
			confirm(v);
			break;
		case R.id.layout_vip_three:
			setLayoutSelected((LinearLayout) v);
			confirm(v);
			break;
		case R.id.layout_vip_six:
			setLayoutSelected((LinearLayout) v);
			confirm(v);
			break;
		case R.id.layout_vip_twelve:
			setLayoutSelected((LinearLayout) v);
			confirm(v);
			break;
		case R.id.layout_king_one:
			setLayoutSelected((LinearLayout) v);
			// King tiles open the purchase dialog only when getVip() as text is not "2"; otherwise
			// an alert is shown and nothing is bought.
			if (!(GagaApplication.user.getVip() + "").equals("2")) {
				confirm(v);
			} else {
				Util.ShowAlert(context, context.getString(R.string.my_super_vip));
			}
			break;
		case R.id.layout_king_three:
			setLayoutSelected((LinearLayout) v);
			if (!(GagaApplication.user.getVip() + "").equals("2")) {
				confirm(v);
			} else {
				Util.ShowAlert(context, context.getString(R.string.my_super_vip));
			}
			break;
		case R.id.layout_king_six:
			setLayoutSelected((LinearLayout) v);
			if (!(GagaApplication.user.getVip() + "").equals("2")) {
				confirm(v);
			} else {
				Util.ShowAlert(context, context.getString(R.string.my_super_vip));
			}
			break;
		case R.id.layout_king_twelve:
			setLayoutSelected((LinearLayout) v);
			if (!(GagaApplication.user.getVip() + "").equals("2")) {
				confirm(v);
			} else {
				Util.ShowAlert(context, context.getString(R.string.my_super_vip));
			}
			break;
		}

	}

	/**
	 * Clears the selected state on every collected tile, then marks the tapped one, so only one
	 * tile looks selected.
	 */
	private void setLayoutSelected(LinearLayout layout) {
		for (LinearLayout layout1 : layoutList1) {
			layout1.setSelected(false);
		}
		layout.setSelected(true);
	}

	private void confirm(View v) {
		// The dialog is shown first and given its text after the switch below has set it.
		ConfirmDialog dialog = new ConfirmDialog(context,
				R.style.dialogstyle);
		dialog.show();
		String txt = context.getString(R.string.vip_one_prompt);
		// Maps the tile to type, months and gold cost, e.g. layout_vip_three gives type "2",
		// timespan "3", coin "499", and layout_king_six gives type "1", timespan "6", coin "90".
		switch (v.getId()) {
		case R.id.layout_vip_one:
			txt = context.getString(R.string.vip_one_prompt);
			type = "2";
			timespan = "1";
			coin = "199";
			break;
		case R.id.layout_vip_three:
			txt = context.getString(R.string.vip_three_prompt);
			type = "2";
			timespan = "3";
			coin = "499";
			break;
		case R.id.layout_vip_six:
			txt = context.getString(R.string.vip_six_prompt);
			type = "2";
			timespan = "6";
			coin = "899";
			break;
		case R.id.layout_vip_twelve:
			txt = context.getString(R.string.vip_twelve_prompt);
			type = "2";
			timespan = "12";
			coin = "1499";
			break;
		case R.id.layout_king_one:
			txt = context.getString(R.string.king_one_prompt);
			type = "1";
			timespan = "1";
			coin = "20";
			break;
		case R.id.layout_king_three:
			txt = context.getString(R.string.king_three_prompt);
			type = "1";
			timespan = "3";
			coin = "50";
			break;
		case R.id.layout_king_six:
			txt = context.getString(R.string.king_six_prompt);
			type = "1";
			timespan = "6";
			coin = "90";
			break;
		case R.id.layout_king_twelve:
			txt = context.getString(R.string.king_twelve_prompt);
			type = "1";
			timespan = "12";
			coin = "150";
			break;

		}

		dialog.setConfirmText(txt, context.getString(R.string.ok),
				context.getString(R.string.cancel));
		dialog.setOnButtonListener(new ConfirmDialog.DialogClickListener() {
			public void ok() {
				// The balance text is compared with the cost read from the fields when ok is
				// pressed, e.g. balance "250" against coin "499" shows the notenough alert, and no
				// request is sent.
				if (Double.parseDouble(myaccount.getText().toString()) >= Double
						.parseDouble(coin)) {
					UpgradeNetWork upgrade = new UpgradeNetWork(mHandler,
							context);
					upgrade.submitServer(type, timespan,
							GagaApplication.getUserName());
				} else {
					Util.ShowAlert(context, R.string.notenough);
				}
			}

			public void cancel() {

			}
		});
	}

	private class UpgradeNetWork implements INetWork {
		private Activity mContext;
		private Handler mHandler;

		public UpgradeNetWork(Handler mHandler, Activity mContext) {
			this.mContext = mContext;
			this.mHandler = mHandler;
		}

		public void submitServer(String type, String timespan,
				String name) {
			// For type "2", timespan "3" the path becomes /consume/ZK/2/3/ followed by the user
			// name, with ZK taken from GagaApplication.
			String url = Common.GAGAURL + "/consume/"
					+ GagaApplication.ZK + "/" + type + "/" + timespan + "/"
					+ name;
			JSONObject object = new JSONObject();
			NetWork net = new NetWork(mContext, mHandler, this);
			// The empty JSONObject is sent as the body of the PUT.
			net.startConnection(object, url, "PUT");
		}

		@Override
		public void getResult(int code, String result) {
			// Only code 1 shows the success alert; the balance refresh below runs for any code.
			if (code == 1) {
				Util.ShowAlert(mContext,
						mContext.getString(R.string.upgradesuccess));
			}
			// refresh the user's gold balance after the upgrade attempt
			GetUsertInfoConnection infoConnection = new GetUsertInfoConnection(
					context, mHandler, new INetWork() {
						@Override
						public void getResult(int type, String result) {
							if (type == 1) {
								try {
									JSONObject object = new JSONObject(result);
									String usergold = object.getString("Gold");
									double dgold = Double
											.parseDouble(usergold);
									// Casting the parsed double drops the fraction, e.g. "150.7"
									// is stored as 150.
									int gold = (int) dgold;
									GagaApplication.user.setGold(gold);
									// Redraws the rows so getView shows the stored gold value.
									notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
			infoConnection.GetUserInfo();
		}
	}
}
