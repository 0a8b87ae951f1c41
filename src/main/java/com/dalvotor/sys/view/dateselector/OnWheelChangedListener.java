/*
 * Callback fired when a wheel's current value moves from oldValue to newValue.
 */
package com.dalvotor.sys.view.dateselector;

public interface OnWheelChangedListener
{	

	void onChanged(WheelView wheel, int oldValue, int newValue);

}
