/*
 * Callback fired with the wheel and the index of a clicked item.
 */
package com.dalvotor.sys.view.dateselector;

public interface OnWheelClickedListener
{
	void onItemClicked(WheelView wheel, int itemIndex);
}
