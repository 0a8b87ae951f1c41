/*
 * Sends one translation request: it copies six fields from the given map into a JSON body and
 * POSTs it to the translation endpoint, leaving the reply to NetWork, the handler and the INetWork
 * callback passed in.
 */
package com.dalvotor.gagamatch.news;

import android.content.Context;
import android.os.Handler;

import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.net.INetWork;
import com.dalvotor.sys.net.NetWork;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslateNetWork {

    Context mContext;
    Handler mHandler;
    INetWork over;
    Map<String, String> mItem;

    public TranslateNetWork(Context context, Handler mHandler, Map<String, String> item,
                            INetWork over) {
        super();
        this.mContext = context;
        this.mHandler = mHandler;
        this.mItem = item;
        this.over = over;
    }

    public void StartTranslate() {

        String url = Common.GAGAURL + "/translation/"
                + GagaApplication.getZK();

        JSONObject obj = new JSONObject();

        try {
            // A key missing from the map yields null, and org.json's put with a null value drops
            // the key, so absent fields are left out of the body.
            obj.put("ItemId", mItem.get("ItemId"));
            obj.put("Content", mItem.get("Content"));
            obj.put("TransType", mItem.get("TransType"));
            obj.put("TableName", mItem.get("TableName"));
            obj.put("Filename", mItem.get("Filename"));
            obj.put("TargetMember", mItem.get("TargetMember"));
            NetWork net = new NetWork(mContext, mHandler, over);
            net.startConnection(obj, url, "POST");

        } catch (JSONException e) {
            // If building the body fails, the error is only printed and no request is sent.
            e.printStackTrace();
        }
    }

}
