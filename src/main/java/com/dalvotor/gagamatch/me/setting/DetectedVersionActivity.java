/*
 * Shows the installed version name with a "V" prefix, and when the update button is tapped sends a
 * GET request that carries the base URL, the getZK() value, that version and a language parameter.
 * NetWork reports back through getResult with a flag and the response text. On flag 1 the JSON
 * fields Content and DownLoadUrl decide between opening NewVersionDialog and an alert saying the
 * app is current. The Handler passed to NetWork is created in initResource, so initResource has to
 * run before any click is handled.
 */
package com.dalvotor.gagamatch.me.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.umeng.analytics.MobclickAgent;
import com.dalvotor.gagamatch.user.NewVersionDialog;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.L;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.StringUtil;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;
import com.dalvotor.sys.view.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查新版本页
 * 
 */
public class DetectedVersionActivity extends BaseActivity implements
		View.OnClickListener, INetWork {

	// 公用标题
	TextView title, version_number, version_describe;
	ImageView back;
	Handler mHandler;

	Button update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GagaApplication.getInstance().addActivity(this);
		setContentView(R.layout.setting_version_detcet_activity);
		initResource();
	}

	private void initResource() {
		mHandler =  new Handler();
		back = (ImageView) this.findViewById(R.id.back);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.version_update));
		version_number = (TextView) findViewById(R.id.version_number);
		version_number.setText(getVersion());
		version_describe = (TextView) findViewById(R.id.version_describe);
		String vsersiondes = getString(R.string.versiondescribe);
		version_describe.setText(vsersiondes);
		// setLineSpacing(add, mult) adds 2 pixels to each line and doubles its height, which
		// spreads out the long description text.
		version_describe.setLineSpacing(2f, 2f);
		update = (Button) findViewById(R.id.update);
		update.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(back)) {
			finish();
		} else if(v.equals(update)){
			String language = Util.getLanguageParam(this, "", "-");
			// Path segments in order: /version, the getZK() value, the "V"-prefixed name from
			// getVersion(), the language parameter, then the platform name android.
			String url = Common.GAGAURL+"/version"+"/"+GagaApplication.getZK()+"/"+getVersion()+"/"+language+"/android";
			new NetWork(this, mHandler, this).startConnection(null, url, "GET");
		}
	}

	// 得到当前版本信息
	public String getVersion() {
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		String version = null;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
			// A versionName of "2.3.1" becomes "V2.3.1". The same string is shown on screen and
			// sent in the update URL; null is returned only when the package lookup fails.
			return "V" + version;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void getResult(int flag, String result) {
		// Flags 0 and 3 only refresh the version label, flag 1 carries the server JSON, and any
		// other flag is ignored.
		if (flag == 0) {
			version_number.setText(getVersion());
		} else if (flag == 1) {

			if (flag == 1) {
				try {
					JSONObject ob = new JSONObject(result);
					String describe = ob.getString("Content");
					String downurl = ob.getString("DownLoadUrl");
					version_number.setText(getVersion());
					// The download URL counts as present only when it is neither blank nor the
					// literal text "null", which getString returns for a JSON null; otherwise the
					// user is told this is the latest version.
					if(!StringUtil.equals(downurl, "null")&&StringUtil.isNotBlank(downurl)){
						NewVersionDialog cn = new NewVersionDialog(this,
								R.style.dialogstyle, downurl, describe);
						cn.show();
					}else{
						Util.ShowAlert(this, getString(R.string.latest_version));
					}
				} catch (JSONException e) {
					// A missing Content or DownLoadUrl key lands here and is only logged, so
					// neither the dialog nor the alert appears.
					L.e("DetectedVersionActivity", e);
				}
			}
		}else if(flag == 3){
			version_number.setText(getVersion());
		}
	}

	public void onResume() {
		super.onResume();
		// Umeng analytics pairs this call with the one in onPause to measure how long the page is
		// shown.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
