/*
 * A single-method callback contract. What intercepting means is left to the caller that invokes
 * it.
 */
package com.dalvotor.sys.view;

public interface OnInterruptListener {
	/**
	 * 
	 * @return 是否要拦截
	 */
	public boolean OnInterrupt();
}
