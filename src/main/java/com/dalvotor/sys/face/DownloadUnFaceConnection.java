/*
 * Downloads a zipped face package from the server into the uface folder on a background thread,
 * unzips it, then fills the shared Util.undownloadKey map from resources if it is still null.
 */
package com.dalvotor.sys.face;

import android.content.Context;

import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;

import java.util.HashMap;

/**
 * 下载ali表情包并解压
 */
public class DownloadUnFaceConnection implements Runnable{

	INetWork over;

	private Context context;


	public DownloadUnFaceConnection(Context context,INetWork over){
		this.context=context;
		this.over=over;

	}

	public void startDownload(){

		new Thread(this).start();
	}

	public void run() {

		Util.DownlaodFile(Common.GAGAURL + "/ali/ali.zip", "uface", "ali.zip", true);

		Util.UzipFile(Common.ROOT +"/uface/"+ "ali.zip");

		// Only the first run that finds the map null loads it, and later runs keep the existing
		// map.
		if (Util.undownloadKey == null) {
			Util.undownloadKey = new HashMap<String, String>();
			Util.readUndownloadResource(context, Util.undownloadKey);
		}

	}

	
	
}
