package com.dalvotor.gagamatch.me;

import android.content.Intent;
import android.os.Bundle;

import com.dalvotor.gagamatch.upgrade.UpgradeActivity;
import com.dalvotor.sys.view.BaseActivity;

/**
 * 我的账户: membership upgrades now live in UpgradeActivity, so this screen hands over to it
 * and closes.
 */
public class AccountActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, UpgradeActivity.class);
		startActivity(intent);
		finish();
	}
}
