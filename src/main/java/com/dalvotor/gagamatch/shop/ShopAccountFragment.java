/*
 * Lets the user pick one of eight plans, VIP or king for timespan 1, 3, 6 or 12, shown as
 * selectable layouts. Tapping a plan highlights it and stores its prompt, type, timespan and price
 * in shared fields. Four promote buttons then act on those fields. The "me" buttons go straight to
 * promate for the user's own name. The "other" buttons go through mygold, which checks gold and
 * then recharges, upgrades the target from setUserName, or opens PersonsActivity with a giftid.
 * promate shows a confirm dialog, and on OK it checks gold again and sends type, timespan and name
 * through UpgradeNetWork.
 */
package com.dalvotor.gagamatch.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.me.RechargeActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.view.ConfirmDialog;

import java.util.ArrayList;

public class ShopAccountFragment extends Fragment implements View.OnClickListener {
	private Handler mHandler;
	/**
	 * 升级款
	 */
	private LinearLayout layout_vip_one;
	private LinearLayout layout_vip_three;
	private LinearLayout layout_vip_six;
	private LinearLayout layout_vip_twelve;

	/**
	 * 皇者款
	 */
	private LinearLayout layout_king_one;
	private LinearLayout layout_king_three;
	private LinearLayout layout_king_six;
	private LinearLayout layout_king_twelve;
	/**
	 * The four promote layouts are never added to layoutList, so they take no part in the plan
	 * highlight.
	 */
	private LinearLayout layout_vip_promote_other;
	private LinearLayout layout_vip_promote_me;
	private LinearLayout layout_king_promote_me;
	private LinearLayout layout_king_promote_other;
	/**
	 * Account to upgrade, set through setUserName; when it is blank the user acts for themselves.
	 */
	private String upgradName;

