/*
 * Receives a tapped face's key, or "Delete" for the delete cell.
 */
package com.dalvotor.sys.view.face;

public interface FaceViewOnItemClickListener {
	public void OnItemClicked(String key);
}
