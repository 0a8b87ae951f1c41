/*
 * Callback that receives a request's numeric result code and response text.
 */
package com.dalvotor.sys.net;

public abstract interface INetWork {
	abstract void getResult(int code, String result);
}
