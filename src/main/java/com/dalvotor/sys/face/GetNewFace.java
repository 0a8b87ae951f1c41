/*
 * Fetches emotion packages for a named package from the server and turns the JSON reply into local
 * files under gagaface. GetFaceInfo posts the request with this object as the INetWork listener,
 * so the reply comes back through getResult. getResult collects each package's display-image URL
 * and its emotion-name-to-URL map. craeteFaceFile then writes one XML index per package and starts
 * a thread to download that package's image. isInsideDirectory keeps every per-package path within
 * the gagaface root.
 */
package com.dalvotor.sys.face;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.Util;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class GetNewFace implements INetWork {

	Context mContext;
	Handler mHandler;

	public GetNewFace(Context context, Handler handler) {

		this.mContext = context;
		this.mHandler = handler;
	}

	/**
	 * Sends zk and the requested package name as a JSON POST body to the Emotions endpoint, with
	 * the reply handled later in getResult.
	 */
	public void GetFaceInfo(String Name) {
		String Url = Common.GAGAURL + "/Emotions";
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("zk", GagaApplication.getZK());
			jsonObject.put("packagename", Name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NetWork netWork = new NetWork(mContext, mHandler, this);
		netWork.startConnection(jsonObject, Url, "POST");
	}

	/**
	 * Only code 1 is handled. The expected reply is PackageList, an array of objects with
	 * PackageName, PackageId, DisplayImg and an EmotionList of objects with PackageId, Ename and
	 * Eurl. A missing key makes getString throw, which abandons the whole reply before any file is
	 * written.
	 */
	public void getResult(int what, String result) {
		if (what == 1) {
			String rootPath = Common.ROOT + "/gagaface/";
			File rootfile = new File(rootPath);

			if (!rootfile.exists()) {
				// mkdir creates only the last level, so Common.ROOT must already exist.
				rootfile.mkdir();
			}
			Map<String, Map<String, String>> motionpacklist = new HashMap<String, Map<String, String>>();
			Map<String, String> packagemessage = new HashMap<String, String>();
			JSONObject obj;
			try {
				obj = new JSONObject(result);

				JSONArray packagelist = obj.getJSONArray("PackageList");

				for (int i = 0; i < packagelist.length(); i++) {
					Map<String, String> emotionmap = new HashMap<String, String>();
					JSONObject packageobj = packagelist.getJSONObject(i);
					String packagename = packageobj.getString("PackageName");
					packageobj.getString("PackageId");
					String imgurl = packageobj.getString("DisplayImg");
					JSONArray emotionlist = packageobj.getJSONArray("EmotionList");
				
					for (int j = 0; j < emotionlist.length(); j++) {
						JSONObject emotion = emotionlist.getJSONObject(j);
						emotion.getString("PackageId");
						String ename = emotion.getString("Ename");
						String eurl = emotion.getString("Eurl");
						// A repeated Ename within one package keeps the last URL.
						emotionmap.put(ename, eurl);
					}		
					// Both maps are keyed by package name, so a repeated PackageName replaces the
					// earlier entry in each.
					packagemessage.put(packagename, imgurl);
					motionpacklist.put(packagename, emotionmap);
				}

				craeteFaceFile(packagemessage, motionpacklist, false);
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
	}

	/**
	 * 创建表情包文件夹与xml文件 并下载图片
	 * 
	 * @param packmessagemap
	 */
	private void craeteFaceFile(final Map<String, String> packmessagemap, final Map<String, Map<String, String>> mpackagelist, final boolean type) {
		// An IOException outside writing an xml index stops processing of all remaining packages.
		try {
			File facerootfile = new File(Common.ROOT + "/gagaface/");
			Set<String> packagenames = packmessagemap.keySet();
			Iterator<String> it = packagenames.iterator();
			while (it.hasNext()) {
				final String packagename = it.next();
				final String faceimagepath = packmessagemap.get(packagename);

				String path = Common.ROOT + "/gagaface/" + packagename + "-face";
				File packagefile = new File(path);
				File xmlfile = new File(path + "/" + packagename + "-face.xml");
				// Skips names that resolve outside the root: a name of ../x gives
				// ROOT/gagaface/../x-face, which is canonically ROOT/x-face and fails the prefix
				// test.
				if (!isInsideDirectory(facerootfile, packagefile) || !isInsideDirectory(facerootfile, xmlfile)) {
					continue;
				}
//				下载表情包图片
				new Thread(new Runnable() {

					public void run() {

						// This download runs concurrently with the folder and XML creation below
						// and is not awaited.
						Util.DownlaodFile(faceimagepath, "/gagaface/" + packagename + "-face/", "image.png", false);
					}
				}).start();

				if (!packagefile.exists()) {
					packagefile.mkdirs();
				}
				xmlfile.createNewFile();

				// An existing index is overwritten, because FileOutputStream truncates the file on
				// opening.
				FileOutputStream fos = new FileOutputStream(xmlfile);
				try {
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(fos, "UTF-8");
				serializer.startDocument("UTF-8", true);

				// The map is non-null here because both maps built in getResult share the same
				// package-name keys.
				Map<String, String> emotionmap = mpackagelist.get(packagename);
				Set<String> faceset = emotionmap.keySet();

				// Writes one face element per emotion, each holding a key and a url child, inside
				// a single gagaface root element.
				serializer.startTag(null, "gagaface");

				Iterator<String> faceit = faceset.iterator();
				while (faceit.hasNext()) {
					final String facename = faceit.next();
					final String faceurl = emotionmap.get(facename);
					serializer.startTag(null, "face");

					serializer.startTag(null, "key");
					serializer.text(facename);
					serializer.endTag(null, "key");

					serializer.startTag(null, "url");
					serializer.text(faceurl);
					serializer.endTag(null, "url");

					serializer.endTag(null, "face");
				}

				serializer.endTag(null, "gagaface");
				serializer.endDocument();
				fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		// Appending the separator stops a sibling such as gagaface2 from matching the gagaface
		// prefix.
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
}
