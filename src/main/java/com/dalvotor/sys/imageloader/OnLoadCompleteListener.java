/*
 * Callback with one no-argument method signalling that a load finished.
 */
package com.dalvotor.sys.imageloader;

public interface OnLoadCompleteListener {
   public void onLoadComplete();
}
