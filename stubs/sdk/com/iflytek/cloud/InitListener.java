/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no package registry serves.
 * Only the members the app calls; not the SDK rebuilt.
 */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
