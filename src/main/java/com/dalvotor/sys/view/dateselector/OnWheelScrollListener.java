/*
 * Callbacks that mark the start and the end of a wheel's scrolling.
 */
package com.dalvotor.sys.view.dateselector;

public interface OnWheelScrollListener
{
	void onScrollingStarted(WheelView wheel);
	
	void onScrollingFinished(WheelView wheel);
}
