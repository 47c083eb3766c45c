/*
 * Adapts a list of prebuilt face pages to a ViewPager. Each page's View is also its item key, so
 * adding and removing pages needs no lookup.
 */
package com.ixvitro.bqpublic.faces;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Pager adapter over ready-built face pages; subclasses fill views and add a page in
 * instantiateItem.
 */
public abstract class ChatFaceAdapter extends PagerAdapter {

    /**
     * Subclasses must assign this before the adapter is attached, because getCount dereferences
     * it.
     */
    protected List<View> views;

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds only if instantiateItem returns the page View itself as the key.
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
