package com.dalvotor.sys.common;

/**
 * Result of an inner request: the reply code and the kind of request.
 */
public interface CallBackInner {
	void CallBack(int code, int type);
}
