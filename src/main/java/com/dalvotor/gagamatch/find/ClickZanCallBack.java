/*
 * Callback that receives a timeline id, local position, status and praise count after a successful
 * praise.
 */
package com.dalvotor.gagamatch.find;

public interface ClickZanCallBack {
	public void ZanSucessCallBack(String timeLineId, int posLocal, String status,
						String praiseNumbers);
}
