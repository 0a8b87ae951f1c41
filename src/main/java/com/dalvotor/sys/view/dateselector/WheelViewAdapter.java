/*
 * Defines a wheel's data source: item count, a view per index or empty slot, optionally reusing
 * convertView, and observer registration.
 */
package com.dalvotor.sys.view.dateselector;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter
{

	int getItemsCount();


	View getItem(int index, View convertView, ViewGroup parent);


	View getEmptyItem(View convertView, ViewGroup parent);


	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);

}
