package com.dalvotor.sys.view;

import android.view.View;

/**
 * Implemented by the screen hosting a LoadPicView: asked to pick a picture for the tapped slot.
 */
public interface LoadPicFunction {

	void LoadImage(View view);
}