	/**
	 * 保存款式框布局容器，方便做状态选中操作
	 */
	private ArrayList<LinearLayout> layoutList = new ArrayList<LinearLayout>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shopaccountfragment, null);

		if (StringUtil.isNotBlank(upgradName)) {
			updatetype = 1;

		}

		mHandler = new Handler();

		layout_vip_one = (LinearLayout) view.findViewById(R.id.layout_vip_one);
		layout_vip_one.setOnClickListener(this);
		layoutList.add(layout_vip_one);

		layout_vip_three = (LinearLayout) view
				.findViewById(R.id.layout_vip_three);
		layout_vip_three.setOnClickListener(this);
		layoutList.add(layout_vip_three);

		layout_vip_six = (LinearLayout) view.findViewById(R.id.layout_vip_six);
		layout_vip_six.setOnClickListener(this);
		layoutList.add(layout_vip_six);

		layout_vip_twelve = (LinearLayout) view
				.findViewById(R.id.layout_vip_twelve);
		layout_vip_twelve.setOnClickListener(this);
		layoutList.add(layout_vip_twelve);

		layout_king_one = (LinearLayout) view
				.findViewById(R.id.layout_king_one);
		layout_king_one.setOnClickListener(this);
		layoutList.add(layout_king_one);

		layout_king_three = (LinearLayout) view
				.findViewById(R.id.layout_king_three);
		layout_king_three.setOnClickListener(this);
		layoutList.add(layout_king_three);

		layout_king_six = (LinearLayout) view
				.findViewById(R.id.layout_king_six);
		layout_king_six.setOnClickListener(this);
		layoutList.add(layout_king_six);

		layout_king_twelve = (LinearLayout) view
				.findViewById(R.id.layout_king_twelve);
		layout_king_twelve.setOnClickListener(this);
		layoutList.add(layout_king_twelve);
		layout_vip_promote_other = (LinearLayout) view
				.findViewById(R.id.layout_vip_promote_other);

		layout_vip_promote_me = (LinearLayout) view
				.findViewById(R.id.layout_vip_promote_me);

		layout_king_promote_me = (LinearLayout) view
				.findViewById(R.id.layout_king_promote_me);

		// When a target name is set, both "me" buttons are hidden, so the chosen plan can only go
		// to the other account.
		if (StringUtil.isNotBlank(upgradName)) {
			layout_vip_promote_me.setVisibility(View.GONE);
			layout_king_promote_me.setVisibility(View.GONE);

		}
		layout_king_promote_other = (LinearLayout) view
				.findViewById(R.id.layout_king_promote_other);
		// click() sets listeners on all four promote layouts, so it must run after
		// layout_king_promote_other is looked up just above.
		click();
		// VIP one starts selected with its prompt. Together with the field defaults type "2",
		// timespan "1" and coin "199", this equals having tapped layout_vip_one.
		layout_vip_one.setSelected(true);

		txt = getString(R.string.vip_one_prompt);
		return view;
	}

	/**
	 * Must be called before onCreateView, which reads upgradName there to hide buttons and set
	 * updatetype.
	 */
	public void setUserName(String upgradName) {
		this.upgradName = upgradName;

	}

	public void click() {

		layout_king_promote_other.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Acts only when a king plan (type "1") is chosen. For example, king three passes
				// price 50 and giftid "<king three prompt>-1-3-50-#####".
				if (type.equals("1")) {
					int kingothercoin = Integer.parseInt(coin);

					mygold(kingothercoin, txt + "-" + type + "-" + timespan
							+ "-" + coin + "-" + "#####");

				}

			}
		});

		layout_king_promote_me.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// With a king plan and own vip not 2, the user's own upgrade is confirmed. With a
				// king plan and vip 2, the my_super_vip alert shows. With a VIP plan nothing
				// happens.
				if (type.equals("1")
						&& !(GagaApplication.user.getVip() + "")
								.equals("2")) {
					promate(GagaApplication.getUserName());

				} else if (!type.equals("2")) {

					Util.ShowAlert(getActivity(),
							getActivity().getString(R.string.my_super_vip));

				}
			}
		});

		layout_vip_promote_other.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Acts only when a VIP plan is chosen. For example, VIP one passes price 199 and
				// giftid "<vip one prompt>-2-1-199-#####".
				if (type.equals("2")) {

					// 赠送vip到其他帐号

					int vipothercoin = Integer.parseInt(coin);
					mygold(vipothercoin, txt + "-" + type + "-" + timespan
							+ "-" + coin + "-" + "#####");
				}
			}
		});

		layout_vip_promote_me.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (type.equals("2")) {
					// 自己升级vip
					promate(GagaApplication.getUserName());

				}
			}
		});
	}

	/**
	 * Current plan state, read by every promote button and by promate; confirm rewrites all four
	 * fields on each plan tap.
	 */
	String txt = "";
	String type = "2";
	String timespan = "1";
	String coin = "199";



	@Override
	public void onClick(View view) {
		// Only the eight plan layouts reach this method; the promote layouts have their own
		// listeners from click().
		switch (view.getId()) {
		case R.id.layout_vip_one:
			setLayoutSelected((LinearLayout) view);
			confirm(view);
			break;
		case R.id.layout_vip_three:
			setLayoutSelected((LinearLayout) view);
			confirm(view);
			break;
		case R.id.layout_vip_six:
			setLayoutSelected((LinearLayout) view);
			confirm(view);
			break;
		case R.id.layout_vip_twelve:
			setLayoutSelected((LinearLayout) view);
			confirm(view);
			break;
		case R.id.layout_king_one:
			setLayoutSelected((LinearLayout) view);
			confirm(view);
			break;
		case R.id.layout_king_three:
			setLayoutSelected((LinearLayout) view);
			confirm(view);
			break;
		case R.id.layout_king_six:
			setLayoutSelected((LinearLayout) view);
			confirm(view);
			break;
		case R.id.layout_king_twelve:
			setLayoutSelected((LinearLayout) view);
			confirm(view);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置布局选中状态
	 * 
	 * @param layout
	 */
	private void setLayoutSelected(LinearLayout layout) {
		// Clearing every plan first leaves exactly one plan highlighted.
		for (LinearLayout layout1 : layoutList) {
			layout1.setSelected(false);
		}
		layout.setSelected(true);
	}

	/**
	 * 根据选中款式设置提示、类型、时长和价格
	 * 
	 * @param v
	 */
	private void confirm(View v) {
		// Prices: VIP with timespan 1/3/6/12 costs 199/499/899/1499, and king costs 20/50/90/150.
		// The values are kept as strings and parsed where they are spent.
		switch (v.getId()) {
		case R.id.layout_vip_one:
			txt = getString(R.string.vip_one_prompt);
			type = "2";
			timespan = "1";
			coin = "199";
			break;
		case R.id.layout_vip_three:

			txt = getString(R.string.vip_three_prompt);
			type = "2";
			timespan = "3";
			coin = "499";
			break;
		case R.id.layout_vip_six:

			txt = getString(R.string.vip_six_prompt);
			type = "2";
			timespan = "6";
			coin = "899";
			break;

		case R.id.layout_vip_twelve:
			txt = getString(R.string.vip_twelve_prompt);
			type = "2";
			timespan = "12";
			coin = "1499";
			break;
		case R.id.layout_king_one:
			txt = getString(R.string.king_one_prompt);

			type = "1";
			timespan = "1";
			coin = "20";
			break;
		case R.id.layout_king_three:
			txt = getString(R.string.king_three_prompt);

			type = "1";
			timespan = "3";
			coin = "50";
			break;
		case R.id.layout_king_six:
			txt = getString(R.string.king_six_prompt);

			type = "1";
			timespan = "6";
			coin = "90";
			break;
		case R.id.layout_king_twelve:
			txt = getString(R.string.king_twelve_prompt);
			type = "1";
			timespan = "12";
			coin = "150";

			break;
		default:
			break;
		}

	}

	int updatetype = 0;

	/**
	 * Gold is checked first, so a short balance always leads to recharge whatever the target. For
	 * example, gold 150 with VIP three (499) opens recharge, while with king six (90) it goes on.
	 * With a target, the upgrade proceeds unless the target's peoplevip is "2" and a king plan is
	 * chosen, which shows people_super_vip instead.
	 */
	public void mygold(int giftgold, String giftid) {
		if (GagaApplication.user.getGold() < giftgold) {
			// 跳到充值rechargaActivyty
			Intent contactsintent = new Intent(getActivity(),
					RechargeActivity.class);
			// REORDER_TO_FRONT brings an existing RechargeActivity in the task forward instead of
			// stacking a new one.
			contactsintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(contactsintent);

		} else if (StringUtil.isNotBlank(upgradName)) {

			if (!GagaApplication.peoplevip.equals("2")) {

				promate(upgradName);

			} else if (type.equals("2")) {

				promate(upgradName);

			} else {

				Util.ShowAlert(getActivity(),
						getActivity().getString(R.string.people_super_vip));

			}

		} else {
			Intent contactsintent = new Intent(getActivity(),
					PersonsActivity.class);
			contactsintent.putExtra("giftid", giftid);

			// Without a target name, the chosen plan travels to PersonsActivity only as the giftid
			// string.
			startActivity(contactsintent);

		}
	}

	public void promate(final String username) {

		final ConfirmDialog dialog = new ConfirmDialog(getActivity(),
				R.style.dialogstyle); // 创建Dialog并设置样式主题
		dialog.show();

		// For any account other than the user's own, txt is overwritten with confirm_upgrade, and
		// it stays that way until the next plan tap runs confirm.
		if (!username.equals(GagaApplication.getUserName())) {
			txt = getActivity().getString(R.string.confirm_upgrade);

		}

		dialog.setConfirmText(txt, getString(R.string.ok), getActivity()
				.getString(R.string.cancel));
		// 为"确定"按钮监听器
		dialog.setOnButtonListener(new ConfirmDialog.DialogClickListener() {

			@Override
			public void ok() {

				// Gold is checked again at confirmation against the current coin. The test is >=,
				// so gold 199 with coin "199" passes.
				if (Double.parseDouble(GagaApplication.user.getGold()
						+ "") >= Double.parseDouble(coin)) {
					// type is "2" for VIP and "1" for king; it is sent with timespan and the
					// target name.
					UpgradeNetWork upgrade = new UpgradeNetWork(mHandler, getActivity());
					// type=2 vip, type=1 king

					upgrade.submitServer(type, timespan, username);

				} else {
					Util.ShowAlert(getActivity(), R.string.notenough);
				}

			}

			@Override
			public void cancel() {

			}

		});

	}

}
