package com.dalvotor.sys.common;

/**
 * Answer of a chooser: the chosen index and its text.
 */
public interface CallBack {
	void callback(int index, String value);
}
