/*
 * Contract for a view that follows a HackyViewPager's current page, gets its page-change events
 * and can forward them to another listener.
 */
package com.dalvotor.gagamatch.photoPreview;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    public void setViewPager(HackyViewPager view);

    public void setViewPager(HackyViewPager view, int initialPosition);

    public void setCurrentItem(int item);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    public void notifyDataSetChanged();

}
